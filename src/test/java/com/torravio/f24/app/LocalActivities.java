/*
 * Stands in for LocalActivityManager under Robolectric: each embedded activity is built through
 * Robolectric's activity controller and stored under the id it was started with. A later
 * getActivity call with the same id returns that instance, and startActivity hands back its
 * window.
 */
package com.torravio.f24.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric cannot launch an activity inside an activity group (its ActivityThread has no
 * launch path): this shadow of LocalActivityManager creates and resumes the embedded activity as
 * Robolectric does, without showing its window, as the framework does.
 */
@Implements(LocalActivityManager.class)
public class LocalActivities {
    /**
     * Keyed by the group's id; a second start with an id already present replaces the stored
     * activity.
     */
    private final Map<String, Activity> activities = new HashMap<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        // The class to build comes from the intent's component, so the intent must name one;
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Runs create, start, postCreate with no saved state and resume in that order, so the
        // activity is resumed before its window is returned.
        Activity activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        activities.put(id, activity);
        return activity.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        // Null for an id that was never started through this shadow.
        return activities.get(id);
    }
}
