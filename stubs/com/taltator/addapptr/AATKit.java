// Stand-in for the AATKit ad mediation SDK's entry point (its public API; the SDK itself is not on any
// registry here). It is an ad service that loads no ads.
package com.taltator.addapptr;

public class AATKit {
    public static void init(AATKitConfiguration configuration) {
    }

    public static void reconfigure(AATKitRuntimeConfiguration configuration) {
    }

    public static StickyBannerPlacement createStickyBannerPlacement(String name, BannerPlacementSize size) {
        return new StickyBannerPlacement();
    }

    public static FullscreenPlacement createFullscreenPlacement(String name) {
        return new FullscreenPlacement();
    }
}
