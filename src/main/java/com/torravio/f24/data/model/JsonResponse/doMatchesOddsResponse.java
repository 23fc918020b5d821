/*
 * Pairs a MatchesOddsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchesOddsResponse {

    public MatchesOddsResponse result;
    long time;
}
