/*
 * Counts started activities through the application's lifecycle callbacks and fires events only
 * when that count crosses the edge, 0 to 1 for foreground and 1 to 0 for background. The singleton
 * has to be hooked with init before the first activity starts, or the count misses it. The counter
 * is guarded by the instance lock and the listener list by its own lock. Listeners are called
 * outside both locks, on a copy, so they can add or remove listeners while being told.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tracks whether the app is in the foreground (some activity started) and tells the registered
 * listeners when it comes to the foreground or goes to the background.
 */
public class AppConfig implements Application.ActivityLifecycleCallbacks {

    /** Told when the app comes to the foreground or goes to the background. */
    public interface AdLifecycleListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AppConfig instance;

    private final ArrayList<AdLifecycleListener> listeners = new ArrayList<>();
    /**
     * Activities started and not yet stopped.
     */
    private int started;
    private Application application;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Hooks the tracker on the application's activity callbacks (once) and registers the
     * application itself when it is a listener.
     */
    public static void init(Application app) {
        AppConfig config = getInstance();
        synchronized (config) {
            // The comparison is by identity, so calling init again with the same application does
            // not register the callbacks twice.
            if (config.application != app) {
                app.registerActivityLifecycleCallbacks(config);
                config.application = app;
            }
        }
        // This runs on every init, and addListener skips duplicates, so repeated calls keep a
        // single registration.
        if (app instanceof AdLifecycleListener) {
            config.addListener((AdLifecycleListener) app);
        }
    }

    /** True while the app is in the foreground. */
    public synchronized boolean isReady() {
        return started > 0;
    }

    public void addListener(AdLifecycleListener listener) {
        synchronized (listeners) {
            // contains uses equals, so a listener is held at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(AdLifecycleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private ArrayList<AdLifecycleListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean becameForeground;
        synchronized (this) {
            // The post-increment makes this true only when the count was 0 before, e.g. 0 becomes
            // 1 and fires, while 1 becomes 2 and does not.
            becameForeground = started++ == 0;
        }
        if (becameForeground) {
            // Iterating a copy means no lock is held while listeners run.
            for (AdLifecycleListener l : copyListeners()) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean becameBackground;
        synchronized (this) {
            // The guard keeps the count at 0 when a stop has no matching start, and no event is
            // sent then.
            becameBackground = started > 0 && --started == 0;
        }
        if (becameBackground) {
            for (AdLifecycleListener l : copyListeners()) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
