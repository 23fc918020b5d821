package cache;

/**
 * Cache events listener
 */
public interface CacheEventListener {

    /**
     * Invoked when an entry has been added
     */
    void onEntryAdded(CacheEntry entry);

    /**
     * Invoked when an entry has been removed
     */
    void onEntryRemoved(CacheEntry entry);

    /**
     * Invoked when an entry has been fetched
     */
    void onEntryHit(CacheEntry entry);

    /**
     * Invoked when an entry was missed
     */
    void onEntryMissed(CacheEntry entry);

    /**
     * Invoked when an entry has been evicted
     */
    void onEntryEvicted(CacheEntry entry);

    /**
     * Invoked when an entry has expired
     */
    void onEntryExpired(CacheEntry entry);

    /**
     * Invoked when an cache has been cleared
     */
    void onCacheCleared(CacheEntry entry);

    /**
     * Declared inside the interface but not used by any callback shown here; evicted entries
     * arrive through onEntryEvicted without a reason argument.
     */
    public static enum EvictionReason {CACHE_FULL, CONTENT_STALE, USER_FORCED, CACHE_MANAGER_TRIMMED}

}
