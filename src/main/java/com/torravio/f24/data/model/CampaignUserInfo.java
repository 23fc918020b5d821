/*
 * Typed form of campaign user_info JSON, filled by Campaign.getExtraInfoObject.
 */
package com.torravio.f24.data.model;

import java.util.HashMap;

public class CampaignUserInfo {

    public String publisher;
    public HashMap<String, String> odds_dictionary;
    public OddInterface assets;
}
