/*
 * Wraps a list of per-item notification masks for one kind of item.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class NotificationListItems {
	public ArrayList<NotificationItemMask> list;
}
