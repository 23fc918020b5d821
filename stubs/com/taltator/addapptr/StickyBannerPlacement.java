// Stand-in for AATKit's sticky banner placement: it has no ad, so no view.
package com.taltator.addapptr;

import android.view.View;

public class StickyBannerPlacement {
    public View getPlacementView() {
        return null;
    }
}
