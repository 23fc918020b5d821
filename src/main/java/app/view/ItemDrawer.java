/*
 * Declares a support test for a CloseableImage and a way to build a Drawable from one.
 */
package app.view;

import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.image.CloseableImage;

public interface ItemDrawer {
    boolean supports(CloseableImage listItem);

    Drawable createDrawable(CloseableImage listItem);
}
