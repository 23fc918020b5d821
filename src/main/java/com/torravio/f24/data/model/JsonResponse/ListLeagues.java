/*
 * Wraps an ArrayList of LeagueData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.LeagueData;

import java.util.ArrayList;

public class ListLeagues {

    public ArrayList<LeagueData> list;

}
