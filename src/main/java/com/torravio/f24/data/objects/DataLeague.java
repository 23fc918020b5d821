/*
 * Parses a league with its country, competition and season ids from JSON, then collects the ids of
 * its matches in arrival order.
 */
package com.torravio.f24.data.objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLeague extends DataObject
{
	public String name;
	public String sname;

	public int order;
	public long update;
	public String countryId;

	public String competitionId;
	public String seasonId;

	public boolean hasTables;

	private ArrayList<String> matchesList;

	@Override
	public void loadFromJSON(JSONObject jsonLeague) throws JSONException 
	{
		// Does not call the base loader, so the inherited loaded flag is not set here.
		id = "" + jsonLeague.getLong("id");
		name = jsonLeague.getString("name");
		sname = jsonLeague.has("sname") ? jsonLeague.getString("sname") : name;

		order = jsonLeague.getInt("order");
		update = jsonLeague.getLong("update");

		countryId = "" + jsonLeague.getJSONObject("country").getInt("id");
		competitionId = "" + jsonLeague.getInt("pid");
		seasonId = "" + jsonLeague.getJSONObject("season").getInt("id");
		hasTables = jsonLeague.getBoolean("tables");

		// addMatch needs this list, so loadFromJSON must run first; reloading replaces it with an
		// empty list.
		matchesList = new ArrayList<String>(0);
	}

	public void addMatch(DataMatch match) 
	{
		synchronized (matchesList)
		{
			// Duplicates are kept, unlike the sets in DataCountry.
			matchesList.add(match.id);	
		}
	}

	public ArrayList<String> getMatches()
	{
		return matchesList;
	}
}
