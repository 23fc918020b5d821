/*
 * Carries two update counters for a match, one for play events and one for actions.
 */
package com.torravio.f24.data.model;

import app.list.section.Competition;

public class MatchUpdate extends Competition {
	public int updated_events_play;
	public int updated_actions;
}
