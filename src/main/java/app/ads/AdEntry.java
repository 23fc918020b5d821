/*
 * Holds one cached banner ad view, its paused flag and asset key.
 */
package app.ads;

import com.google.android.gms.ads.AdView;

class AdEntry {
    AdView view;
    boolean paused;
    String assetKey;
}
