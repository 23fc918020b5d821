/*
 * Pairs an event type with the listener that ToolbarManager.dispatchEvent calls for it.
 */
package ui.button;

class ButtonBinding {
    ButtonEvent event;
    ButtonEventListener listener;

    public ButtonBinding(ButtonEvent event, ButtonEventListener listener) {
        this.event = event;
        this.listener = listener;
    }
}
