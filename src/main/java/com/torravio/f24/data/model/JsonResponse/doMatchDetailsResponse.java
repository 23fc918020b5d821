/*
 * Pairs a MatchDetailsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchDetailsResponse {

    public MatchDetailsResponse result;
    long time;
}
