// Stand-in for React Native's DefaultReactActivityDelegate (new-architecture delegate).
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    /**
     * fabricEnabled is ignored here; the real delegate uses it to decide whether Fabric renders
     * the component.
     */
    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
    }
}
