/*
 * Wraps an ArrayList of MatchData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.MatchData;

import java.util.ArrayList;

public class ListMatches {

    public ArrayList<MatchData> list;
}
