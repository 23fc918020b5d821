// Stand-in for AATKit's fullscreen (interstitial) placement: nothing loads, so nothing shows.
package com.taltator.addapptr;

public class FullscreenPlacement {
    public void startAutoReload() {
    }

    public boolean show() {
        return false;
    }
}
