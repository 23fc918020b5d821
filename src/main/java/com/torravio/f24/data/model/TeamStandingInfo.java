/*
 * Holds one team's row in a league table and turns its position into a color, either a resource id
 * from a fixed table keyed by position_id or a parsed hex string.
 */
package com.torravio.f24.data.model;

import android.graphics.Color;

import com.torravio.f24.R;

import app.list.section.Competition;

import java.util.HashMap;

public class TeamStandingInfo extends Competition {
	public int league_id;
	public int team_id;
	public int type_id;
	public int place;
	public int games_played;
	public int points;
	public int points_games;
	public int record_wins;
	public int record_drawn;
	public int record_losses;
	public int goals_forward;
	public int goals_against;
	public int position_id;
	public int position_rank;
	public int goals_difference;
	public String position_color;
	public String position_name;

	public float winning_percentage;

	public int getPositionColorRes() {
		// position_id 1 to 7 map to color resources, with 1 and 4 sharing one and 6 and 7 another;
		// any other id gives 0.
		if (position_id > 0 && colors.containsKey(position_id))
			return colors.get(position_id);
		else
			return 0;
	}

	public int getPositionColor() {
		if (position_color != null) {
			// A leading '#' is added when absent, so "1A2B3C" parses as "#1A2B3C"; a null string
			// gives 0.
			return Color.parseColor((position_color.charAt(0) == '#' ? position_color : "#" + position_color));
		}

		return 0;
	}

	static final int POS_COLOR_1 = R.color.springGreen;
	static final int POS_COLOR_2 = R.color.springGreenTwo;
	static final int POS_COLOR_3 = R.color.lightLightGreen;
	static final int POS_COLOR_4 = R.color.springGreen;
	static final int POS_COLOR_5 = R.color.mossGreen;
	static final int POS_COLOR_6 = R.color.mediumPink;
	static final int POS_COLOR_7 = R.color.mediumPink;

	/**
	 * Filled per instance by the constructor, not shared between rows.
	 */
	HashMap<Integer, Integer> colors = new HashMap<Integer, Integer>();

	public TeamStandingInfo() {
		colors.put(1, POS_COLOR_1);
		colors.put(2, POS_COLOR_2);
		colors.put(3, POS_COLOR_3);
		colors.put(4, POS_COLOR_4);
		colors.put(5, POS_COLOR_5);
		colors.put(6, POS_COLOR_6);
		colors.put(7, POS_COLOR_7);
	}
}
