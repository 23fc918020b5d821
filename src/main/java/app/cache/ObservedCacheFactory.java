/*
 * Turns a pool config into an ObservedCache, with the config itself serving as the wrapped Cache.
 * Put, miss and hit events are relayed to a CacheListener through an anonymous CacheCallbacks.
 */
package app.cache;

import cache.CacheKey;

public abstract class ObservedCacheFactory {

    public static ObservedCache observe(PoolConfig poolConfig, final CacheListener listener) {
        // Fires once for each observe call, before any cache event can reach the listener.
        listener.onOpen(poolConfig);
        CacheCallbacks callbacks = new CacheCallbacks() {
            @Override
            public void onPut() {
                listener.onPut();
            }

            @Override
            public void onMiss() {
                listener.onMiss();
            }

            @Override
            public void onHit(Object key) {
                // Hits need CacheKey keys, because this cast throws ClassCastException for any
                // other key type.
                listener.onHit((CacheKey) key);
            }
        };
        return new ObservedCache(poolConfig, callbacks);
    }
}
