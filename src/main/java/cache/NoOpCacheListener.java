/*
 * Provides one shared CacheEventListener whose every callback does nothing, so code that requires
 * a listener can be handed one that ignores all cache events. The instance is created lazily on
 * the first getInstance call and reused afterwards.
 */
package cache;

import com.facebook.cache.common.CacheEvent;

/**
 * No-op {@link CacheEventListener}
 */
public class NoOpCacheListener implements CacheEventListener {

    private static NoOpCacheListener instance;

    private NoOpCacheListener() {
    }

    /**
     * Synchronized so that concurrent first callers cannot each create their own instance; every
     * later call returns the same object.
     */
    public static synchronized NoOpCacheListener getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return instance = new NoOpCacheListener();
        }
    }

    @Override
    public void onEntryAdded(CacheEvent entry) {
    }

    @Override
    public void onEntryRemoved(CacheEvent entry) {
    }

    @Override
    public void onEntryHit(CacheEvent entry) {
    }

    @Override
    public void onEntryMissed(CacheEvent entry) {
    }

    @Override
    public void onEntryEvicted(CacheEvent entry) {
    }

    @Override
    public void onEntryExpired(CacheEvent entry) {
    }

    @Override
    public void onCacheCleared(CacheEvent entry) {
    }


}
