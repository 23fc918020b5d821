/*
 * Wraps a view as a two-state toolbar button. State 0 is inactive and state 1 is active, and each
 * state may have its own background. enable and disable switch the view's enabled flag, and for
 * type 0 (Button) and type 2 (TextView) they also dim or restore the text alpha. Type 1 layouts
 * only get backgrounds. Once tint mode is on, background ids are read as color resources. Clicks
 * are reported by sending ONCLICK through the ToolbarManager singleton.
 */
package ui.button;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppHolder;

public class ToolbarButton {
    // UI VARS //
    View view;
    /**
     * Drawable or color resource ids; a value of 0 or less means that state has no background.
     */
    int activeBackground;
    int inactiveBackground;
    int disabledBackground;
    /**
     * 0 = Button, 1 = layout, 2 = TextView; the text methods cast the view only for 0 and 2.
     */
    int type;

    // FLAGS //
    boolean active;
    /**
     * 0 = inactive, 1 = active; toggleState moves only between these two values.
     */
    int state;
    int tintMode = 0;

    public ToolbarButton(View view, int type, int stateOnBg, int stateOffBg, int disabledResId) {
        this.view = view;
        this.activeBackground = stateOnBg;
        this.inactiveBackground = stateOffBg;
        this.disabledBackground = disabledResId;
        this.type = type;

        // A button with no inactive background starts active. A missing active background then
        // overrides that, so with both at 0 the state is 0.
        if (inactiveBackground == 0) {
            state = 1;
        }

        if (activeBackground == 0) {
            state = 0;
        }

        // Applies the starting state's background and makes the view enabled and visible.
        enable();
    }

    /**
     * An alpha of 100 out of 255 dims the text to roughly 40%; restoreText sets it back to fully
     * opaque.
     */
    private void dimText() {
        if (type == 0) {
            Button b = ((Button) (view));
            if (b.getText() != null) {
                b.setTextColor(b.getTextColors().withAlpha(100));
            }
        }
        if (type == 2) {
            TextView b = ((TextView) (view));
            if (b.getText() != null) {
                b.setTextColor(b.getTextColors().withAlpha(100));
            }
        }
    }

    private void restoreText() {
        if (type == 0) {
            Button b = ((Button) (view));
            if (b.getText() != null) {
                b.setTextColor(b.getTextColors().withAlpha(255));
            }
        }
        if (type == 2) {
            TextView b = ((TextView) (view));
            if (b.getText() != null) {
                b.setTextColor(b.getTextColors().withAlpha(255));
            }
        }
    }

    public int getId() {
        return view.getId();
    }

    public int getState() {
        return state;
    }

    public void notifyClick() {
        ToolbarManager.getInstance().dispatchEvent(ButtonEvent.NTFY_EVENT_ONCLICK, view.getId(), 0);
    }

    public void disable() {
        // Without a disabled background, the current state's background stays in place.
        if (disabledBackground > 0) {
            view.setBackgroundResource(disabledBackground);
        }
        dimText();
        view.setEnabled(false);
        // With active false, toggleState does nothing until enable, refreshState or a set*State
        // call runs.
        active = false;
    }

    public void enable() {
        refreshState();
        restoreText();
        active = true;
        view.setEnabled(true);
        view.setVisibility(View.VISIBLE);
    }

    public void refreshState() {
        // A state other than 0 or 1 changes no background, but the button is still marked active.
        if (state == 0) {
            setInactiveState();
        } else if (state == 1) {
            setActiveState();
        }
        active = true;
    }

    public void enableTint() {
        tintMode = 1;
    }

    /**
     * Besides setting the background, this enables and shows the view, so calling it on a disabled
     * button enables it while its text stays dimmed.
     */
    public void setInactiveState() {
        if (inactiveBackground > 0) {
            if (tintMode == 1) {
                view.setBackgroundColor(AppHolder.resources.getColor(inactiveBackground));
            } else {
                view.setBackgroundResource(inactiveBackground);
            }
        } else if (tintMode == 1) {
            view.setBackgroundColor(0);
        }
        state = 0;
        active = true;
        view.setEnabled(true);
        view.setVisibility(View.VISIBLE);
    }

    public void setActiveState() {
        if (activeBackground > 0) {
            if (tintMode == 1) {
                view.setBackgroundColor(AppHolder.resources.getColor(activeBackground));
            } else {
                view.setBackgroundResource(activeBackground);
            }
        } else if (tintMode == 1) {
            view.setBackgroundColor(0);
        }
        state = 1;
        active = true;
        view.setEnabled(true);
        view.setVisibility(View.VISIBLE);
    }

    public void setTextColor(int colorRes) {
        if (type == 0) {
            Button b = ((Button) (view));
            b.setTextColor(AppHolder.resources.getColor(colorRes));
        }
        if (type == 2) {
            TextView b = ((TextView) (view));
            b.setTextColor(AppHolder.resources.getColor(colorRes));
        }
    }

    /**
     * For example, an active button in state 0 becomes state 1 with the active background, and a
     * second call returns it to 0.
     */
    public void toggleState() {
        if (active) {
            if (state == 0) {
                setActiveState();
            } else if (state == 1) {
                setInactiveState();
            }
        }
    }

    /**
     * GONE removes the view from layout; state and active are unchanged, so show restores it as it
     * was.
     */
    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
