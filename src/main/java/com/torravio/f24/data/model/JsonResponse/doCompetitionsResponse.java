/*
 * Pairs a CompetitionsResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doCompetitionsResponse {

    public CompetitionsResponse result;
    long time;
}
