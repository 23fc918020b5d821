/*
 * Pairs a MatchPredictionsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchPredictionsResponse {

    public MatchPredictionsResponse result;
    long time;

}
