/*
 * Merges two signals, whether an app activity is started and whether the device screen is on, into
 * one visibility flag, and tells listeners only when that flag changes. The constructor wires
 * activity lifecycle callbacks and a ScreenStateMonitor listener into setActivityVisible and
 * onScreenStateChanged. Each of those drops repeated values before calling updateVisibility.
 */
package com.tappx.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VisibilityTracker {
    private final Set listeners = new HashSet();
    private boolean activityVisible = true;
    private boolean screenOn = true;
    /**
     * The value last sent to listeners starts true, like both inputs, so listeners hear nothing
     * until the app first stops being visible.
     */
    private boolean lastVisible = true;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // A weak reference to the last started activity, so this tracker does not keep it alive;
        // null means no activity counts as visible.
        private WeakReference activityRef = null;
        // Stays true until the first onActivityStarted, which separates "nothing ever started"
        // from "the visible activity already stopped".
        private boolean neverStarted = true;

        private void setActivity(Activity activity) {
            this.activityRef = activity != null ? new WeakReference(activity) : null;
            VisibilityTracker.this.setActivityVisible(this.activityRef != null);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            this.neverStarted = false;
            setActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Reference ref = this.activityRef;
            if (ref == null) {
                // A stop without any prior start means no activity is visible.
                if (this.neverStarted) {
                    setActivity(null);
                    return;
                }
                // Once an activity has started, a stop with no recorded activity changes nothing.
                return;
            }
            // Only stopping the last started activity clears visibility. If A launches B, B starts
            // before A stops, so A's stop no longer matches and is ignored. A collected referent
            // also returns null here and never matches.
            if (((Activity) ref.get()) == activity) {
                setActivity(null);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private final ScreenStateMonitor.ScreenStateListener screenListener = new ScreenStateMonitor.ScreenStateListener() {
        @Override
        public void onDeviceScreenStateChanged(boolean isScreenOn) {
            VisibilityTracker.this.onScreenStateChanged(isScreenOn);
        }
    };
    private final ScreenStateMonitor screenMonitor;

    interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public VisibilityTracker(Context context, ScreenStateMonitor screenStateMonitor) {
        // Assumes the application context is an Application, because the cast fails otherwise.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.screenMonitor = screenStateMonitor;
        this.screenMonitor.addListener(this.screenListener);
    }

    public void onScreenStateChanged(boolean screenOn) {
        if (this.screenOn == screenOn) {
            return;
        }
        this.screenOn = screenOn;
        updateVisibility();
    }

    public void addListener(VisibilityListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    private void notifyListeners() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((VisibilityListener) it.next()).onVisibilityChanged(this.lastVisible);
            }
        }
    }

    private void setActivityVisible(boolean visible) {
        if (this.activityVisible == visible) {
            return;
        }
        this.activityVisible = visible;
        updateVisibility();
    }

    private void updateVisibility() {
        // Example: the screen turns off while an activity is started, so true && false gives
        // false. That differs from lastVisible (true), so listeners receive false.
        boolean currentVisible = this.activityVisible && this.screenOn;
        if (currentVisible == this.lastVisible) {
            return;
        }
        this.lastVisible = currentVisible;
        notifyListeners();
    }
}
