/*
 * Bundles a competitions list with a countries list in one result.
 */
package com.torravio.f24.data.model.JsonResponse;

public class CompetitionsResponse {

    public ListCompetitions competitions;

    public ListCountries countries;

}
