/*
 * Supplies one lazily created CacheErrorLogger that discards every logged error; getInstance is
 * synchronized so concurrent first callers share a single instance.
 */
package cache;

import com.facebook.cache.common.CacheErrorLogger;

public class NoOpLogger implements CacheErrorLogger {

    private static NoOpLogger instance;

    private NoOpLogger() {
    }

    public static synchronized NoOpLogger getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return instance = new NoOpLogger();
        }
    }

    @Override
    public void logError(CacheErrorCategory category, Class<?> clazz, String message, Throwable throwable) {

    }

}
