// Stand-in for React Native's ReactActivityDelegate (it would mount the named JS component).
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
    /**
     * Both arguments are dropped; the real delegate keeps them to start the named component.
     */
    public ReactActivityDelegate(Activity activity, String mainComponentName) {
    }
}
