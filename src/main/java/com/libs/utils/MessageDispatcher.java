/*
 * Forwards one message to every registered Handler through Utils.sendMessage. Add, remove and
 * dispatch all lock the same set, and adding a handler twice keeps one entry.
 */
package com.libs.utils;

import android.os.Handler;

import java.util.HashSet;

public class MessageDispatcher {

	private final HashSet<Handler> handlers = new HashSet<Handler>();

	public void addMessageHandler(Handler handler) {
		synchronized (handlers) {
			handlers.add(handler);
			LOG.d("MessageDispatcher - " + handlers.size() + " handlers");
		}
	}

	public void removeMessageHandler(Handler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
			LOG.d("MessageDispatcher - " + handlers.size() + " handlers");
		}
	}

	public void dispatchMessage(int msgType, Object obj) {
		synchronized (handlers) {
			for (Handler h:handlers) {
				Utils.sendMessage(h, msgType, obj);
			}
		}
	}

}
