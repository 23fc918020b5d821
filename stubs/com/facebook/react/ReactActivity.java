// Stand-in for React Native's ReactActivity: the activity that hosts the JS app. No JS view is mounted
// here; the delegate is created as the real one does.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    /**
     * No lifecycle call reaches this delegate here; the real activity forwards onCreate, onResume
     * and the like to it.
     */
    private final ReactActivityDelegate delegate;

    protected ReactActivity() {
        delegate = createReactActivityDelegate();
    }

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
