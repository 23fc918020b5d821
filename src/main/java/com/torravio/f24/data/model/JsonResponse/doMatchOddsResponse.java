/*
 * Pairs a MatchOddsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchOddsResponse {

    public MatchOddsResponse result;
    long time;
}
