// Stand-in for AATKit's AdMob adapter options (not served): no option is set by the app.
package com.taltator.addapptr;

public class AdMobOptions {
}
