/*
 * Wraps an ArrayList of TeamStandingInfo entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.TeamStandingInfo;

import java.util.ArrayList;

public class ListStandings {

    public ArrayList<TeamStandingInfo> list;

}
