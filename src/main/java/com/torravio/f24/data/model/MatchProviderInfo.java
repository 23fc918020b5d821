/*
 * Holds one provider's id together with its list of odds groups.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class MatchProviderInfo {
	public String provider_id;
	public ArrayList<MatchProviderOdds> odds;
}
