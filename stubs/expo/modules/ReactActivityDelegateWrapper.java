// Stand-in for Expo's ReactActivityDelegateWrapper: wraps the React delegate for Expo modules (none here).
package expo.modules;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    /**
     * Keeps neither the delegate nor the flag, so nothing is forwarded to the wrapped delegate,
     * unlike Expo's wrapper, which forwards to it.
     */
    public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
        super(activity, null);
    }
}
