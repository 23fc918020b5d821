/*
 * Groups one Campaign and one BettingChannel together as a single result object.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.BettingChannel;
import com.torravio.f24.data.model.Campaign;

public class CampaignResponse {

    public Campaign campaign;

    public BettingChannel betting;

}
