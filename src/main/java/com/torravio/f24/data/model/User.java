/*
 * Groups a user's id, identity, settings and notification lists for teams, competitions and
 * matches.
 */
package com.torravio.f24.data.model;

public class User {
	public long id;
	public Identity identity;
	public Settings settings;
	public NotificationListItems teams;
	public NotificationListItems competitions;
	public NotificationListItems matches;
	
	public String getId() {
		// Returns id in decimal, so 42 becomes "42".
		return ((Long) id).toString();
	}
}
