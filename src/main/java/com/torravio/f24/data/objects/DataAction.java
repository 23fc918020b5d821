/*
 * Records one goal, card or period event for a match, with a snapshot of both team names and
 * scores, and registers it with the shared data manager. It then raises class-wide flags for the
 * kind of event, but only when the match passes the favourites preference or the adapter set by
 * setEventsFilter; clearGlobalEvents lowers them again. An instance stays active from set until
 * deactivate.
 */
package com.torravio.f24.data.objects;

import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.AbstractMatchesListAdapter;
import com.libs.utils.LOG;
import com.libs.utils.TimeUtils;
import com.libs.utils.Utils;

public class DataAction {
	/**
	 * The values are distinct powers of two, yet type holds a single one and every check below
	 * compares with equality.
	 */
	public static final int NONE 				= 0;
	public static final int MATCH_HALF_TIME 	= 1;
	public static final int MATCH_ENDED 		= 2;
	public static final int TEAM_GOAL 			= 4;
	public static final int TEAM_GOAL_CANCELLED	= 8;
	public static final int TEAM_RED_CARD 		= 16;
	public static final int TEAM_YELLOW_CARD 	= 32;

	// Global Actions
	public static boolean eventPeriod = false;
	public static boolean eventGoal = false;
	public static boolean eventGoalCancelled = false;
	public static boolean eventCard = false;

	private static final Object lock = new Object();
	private static AbstractMatchesListAdapter filterAdapter;

	public String matchId;
	public String teamId;
	public int amount;

	public long time;
	private boolean active;

	public String teamH;
	public String teamG;
	public int scoreH;
	public int scoreG;

	private int type = 0;

	/**
	 * Copies every field, including the active state, so the copy reports the same event.
	 */
	public void set(DataAction a)
	{
		active = a.active;
		matchId = a.matchId;
		teamId = a.teamId;
		type = a.type;
		amount = a.amount;
		time = a.time;
		teamH = a.teamH;
		teamG = a.teamG;
		scoreH = a.scoreH;
		scoreG = a.scoreG;
	}
	

	public void set(String mId, int type, int amount) 
	{
		set(mId, type, null, amount);
	}

	public void set(String mId, int type, String tId, int amount) 
	{
		this.active = true;
		this.matchId = mId;
		this.teamId = tId;
		this.type = type;
		this.amount = amount;
		// Nothing in this class reads time; it is stored 60000 past the current timestamp.
		time = TimeUtils.getCurrentTimestamp() + 60000;

		DataMatch match = F24.dataManager.getMatch(matchId);
		if (match != null)
		{
			teamH = match.getTeamH().name;
			scoreH = match.getTeamH().score;

			teamG = match.getTeamG().name;
			scoreG = match.getTeamG().score;

	        // For a goal of amount 1 on the home team with scoreH 2, the snapshot shows 3;
	        // cancelled goals arrive with a negative amount and lower it. Any team id that is not
	        // the home id is counted for the guest side.
	        if (tId != null && (type == TEAM_GOAL || type == TEAM_GOAL_CANCELLED))
	        {
    			if (tId.equals(match.getTeamH().id))
    				scoreH += amount;
    			else
    				scoreG += amount;
	        }
		}

		// The event is recorded before filtering, so it is stored even when no flag is raised.
		F24.dataManager.addEvent(this);

		synchronized (lock)
		{
			boolean onlyFavs = Utils.getBoolPref(F24.instance, "preference_notifications_only_favorites", false);

			// With the preference on, only the favourites adapter decides and filterAdapter is
			// ignored; with no filter set, every match passes.
			if (onlyFavs)
			{
				if (!F24.favoritesMatchesVC.getAdapter().containsId(mId))
					return;
			}
			else if (filterAdapter != null && !filterAdapter.containsId(mId))
				return;

			// NONE and unknown types raise no flag.
			switch (type) 
			{
			case MATCH_HALF_TIME:
				eventPeriod = true; break;
			case MATCH_ENDED:
				eventPeriod = true; break;

			case TEAM_GOAL:
				eventGoal = true; break;
			case TEAM_GOAL_CANCELLED:
				eventGoalCancelled = true; break;

			case TEAM_RED_CARD:
				eventCard = true; break;
			case TEAM_YELLOW_CARD:
				eventCard = true; break;
			}
		}
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Passing null removes the filter; the same lock guards the check in set.
	 */
	public static void setEventsFilter(AbstractMatchesListAdapter adapter)
	{
		synchronized (lock)
		{
			filterAdapter = adapter;
			LOG.d("\n\n\n======== FILTER SET = " + adapter + "\n\n\n");
		}
	}

	public static void clearGlobalEvents()
	{
		eventGoal 			= false;
		eventGoalCancelled 	= false;
		eventCard 			= false;
		eventPeriod		 	= false;
	}

	public void deactivate() 
	{
		active = false;
	}

	public boolean isActive() 
	{
		return active;
	}

	public boolean isGoalEvent()
	{
		return type == TEAM_GOAL || type == TEAM_GOAL_CANCELLED;
	}

	public boolean isCardEvent()
	{
		return type == TEAM_RED_CARD || type == TEAM_YELLOW_CARD;
	}

	public boolean isPeriodEvent()
	{
		return type == MATCH_ENDED || type == MATCH_HALF_TIME;
	}
}
