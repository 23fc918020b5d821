/*
 * Detects a single tap from a stream of MotionEvents. A DOWN records the time and position. A MOVE
 * or the UP that strays beyond the touch slop on either axis cancels the tap. An UP within the
 * long-press timeout then calls the listener. onTouchEvent always returns true so the view keeps
 * receiving the rest of the gesture. reset clears the listener as well as the flags, so
 * setListener must follow it.
 */
package ui.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TapGestureDetector {

    public interface TapListener {
        public boolean onClick();
    }

    TapListener listener;
    boolean pressed;
    boolean tapPending;
    long downTime;
    float downX;
    float downY;

    final float touchSlop;

    public static TapGestureDetector create(Context context) {
        return new TapGestureDetector(context);
    }

    public TapGestureDetector(Context context) {
        // The platform's touch slop, in pixels scaled for screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        reset();
    }

    public void reset() {
        listener = null;
        resetFlags();
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                tapPending = true;
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // For example, with a slop of 16 and DOWN at x=100, a move to x=117 differs by 17,
                // which is more than 16, so the tap is cancelled.
                if (tapPending && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    tapPending = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                pressed = false;
                // Checked again on UP because the final position may differ from the last MOVE.
                if (tapPending && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    tapPending = false;
                }

                // For example, a DOWN at 1000 ms and an UP at 1300 ms make 300 ms, which fires if
                // the timeout is 300 ms or more. The value returned by onClick is ignored.
                if (
                    tapPending &&
                    event.getEventTime() - downTime <= ViewConfiguration.getLongPressTimeout() &&
                    listener != null
                ) {
                    listener.onClick();
                }

                // Cleared so that a stray second UP without a new DOWN cannot fire another click.
                tapPending = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // CANCEL ends the gesture without a click, whatever the movement or timing.
                pressed = false;
                tapPending = false;
                break;
            }
        }

        return true;
    }

    public void resetFlags() {
        pressed = false;
        tapPending = false;
    }

    public void setListener(TapListener listener) {
        this.listener = listener;
    }
}
