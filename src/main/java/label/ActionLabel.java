/*
 * Mutable pair of a match action's display text and colour value.
 */
package label;

/**
 * The label of a match action: its text and colour.
 */
public class ActionLabel {
    public String text;
    public int color;
}
