// Stand-in for AATKit's banner sizes.
package com.taltator.addapptr;

public enum BannerPlacementSize {
    Banner320x53
}
