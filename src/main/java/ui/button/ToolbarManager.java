/*
 * A shared registry of toolbar buttons and event listeners. Each create method finds the view by
 * id, casts it to the expected class, sets the given click listener, wraps it with a type code (0
 * Button, 1 layout, 2 TextView) and stores it under a string key. The key is the id alone, or a
 * prefix or key joined with the id. Storing under an existing key replaces the earlier button.
 * dispatchEvent calls every listener bound to an event, in the order they were added.
 */
package ui.button;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ToolbarManager {
    // GLOBALS //
    private static ToolbarManager instance;
    /**
     * Raw list of ButtonBinding; adding the same listener twice makes it run twice per event.
     */
    protected final ArrayList bindings = new ArrayList();
    /**
     * String key to ToolbarButton: "42" for id 42, or "top42" for prefix or key "top".
     */
    private final HashMap buttons = new HashMap();

    private ToolbarManager() {
    }

    public static synchronized ToolbarManager getInstance() {
        if (instance == null) {
            instance = new ToolbarManager();
        }

        return instance;
    }

    /**
     * The click listener is set on the view itself and does not call notifyClick. Listeners
     * therefore hear a click only if that listener or onButtonClick dispatches it. The cast throws
     * if the view is not a Button, and findViewById returns null for an unknown id.
     */
    public ToolbarButton createButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener) {
        Button b = (Button) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 0, stateOnBg, stateOffBg, disabledResId);
        buttons.put(String.valueOf(resourceId), button);
        return button;
    }

    /**
     * For example, prefix "top" and id 42 give the key "top42", which getPrefixedButton("top", 42)
     * finds.
     */
    public ToolbarButton createPrefixedButton(View root, String prefix, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener) {
        Button b = (Button) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 0, stateOnBg, stateOffBg, disabledResId);
        buttons.put(prefix + String.valueOf(resourceId), button);
        return button;
    }

    /**
     * Builds the key as createPrefixedButton does, so getButtonByKey needs the full joined string,
     * such as "top42".
     */
    public ToolbarButton createKeyedButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener, String key) {
        Button b = (Button) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 0, stateOnBg, stateOffBg, disabledResId);
        buttons.put(key + String.valueOf(resourceId), button);
        return button;
    }

    /**
     * Type 1 means the text methods of ToolbarButton leave this view alone.
     */
    public ToolbarButton createLinearLayoutButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener) {
        LinearLayout b = (LinearLayout) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 1, stateOnBg, stateOffBg, disabledResId);
        buttons.put(String.valueOf(resourceId), button);
        return button;
    }

    public ToolbarButton createRelativeLayoutButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener) {
        RelativeLayout b = (RelativeLayout) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 1, stateOnBg, stateOffBg, disabledResId);
        buttons.put(String.valueOf(resourceId), button);
        return button;
    }

    public ToolbarButton createKeyedRelativeLayoutButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener, String key) {
        RelativeLayout b = (RelativeLayout) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 1, stateOnBg, stateOffBg, disabledResId);
        buttons.put(key + String.valueOf(resourceId), button);
        return button;
    }

    /**
     * Type 2 lets dimText, restoreText and setTextColor act on the TextView's text.
     */
    public ToolbarButton createTextViewButton(View root, int resourceId, int stateOnBg, int stateOffBg, int disabledResId, OnClickListener clickListener) {
        TextView b = (TextView) (root.findViewById(resourceId));
        b.setOnClickListener(clickListener);
        ToolbarButton button = new ToolbarButton(b, 2, stateOnBg, stateOffBg, disabledResId);
        buttons.put(String.valueOf(resourceId), button);
        return button;
    }

    /**
     * Finds only buttons stored under the bare id; prefixed or keyed ones need their own lookup.
     * Returns null when nothing matches.
     */
    public ToolbarButton getButton(int resourceId) {
        return (ToolbarButton) buttons.get(String.valueOf(resourceId));
    }

    public ToolbarButton getButtonByKey(String key) {
        return (ToolbarButton) buttons.get(key);
    }

    public ToolbarButton getPrefixedButton(String prefix, int resourceId) {
        return (ToolbarButton) buttons.get(prefix + String.valueOf(resourceId));
    }

    /**
     * A tap on the view with this id: a button registered under it tells the listeners as its own
     * click does; a view that is no toolbar button (a team or the competition line of the match
     * details header) tells none.
     */
    public void onButtonClick(int resourceId) {
        ToolbarButton button = getButton(resourceId);
        if (button != null) {
            button.notifyClick();
        }
    }

    public void addListener(ButtonEvent eventType, ButtonEventListener listener) {
        ButtonBinding binding = new ButtonBinding(eventType, listener);
        bindings.add(binding);
    }

    /**
     * Only drops the map entry; the view keeps its click listener, and no listener binding
     * changes.
     */
    public void removeButton(int buttonId) {
        buttons.remove(String.valueOf(buttonId));
    }

    public void removeButtonByKey(String key) {
        buttons.remove(key);
    }

    /**
     * The list is iterated while the listeners run. A listener that adds or removes a binding
     * during dispatch makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void dispatchEvent(ButtonEvent eventType, int viewId, int value) {
        Iterator it = bindings.iterator();
        ButtonBinding curr;
        while (it.hasNext()) {
            curr = (ButtonBinding) it.next();
            if (curr.event == eventType) {
                curr.listener.onEvent(eventType, viewId, value);
            }
        }
    }

    /**
     * Matches the listener by identity and removes only the first matching binding. The break also
     * stops iteration right after the list is changed.
     */
    public void removeListener(ButtonEvent eventType, ButtonEventListener listener) {
        Iterator it = bindings.iterator();
        ButtonBinding curr;
        while (it.hasNext()) {
            curr = (ButtonBinding) it.next();
            if (curr.listener == listener && curr.event == eventType) {
                bindings.remove(curr);
                break;
            }
        }
    }
}
