package cache;

import com.facebook.cache.common.CacheEvent;

/**
 * Cache events listener
 */
public interface CacheEventListener {

    /**
     * Invoked when an entry has been added
     */
    void onEntryAdded(CacheEvent entry);

    /**
     * Invoked when an entry has been removed
     */
    void onEntryRemoved(CacheEvent entry);

    /**
     * Invoked when an entry has been fetched
     */
    void onEntryHit(CacheEvent entry);

    /**
     * Invoked when an entry was missed
     */
    void onEntryMissed(CacheEvent entry);

    /**
     * Invoked when an entry has been evicted
     */
    void onEntryEvicted(CacheEvent entry);

    /**
     * Invoked when an entry has expired
     */
    void onEntryExpired(CacheEvent entry);

    /**
     * Invoked when an cache has been cleared
     */
    void onCacheCleared(CacheEvent entry);

    /**
     * Declared inside the interface but not used by any callback shown here; evicted entries
     * arrive through onEntryEvicted without a reason argument.
     */
    public static enum EvictionReason {CACHE_FULL, CONTENT_STALE, USER_FORCED, CACHE_MANAGER_TRIMMED}

}
