/*
 * Receives cache lifecycle and access events. ObservedCacheFactory calls onOpen once with the pool
 * config, then forwards put, miss and hit events to the listener.
 */
package app.cache;

import cache.CacheKey;

public interface CacheListener {

    void onStart();
    void onPut();

    void onMiss();
    void onEvicted();
    void onHit(CacheKey key);
    void onOpen(PoolConfig config);
    void onKeyAdded(CacheKey key);
    void onRemove(CacheKey key);
    void onClear();
    void onTrim();
    void onStop();

    void onFlush();

    void onBind(PoolConfig config);
}
