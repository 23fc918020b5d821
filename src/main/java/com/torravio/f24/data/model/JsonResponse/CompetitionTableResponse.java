/*
 * Bundles the standings, countries, leagues and teams lists into one result.
 */
package com.torravio.f24.data.model.JsonResponse;

public class CompetitionTableResponse {

    public ListStandings standings;

    public ListCountries countries;

    public ListLeagues leagues;

    public ListTeams teams;

}
