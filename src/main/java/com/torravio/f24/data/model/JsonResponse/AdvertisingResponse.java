/*
 * Pairs a CampaignResponse result with a public long time value.
 */
package com.torravio.f24.data.model.JsonResponse;

public class AdvertisingResponse {

    public CampaignResponse result;
    public long time;

}
