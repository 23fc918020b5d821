/*
 * Wraps an ArrayList of TeamData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.TeamData;

import java.util.ArrayList;

public class ListTeams {

    public ArrayList<TeamData> list;
}
