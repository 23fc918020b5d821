/*
 * Bundles a countries list with a teams list in one result.
 */
package com.torravio.f24.data.model.JsonResponse;

public class TeamsResponse {

    public ListCountries countries;

    public ListTeams teams;

}
