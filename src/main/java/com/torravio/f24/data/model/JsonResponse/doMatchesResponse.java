/*
 * Pairs a MatchesResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchesResponse {

    public MatchesResponse result;
    long time;
}
