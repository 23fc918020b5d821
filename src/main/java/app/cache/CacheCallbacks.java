/*
 * Hooks fired on a cache put, on a lookup miss, and on a lookup hit together with its key.
 */
package app.cache;

public interface CacheCallbacks {

    void onPut();
    void onMiss();
    void onHit(Object key);
}
