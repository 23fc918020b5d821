/*
 * Holds one team's side of a match parsed from JSON: ids, scores by period, card counts and two
 * DataAction slots for its latest goal and card event. When a fresh copy of the team arrives,
 * checkOldTeamForEvents carries the old slots over and compares counts to fire new events, and
 * colorTeamName picks a name colour from whichever slot is active.
 */
package com.torravio.f24.data.objects;

import com.torravio.f24.R;
import com.libs.utils.LOG;
import com.libs.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTeam extends DataObject {
	public String countryId;
	public String name;
	public int score;
	public int yellowCards;
	public int redCards;

	public String matchId;
	public long update;

	int flagId;
	int kitId;
	int scoreFT;
	int scoreET;
	int scoreHT;
	int scorePEN;

	public DataAction actionCard;
	public DataAction actionGoal;

	boolean favoriteTeam;
	boolean nationalTeam;

	boolean push;
	boolean pushAdding;
	boolean pushRemoving;
	boolean autoAddMatches;

	/**
	 * Hides DataObject.loaded; the base loader sets the inherited field, not this one.
	 */
	boolean loaded;

	public DataTeam() 
	{
		autoAddMatches = false;
		actionCard = new DataAction();
		actionGoal = new DataAction();
	}

	public boolean hasEvents() 
	{
		return actionCard.isActive() || actionGoal.isActive();
	}

	public int fontTeamName() 
	{
		if (actionGoal.isActive() && actionCard.isActive())
		{

		}
		return 0;
	}

	/**
	 * A goal slot wins: red for a cancelled goal, orange for a goal; otherwise an active card with
	 * positive amount gives orange, else black.
	 */
	public int colorTeamName() 
	{
		if (actionGoal.isActive())
		{
			if (actionGoal.getType() == DataAction.TEAM_GOAL_CANCELLED)
				return Utils.getColor(R.color.red);
			else if (actionGoal.getType() == DataAction.TEAM_GOAL)
				return Utils.getColor(R.color.orange);
		}

		if (actionCard.isActive() && actionCard.amount > 0)
			return Utils.getColor(R.color.orange);

		return Utils.getColor(R.color.black);
	}


	public void loadFromJSON(JSONObject jsonTeam, DataMatch match) throws Exception {
		super.loadFromJSON(jsonTeam);

		try
		{
			JSONObject team = jsonTeam.getJSONObject("team");

			// Overwrites the id the base loader read, using the nested team object.
			this.id 				= "" + team.getString("id");
			this.name 				= "" + team.getString("name");
			// A team without a country gets countryId "0".
			this.countryId 			= "" + (team.has("country") ? team.getJSONObject("country").getLong("id") : 0);
			this.matchId 			= match.id;

			this.update 			= team.getLong("update");

			// Scores are read in order current, half time, full time, extra time, penalties; cards
			// are yellow then red.
			JSONArray scores  = jsonTeam.getJSONArray("scores");
			this.score = scores.getInt(0);
			this.scoreHT = scores.getInt(1);
			this.scoreFT = scores.getInt(2);
			this.scoreET = scores.getInt(3);
			this.scorePEN = scores.getInt(4);

			JSONArray cards = jsonTeam.getJSONArray("cards");
			this.yellowCards = cards.getInt(0);
			this.redCards = cards.getInt(1);
		}
		catch(Exception e)
		{
			// Fields read before the failure stay set on this object.
			LOG.e("Exception reading match with id=" + this.id + " e=" + e);
			throw e;
		}
	}

	/**
	 * Call on the new team with the previous snapshot of the same team.
	 */
	public void checkOldTeamForEvents(DataTeam oldTeam) 
	{
		// The slots are shared with the old object, so active events survive the refresh.
		actionGoal = oldTeam.actionGoal;
		actionCard = oldTeam.actionCard;

		int redCards = this.redCards - oldTeam.redCards;
		int yellowCards = this.yellowCards - oldTeam.yellowCards;
		int goals = this.score - oldTeam.score;

		if (goals > 0)
			actionGoal.set(matchId, DataAction.TEAM_GOAL, id, goals);

		// A fall in goals takes precedence over card changes, and red over yellow. Score 1 to 2
		// with yellow 0 to 1 fires both events; score 2 to 1 with red 0 to 1 fires only the
		// cancelled goal.
		if (goals < 0)
			actionGoal.set(matchId, DataAction.TEAM_GOAL_CANCELLED, id, goals);
		else if (redCards != 0)
			actionCard.set(matchId, DataAction.TEAM_RED_CARD, id, redCards);
		else if (yellowCards != 0)
			actionCard.set(matchId, DataAction.TEAM_YELLOW_CARD, id, yellowCards);
	}
}
