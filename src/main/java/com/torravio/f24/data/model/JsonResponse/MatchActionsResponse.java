/*
 * Wraps one ListMatchActions value in the public actions field.
 */
package com.torravio.f24.data.model.JsonResponse;

public class MatchActionsResponse {

    public ListMatchActions actions;

}
