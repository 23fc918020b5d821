/*
 * Wraps an ArrayList of CompetitionData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.CompetitionData;

import java.util.ArrayList;

public class ListCompetitions {

    public ArrayList<CompetitionData> list;

}
