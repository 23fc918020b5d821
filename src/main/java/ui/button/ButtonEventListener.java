package ui.button;

public interface ButtonEventListener  {
    /**
     * For clicks, viewId is the view id and value is always 0.
     */
    public void onEvent(ButtonEvent event, int viewId, int value);
}
