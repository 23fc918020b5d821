/*
 * Wraps one MatchData value in the public match field.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.MatchData;

public class MatchDetailsResponse {

    public MatchData match;
}
