/*
 * Classifies raw touch events as taps, double taps or drags and passes each event to a Listener,
 * which can read isTap() and isDoubleTap() during the callback. A quick up without a drag reports
 * a single tap. When double taps are handled, that tap is deferred through a delayed Handler
 * message, and a second quick down cancels the message. All state lives in fields that
 * onTouchEvent updates, so events must arrive in order.
 */
package com.libs.utils;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

public class GestureHandler {

	public interface Listener {
		public abstract void onGesture(MotionEvent event);
	}
	
	public static final int DEFAULT_DOUBLE_TAP_TIMEOUT = 300;
	public static final int DEFAULT_TAP_TIMEOUT = 150;
	private static final int EVENT_DOUBLE_TAP_TIMEOUT = 10001;

	private long lastTouchTimeUp;
	private long lastTouchTimeDown;
	private long lastTouchTimeMove;
	private long dragTotalPixels;
	private float lastX;
	private float lastY;
	private boolean discardLastMessage;
	private Listener listener;
	private boolean dragged;
	private boolean tap;
	private boolean doubleTap;
	private int doubleTapTimeout = DEFAULT_DOUBLE_TAP_TIMEOUT;
	private boolean handleDoubleTap;
	private int minMovemetToDisableTap = 26;
	/**
	 * Bound to the looper of the thread that constructs this object; it fires the deferred tap
	 * unless it was cancelled, and it recycles the copied event in both cases.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == EVENT_DOUBLE_TAP_TIMEOUT) {
				if (!discardLastMessage) {
					GestureHandler.this.fireSingleTapEvent((MotionEvent) message.obj);
				}
				((MotionEvent) message.obj).recycle();
			}
		}
	};

	public GestureHandler(Listener listener) {
		this.listener = listener;
		this.handleDoubleTap = true;
	}
	
	public void removeListener() {
		listener = null;
	}
	
	public void setDoubleTapTimeout(int timeout) {
		this.doubleTapTimeout = timeout;
	}
	
	public void onTouchEvent(MotionEvent event) {
		doubleTap = false;
		tap = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			final long deltaTime = event.getEventTime() - lastTouchTimeDown;
			// With the 300 ms default, downs at 1000 and 1200 differ by 200, so this counts as a
			// double tap if double taps are handled and the last gesture did not drag.
			doubleTap = (!dragged) && (deltaTime < doubleTapTimeout);
			dragged = false;
			lastTouchTimeDown = event.getEventTime();
			if (handleDoubleTap && doubleTap) {
				discardLastMessage = true;
			} else {
				discardLastMessage = false;
				doubleTap = false;
			}
			dragTotalPixels = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float deltaX = event.getX() - lastX;
			final float deltaY = event.getY() - lastY;
			// Moves under 100 ms after the down, or under 7 px on both axes from the down point,
			// return without reaching the listener; a shift of (5, 6) is ignored, while (8, 0)
			// marks a drag.
			if ((event.getEventTime() < lastTouchTimeDown + 100) || ((Math.abs(deltaX) < 7.0f) && (Math.abs(deltaY) < 7.0f))) {
				return;
			}
			dragged = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!dragged) {
				final long delta = event.getEventTime() - lastTouchTimeDown;
				if (handleDoubleTap && delta < doubleTapTimeout) {
					if (!discardLastMessage) {
						final Message m = new Message();
						m.what = EVENT_DOUBLE_TAP_TIMEOUT;
						// The event is copied because the caller may reuse its own object. The
						// delay makes the tap land doubleTapTimeout after the down, so a down at
						// 1000 and an up at 1080 wait 220 ms.
						m.obj = MotionEvent.obtain(event);
						discardLastMessage = false;
						handler.sendMessageDelayed(m, doubleTapTimeout - delta);
					}
				} else {
					fireSingleTapEvent(event);
				}
				tap = false;
				doubleTap = false;
			} else {
				lastTouchTimeUp = event.getEventTime();
				// does not allow tap
			}
			break;
		}
		}
		if (listener != null) {
			listener.onGesture(event);
		}
	}
	
	public void setHandleDoubleTap(boolean handleDoubleTap) {
		this.handleDoubleTap = handleDoubleTap;
	}
	
	public boolean isDoubleTap() {
		return doubleTap;
	}
	
	public boolean isTap() {
		return tap;
	}
	
	public long getLastTouchTimeDown() {
		return lastTouchTimeDown;
	}

	private void fireSingleTapEvent(MotionEvent event) {
		tap = true;
		if (listener != null) {
			listener.onGesture(event);
		}
	}

}
