/*
 * Wraps one ListCountries value as the only field of a result.
 */
package com.torravio.f24.data.model.JsonResponse;

public class CountriesResponse {

    public ListCountries countries;

}
