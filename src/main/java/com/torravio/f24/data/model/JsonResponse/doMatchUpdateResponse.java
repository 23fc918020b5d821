/*
 * Pairs a MatchUpdateResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doMatchUpdateResponse {

    public MatchUpdateResponse result;
    long time;
}
