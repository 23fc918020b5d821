package ui.button;

public enum ButtonEvent {
    /**
     * The only event type. ToolbarButton.notifyClick dispatches it.
     */
    NTFY_EVENT_ONCLICK // vista id, corre id 0
}
