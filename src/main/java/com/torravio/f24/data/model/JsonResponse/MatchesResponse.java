/*
 * Collects a range, a status, and the countries, competitions, leagues, teams and matches lists
 * into one result.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.Range;
import com.torravio.f24.data.model.Status;

public class MatchesResponse {

    public Range range;

    public Status status;

    public ListCountries countries;

    public ListCompetitions competitions;

    public ListLeagues leagues;

    public ListTeams teams;

    public ListMatches matches;

}
