/*
 * A plain mutable holder whose public fields are set directly; timeLeft is a Long, so it can be
 * null.
 */
package display;

/**
 * A text to show (a result, a status) with its visibility, colours and, for a running match, the
 * time left.
 */
public class ResultInfo {
    public String text;
    public int visibility;
    public int color;
    public int secondaryColor;
    public Long timeLeft;
}
