package app.view;

import android.graphics.drawable.Drawable;

import items.ListItem;

/**
 * Implementations decide per ListItem whether they handle it and build its Drawable.
 */
public interface ItemDrawer {
    boolean supports(ListItem listItem);

    Drawable createDrawable(ListItem listItem);
}
