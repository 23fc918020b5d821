/*
 * Wraps one MatchUpdate value in the public match field.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.MatchUpdate;

public class MatchUpdateResponse {

    public MatchUpdate match;

}
