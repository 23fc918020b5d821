/*
 * Wraps one MatchStats value in the public statistics field.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.Statistics.MatchStats;

public class MatchStatsResponse {

    public MatchStats statistics;

}
