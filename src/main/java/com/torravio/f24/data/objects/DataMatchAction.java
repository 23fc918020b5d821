/*
 * Turns one JSON entry of a match timeline into minute, offset, type, team and extra text, then
 * maps the type to a string and an icon resource for display.
 */
package com.torravio.f24.data.objects;

import com.torravio.f24.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMatchAction {
	
	public int minute;
	public int minuteOffset;
	public int type;
	public String team;
	
	public int scoreH;
	public int scoreG;
	
	public String extra;
	
	/**
	 * This numbering is separate from the DataAction constants; for example 2 is a red card here
	 * but MATCH_ENDED there.
	 */
	public static final int TYPE_GOAL 			= 1;
	public static final int TYPE_RED_CARD 		= 2;
	public static final int TYPE_YELLOW_CARD 	= 3;
	public static final int TYPE_OWN_GOAL		= 4;
	public static final int TYPE_PENALTY		= 5;
	public static final int TYPE_MISSED_PENALTY	= 6;
	
	/**
	 * Returns null when minute, type or team is missing or of the wrong kind; offset defaults to 0
	 * and extra to an empty string.
	 */
	public static DataMatchAction actionFromJSON(JSONObject actionJSON)
	{
		DataMatchAction action = new DataMatchAction();
		
		try {
			
			action.minute = actionJSON.getInt("minute");
			action.minuteOffset = actionJSON.has("offset") ? actionJSON.getInt("offset") : 0;
			action.type = actionJSON.getInt("type");
			action.team = actionJSON.getString("team");
			action.extra = actionJSON.has("extra") ? actionJSON.getString("extra") : "";
			
			// Extra text that only repeats a type label is cleared, so "Penalty" becomes empty
			// while any other text is kept.
			if (action.extra.equals("Goal") || action.extra.equals("Own Goal") || action.extra.equals("Penalty") || 
				action.extra.equals("Missed Penalty") || action.extra.equals("Red Card") || action.extra.equals("Yellow Card"))
			{
				action.extra = "";
			}
			
		} catch (JSONException e) {
			action = null;
			e.printStackTrace();
		}
		
		return action;
	}
	
	public int getTextResourceId()
	{
		// Unknown types give 0, meaning no resource.
		switch (type) 
		{
			case TYPE_GOAL:
				return R.string.MatchActions_Goal;
				
			case TYPE_YELLOW_CARD:
				return R.string.MatchActions_YellowCard;
				
			case TYPE_RED_CARD:
				return R.string.MatchActions_RedCard;
				
			case TYPE_OWN_GOAL:
				return R.string.MatchActions_OwnGoal;
				
			case TYPE_PENALTY:
				return R.string.MatchActions_Penalty;
				
			case TYPE_MISSED_PENALTY:
				return R.string.MatchActions_MissedPenalty;
		}
		return 0;
	}
	
	public int getIconResourceId()
	{
		switch (type) 
		{
			case TYPE_GOAL:
				return R.drawable.ico_goal;
				
			case TYPE_YELLOW_CARD:
				return R.drawable.ico_yellow_card;
				
			case TYPE_RED_CARD:
				return R.drawable.ico_red_card;
				
			case TYPE_OWN_GOAL:
				return R.drawable.ico_goal_own;
				
			case TYPE_PENALTY:
				return R.drawable.ico_penalty;
				
			case TYPE_MISSED_PENALTY:
				return R.drawable.ico_penalty_miss;
		}
		return 0;
	}
}
