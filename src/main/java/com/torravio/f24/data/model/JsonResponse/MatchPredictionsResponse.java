/*
 * Wraps one ListPredictions value in the public predictions field.
 */
package com.torravio.f24.data.model.JsonResponse;

public class MatchPredictionsResponse {

    public ListPredictions predictions;

}
