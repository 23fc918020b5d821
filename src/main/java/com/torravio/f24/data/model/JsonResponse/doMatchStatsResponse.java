/*
 * Pairs a MatchStatsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchStatsResponse {

    public MatchStatsResponse result;
    long time;
}
