/*
 * Wraps an ArrayList of CountryData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.CountryData;

import java.util.ArrayList;

public class ListCountries {

    public ArrayList<CountryData> list;
}
