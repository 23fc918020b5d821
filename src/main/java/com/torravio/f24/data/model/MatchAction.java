/*
 * Models one in-match event such as a goal, card or penalty, and turns its raw fields into display
 * pieces: an icon resource, a minute string and a colored label. The type codes below pick both
 * the icon and the fallback label text.
 */
package com.torravio.f24.data.model;

import com.torravio.f24.R;

import app.list.section.Competition;

import app.core.AppHolder;

import label.ActionLabel;

public class MatchAction extends Competition {

	public int team_offensive;
	public int type_id;
	/**
	 * Only minutes_add starts at -1, the value getMinute reads as no added time; minutes starts at
	 * 0.
	 */
	public int minutes, minutes_add = -1;
	public int updated;
	public String player;

	/*
	 * TYPE_GOAL=1, TYPE_RED_CARD=2, TYPE_YELLOW_CARD=3, TYPE_OWN_GOAL=4,
	 * TYPE_PENALTY=5, TYPE_MISSED_PENALTY=6
	 */
	public final static int TYPE_GOAL = 1;
	public final static int TYPE_RED_CARD = 2;
	public final static int TYPE_YELLOW_CARD = 3;
	public final static int TYPE_OWN_GOAL = 4;
	public final static int TYPE_PENALTY = 5;
	public final static int TYPE_MISSED_PENALTY = 6;

	public int getIconResourceId() {
		// Stays 0 when type_id is outside the six codes, so no icon resource is returned.
		int res = 0;

		switch (type_id) {
		case TYPE_GOAL:
			res = R.drawable.ico_match_event_goal;
			break;
		case TYPE_OWN_GOAL:
			res = R.drawable.ico_match_event_owngoal;
			break;
		case TYPE_RED_CARD:
			res = R.drawable.ico_match_event_card_red;
			break;
		case TYPE_YELLOW_CARD:
			res = R.drawable.ico_match_event_card_yellow;
			break;
		case TYPE_PENALTY:
			res = R.drawable.ico_match_event_penalty;
			break;
		case TYPE_MISSED_PENALTY:
			res = R.drawable.ico_match_event_penalty_missed;
			break;
		}

		return res;
	}

	public String getMinute() {
		String time = Integer.toString(minutes);
		// minutes 45 with minutes_add 2 gives "45+2'"; with minutes_add left at -1 it gives "45'".
		if (minutes_add != -1)
			time = Integer.toString(minutes) + "+" + Integer.toString(minutes_add);

		return time + "'";
	}

	public ActionLabel getName() {
		ActionLabel name = new ActionLabel();
		// A non-empty player name is shown in black; otherwise the string resource for the event
		// type is shown in grey, with empty text for unknown types.
		if (player != null && !player.equals("")) {
			name.text = player;
			name.color = R.color.black;
		} else {
			name.color = R.color.greyishTwo;
			switch (type_id) {
			case TYPE_GOAL:
				name.text = AppHolder.appContext.getString(R.string.match_details_gol);
				break;
			case TYPE_OWN_GOAL:
				name.text = AppHolder.appContext.getString(R.string.match_details_own);
				break;
			case TYPE_PENALTY:
				name.text = AppHolder.appContext.getString(R.string.match_details_pen);
				break;
			case TYPE_MISSED_PENALTY:
				name.text = AppHolder.appContext.getString(R.string.match_details_mis);
				break;
			case TYPE_RED_CARD:
				name.text = AppHolder.appContext.getString(R.string.match_details_red);
				break;
			case TYPE_YELLOW_CARD:
				name.text = AppHolder.appContext.getString(R.string.match_details_yel);
				break;
			default:
				name.text = "";
				break;
			}
		}

		// Until here color holds a color resource id; it is then replaced by the color value
		// resolved through the context.
		if (name.color > 0)
			name.color = AppHolder.appContext.getColor(name.color);

		return name;
	}
}
