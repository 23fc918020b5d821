/*
 * Pairs a TeamsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doTeamsResponse {

    public TeamsResponse result;
    long time;
}
