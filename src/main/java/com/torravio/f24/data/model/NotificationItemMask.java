/*
 * Holds per-item notification settings as integer masks, plus a local loading flag starting false.
 */
package com.torravio.f24.data.model;

public class NotificationItemMask {
	public int id;
	public int notifications;
	public int mask_disabled;
	public int mask_locked;
	
	public boolean loading = false;
}
