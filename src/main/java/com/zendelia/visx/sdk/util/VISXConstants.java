/*
 * Final class whose static initializer constructs one instance when the class loads.
 */
package com.zendelia.visx.sdk.util;

import android.annotation.SuppressLint;

@SuppressLint("InlinedApi")
public final class VISXConstants {

    static {
        new VISXConstants();
    }
}
