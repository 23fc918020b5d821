package app.attrs;

import com.torravio.f24.R;

/**
 * Attribute sets that custom views read with obtainStyledAttributes; the index of each attribute
 * is the index the view reads it at (attrs_views.xml declares them in this order).
 */
public class AttrIds {

    public static final int[] swipeListView = {
            R.attr.swipeActionLeft, R.attr.swipeActionRight, R.attr.swipeAnimationTime,
            R.attr.swipeBackView, R.attr.swipeOpenOnLongPress, R.attr.swipeFrontView,
            R.attr.swipeMode, R.attr.swipeOffsetLeft, R.attr.swipeOffsetRight,
            R.attr.swipeCloseAllItemsWhenMoveList
    };

    public static final int[] advertisingAttrs = {R.attr.adTag};
}
