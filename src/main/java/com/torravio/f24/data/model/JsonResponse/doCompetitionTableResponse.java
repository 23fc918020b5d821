/*
 * Pairs a CompetitionTableResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doCompetitionTableResponse {

    public CompetitionTableResponse result;
    long time;
}
