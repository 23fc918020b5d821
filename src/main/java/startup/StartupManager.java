package startup;

import app.core.AppHolder;

/**
 * Starts the launch sequence once: message 100 on the main handler applies the keep-screen-on
 * setting and requests the server session.
 */
public class StartupManager {
    private static StartupManager instance;

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
            AppHolder.sendMessage(AppHolder.mainHandler, 100, null, 0, 0, 0);
        }
        return instance;
    }
}
