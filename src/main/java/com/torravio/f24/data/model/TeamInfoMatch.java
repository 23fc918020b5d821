/*
 * Holds one team's side of a match, with per-period goals, card counts and a winner flag, and
 * compares it with another snapshot into bit flags marking increases and rollbacks.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class TeamInfoMatch {
	public ArrayList<Integer> results;
	public boolean winner;
	public ArrayList<Integer> cards;
	public int team_id;
	
	public final static int TeamUpdatedScore = 1;
	public final static int TeamUpdatedScoreRoolback = 1 << 1;

	public final static int TeamUpdatedYellowCards = 1 << 2;
	public final static int TeamUpdatedRedCards = 1 << 3;

	public final static int TeamUpdatedYellowCardsRollback = 1 << 4;
	public final static int TeamUpdatedRedCardsRollback = 1 << 5;
	
	/**
	 * Each accessor reads a fixed index of results: 1, 2 and 3 for HT, FT and ET, 4 for penalties,
	 * 8 for first leg, 9 for aggregate; Goals reads index 0.
	 */
	public String ETGoals() { return getPeriodGoals(3); }
	public String FTGoals() { return getPeriodGoals(2);	}
	public String HTGoals() { return getPeriodGoals(1); }
	
	public int ETGoalsInt() { return getPeriodGoalsInt(3); }
	public int FTGoalsInt() { return getPeriodGoalsInt(2); }
	public int HTGoalsInt() { return getPeriodGoalsInt(1); }
	
	public String PenGoals() { return getPeriodGoals(4); }
	public String FirstLegGoals() { return getPeriodGoals(8); }
	public String AggregateGoals() { return getPeriodGoals(9); }
	
	public int PenGoalsInt() { return getPeriodGoalsInt(4); }
	public int FirstLegGoalsInt() { return getPeriodGoalsInt(8); }
	public int AggregateGoalsInt() { return getPeriodGoalsInt(9); }

	public String getPeriodGoals(int index) {
		// A null list or an index past its end gives "" here and -1 in getPeriodGoalsInt, so a
		// missing period is distinct from a score of 0.
		if (results!=null && results.size()>index)
			return results.get(index).toString();
		
		return "";
	}

	public int getPeriodGoalsInt(int index) {
		if (results!=null && results.size()>index)
			return results.get(index);
		
		return -1;
	}
	
	public int yellowCards() {
		// cards holds yellow at index 0 and red at index 1; a null list counts as 0.
		return cards != null ? cards.get(0) : 0;
	}
	
	public int redCards() {
		return cards != null ? cards.get(1) : 0;
	}

	public int checkCards(TeamInfoMatch obj) {
		// A rise from this to obj sets the update bit and a drop sets the rollback bit: yellow 1
		// to 2 with red 1 to 0 gives 4 | 32 = 36.
		int res = 0;
		if (yellowCards() < obj.yellowCards())
			res |= TeamUpdatedYellowCards;
		else if (yellowCards() > obj.yellowCards())
			res |= TeamUpdatedYellowCardsRollback;
		
		if (redCards() < obj.redCards())
			res |= TeamUpdatedRedCards;
		else if (redCards() > obj.redCards())
			res |= TeamUpdatedRedCardsRollback;
		
		return res;
	}
	
	public int Goals() {
		return results!=null ? results.get(0) : 0;
	}

	public boolean checkWinner(TeamInfoMatch obj) {
		return winner != obj.winner;
	}

	public int checkGoals(TeamInfoMatch obj) {
		int res = 0;
		if (Goals() < obj.Goals())
			res |= TeamInfoMatch.TeamUpdatedScore;
		else if (Goals() > obj.Goals())
			res |= TeamInfoMatch.TeamUpdatedScoreRoolback;
		
		return res;
	}
}
