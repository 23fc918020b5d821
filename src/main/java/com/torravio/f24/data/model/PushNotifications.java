/*
 * Pairs a notification token with a flag telling whether push is on.
 */
package com.torravio.f24.data.model;

public class PushNotifications {
	public String notifications_token;
	public boolean push;
}
