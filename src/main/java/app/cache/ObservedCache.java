/*
 * Wraps another Cache and reports each put, and each get as either a hit or a miss, to a
 * CacheCallbacks object before or after delegating.
 */
package app.cache;

import resource.Resource;

public class ObservedCache implements Cache {

    private final Cache cache;
    private final CacheCallbacks callbacks;

    public ObservedCache(Cache cache, CacheCallbacks callbacks) {
        this.cache = cache;
        this.callbacks = callbacks;
    }

    @Override
    public Resource put(Object key, Resource value) {
        // The callback fires before delegating, so a put is reported even when the inner cache
        // throws.
        callbacks.onPut();
        return cache.put(key, value);
    }

    @Override
    public Resource get(Object key) {
        Resource value = cache.get(key);
        // A null result counts as a miss. Any non-null value is a hit, reported with the key that
        // was looked up.
        if (value == null)
            callbacks.onMiss();
        else
            callbacks.onHit(key);
        return value;
    }
}
