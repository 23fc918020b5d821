/*
 * Groups the statistics for one match: head-to-head matches, result string arrays and under/over
 * tallies keyed by integer, and standings.
 */
package com.torravio.f24.data.model.Statistics;

import com.torravio.f24.data.model.JsonResponse.ListStandings;
import com.torravio.f24.data.model.JsonResponse.MatchesResponse;

import java.util.HashMap;

public class MatchStats {
    public MatchesResponse head_to_head;
	public HashMap<Integer,String[]> results;
	public HashMap<Integer,UnderOver> under_over;
	public ListStandings standings;

}
