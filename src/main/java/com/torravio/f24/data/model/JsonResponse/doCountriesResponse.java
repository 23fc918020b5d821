/*
 * Pairs a CountriesResponse result with a package-private long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doCountriesResponse {

    public CountriesResponse result;
    long time;

}
