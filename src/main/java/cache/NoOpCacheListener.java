package cache;

/**
 * No-op {@link CacheEventListener}
 */
public class NoOpCacheListener implements CacheEventListener {

    private static NoOpCacheListener instance;

    private NoOpCacheListener() {
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized NoOpCacheListener getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return instance = new NoOpCacheListener();
        }
    }

    /**
     * All callbacks ignore their entry, so this can stand in wherever a listener is required but
     * events are not wanted.
     */
    @Override
    public void onEntryAdded(CacheEntry entry) {
    }

    @Override
    public void onEntryRemoved(CacheEntry entry) {
    }

    @Override
    public void onEntryHit(CacheEntry entry) {
    }

    @Override
    public void onEntryMissed(CacheEntry entry) {
    }

    @Override
    public void onEntryEvicted(CacheEntry entry) {
    }

    @Override
    public void onEntryExpired(CacheEntry entry) {
    }

    @Override
    public void onCacheCleared(CacheEntry entry) {
    }


}
