package ui.button;

public interface ButtonEventListener  {
    /**
     * For clicks, aux1 is the view id and aux2 is always 0.
     */
    public void onEvent(ButtonEvent event, int aux1, int aux2);
}
