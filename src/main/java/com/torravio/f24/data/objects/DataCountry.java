package com.torravio.f24.data.objects;

import java.util.HashSet;

import org.json.JSONObject;

public class DataCountry extends DataObject implements Comparable<Object>	
{
	protected HashSet<String> matches = new HashSet<String>();
	protected HashSet<String> matchesLive = new HashSet<String>();

	public String name = "";
	public String sname = "";
	public int order;
	public long update;

	public int teamsCount;
	public int tablesCount;
	public int rank;
	public int rankTables;

	private int type;
	public static final int NATIONAL = 0;
	public static final int INTERNATIONAL = 1;

	/**
	 * Duplicate ids are ignored by the sets, so repeated calls only update live membership.
	 */
	public void addMatch(DataMatch match) 
	{
		matches.add(match.id);
		if (match.isPlaying())
			matchesLive.add(match.id);
		else
			matchesLive.remove(match.id);
	}

	public int numLiveMatches() 
	{
		return matchesLive.size();
	}
	
	public HashSet<String> getMatches() 
	{
		return matches;
	}

	public boolean hasMatches()
	{
		return matches.size() > 0;
	}

	public boolean isNational()
	{
		return type == NATIONAL;
	}

	public boolean isInternational()
	{
		return type == INTERNATIONAL;
	}

	@Override
	public int compareTo(Object o) 
	{
		// Any object that is not a country compares as equal.
		if (o instanceof DataCountry)
			return this.name.compareTo(((DataCountry)o).name);

		return 0;
	}

	@Override
	public void loadFromJSON(JSONObject jsonCountry) throws Exception 
	{
		super.loadFromJSON(jsonCountry);

		name = jsonCountry.getString("name");
		// When no short name is given, the full name is used.
		sname = jsonCountry.has("sname") ? jsonCountry.getString("sname") : name;
		type = jsonCountry.getInt("type");
		order = jsonCountry.getInt("order");
		update = jsonCountry.getLong("update");
	}
}
