/*
 * Keeps one StartupManager per application object. A new manager is built, and the start message
 * posted, only when none exists yet or the application object has changed.
 */
package startup;

import app.core.AppHolder;

/**
 * Starts the launch sequence once per application object: message 100 on the main handler applies
 * the keep-screen-on setting and requests the server session.
 */
public class StartupManager {
    private static StartupManager instance;

    private final AppHolder app;

    private StartupManager(AppHolder app) {
        this.app = app;
    }

    /**
     * The method is synchronized so that two first callers can't both build a manager and post the
     * message twice.
     */
    public static synchronized StartupManager getInstance() {
        // If peekInstance returns a different application object, the cached manager is dropped. A
        // repeated call with the same object returns the cached manager and posts nothing.
        if (instance == null || instance.app != AppHolder.peekInstance()) {
            instance = new StartupManager(AppHolder.peekInstance());
            AppHolder.sendMessage(AppHolder.mainHandler, 100, null, 0, 0, 0);
        }
        return instance;
    }
}
