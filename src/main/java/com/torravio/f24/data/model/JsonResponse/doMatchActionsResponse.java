/*
 * Pairs a MatchActionsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchActionsResponse {

    public MatchActionsResponse result;
    long time;
}
