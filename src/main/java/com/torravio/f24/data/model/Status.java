/*
 * Holds one long value per catalog kind, from countries to matches.
 */
package com.torravio.f24.data.model;

public class Status {
	public long update_countries;
	public long update_competitions;
	public long update_leagues;
	public long update_seasons;
	public long update_teams;
	public long update_matches;
}
