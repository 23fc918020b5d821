/*
 * Lazily created singleton CacheListener whose thirteen handlers all have empty bodies. It suits
 * callers that need a listener object when no event should cause any effect.
 */
package app.cache;

import cache.CacheKey;

public class NoOpCacheListener implements CacheListener {

    private static NoOpCacheListener instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance. Every later call
     * returns that same object.
     */
    public static synchronized NoOpCacheListener getInstance() {
        if (instance == null) {
            instance = new NoOpCacheListener();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the shared instance.
     */
    private NoOpCacheListener() {
    }

    @Override
    public void onPut() {

    }

    @Override
    public void onKeyAdded(CacheKey key) {

    }

    @Override
    public void onMiss() {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onHit(CacheKey key) {

    }

    @Override
    public void onRemove(CacheKey key) {

    }

    @Override
    public void onTrim() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onFlush() {

    }

    @Override
    public void onBind(PoolConfig config) {

    }

    @Override
    public void onEvicted() {

    }

    @Override
    public void onOpen(PoolConfig config) {

    }

}
