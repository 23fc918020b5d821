package app.cache;

import cache.CacheKey;
import common.Preconditions;
import logging.Logger2;
import reference.CloseableReference;
import resource.Resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Synchronized map from cache keys to cloned references.
 */
public class ReferenceCache {

    private static final Class<?> logTag = ReferenceCache.class;
    private Map<CacheKey,CloseableReference> entries = new HashMap<>();

    private ReferenceCache() {
    }

    public static ReferenceCache create() {
        return new ReferenceCache();
    }

    /**
     * Synchronized so the size is read under the same lock that guards writes to the map.
     */
    private synchronized void logCount() {
        Logger2.debug(logTag, "Count = %d", entries.size());
    }


    /**
     * Returns a clone of the reference stored for the key, or null if there is none
     * or the stored one was already closed.
     *
     * @param key key to look up
     */
    public synchronized CloseableReference get(final CacheKey key) {
        Preconditions.checkNotNull(key);
        CloseableReference result = entries.get(key);
        if (result != null) {
            // Holds the reference's monitor so the validity check and the clone are not
            // interleaved with other code that locks the same reference.
            synchronized (result) {
                if (CloseableReference.isValid(result)) {
                    return CloseableReference.clone(result);
                }
                // Reference isn't valid
                entries.remove(key);
                Logger2.warn(
                        logTag,
                        "Found closed reference %d for key %s (%d)",
                        System.identityHashCode(result),
                        key.key(),
                        System.identityHashCode(key));
                result = null;
            }
        }
        return result;
    }

    /**
     * Stores a clone of the given reference under the key and closes the reference
     * previously stored there.
     *
     * @param key key for the pair
     * @param valueRef reference to the value for the pair
     */
    public synchronized void put(
            final CacheKey key,
            final CloseableReference valueRef) {
        Preconditions.checkNotNull(key);
        Preconditions.checkArgument(CloseableReference.isValid(valueRef));
        // The map stores its own clone, so the caller keeps ownership of valueRef and still has to
        // close it.
        final CloseableReference oldRef = entries.put(key, CloseableReference.clone(valueRef));
        // This closes the map's hold on the replaced value. oldRef is null when the key was not
        // yet present.
        CloseableReference.closeSafely(oldRef);
        logCount();
    }


    public boolean remove(final CacheKey key) {
        Preconditions.checkNotNull(key);
        CloseableReference oldRef;
        // Only the map removal is locked. Release and close run outside the lock.
        synchronized (this) {
            oldRef = entries.remove(key);
        }
        if (oldRef == null) {
            return false;
        }
        // close runs even if release throws, so the removed reference is always closed.
        try {
            return oldRef.release();
        } finally {
            oldRef.close();
        }
    }

    /**
     * Removes the given cache entry from the cache only if the value paired with this key is the
     * exactly same as the value passed in as a parameter.
     */
    public synchronized boolean removeIfSame(final CacheKey key, CloseableReference valueRef) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(valueRef);
        Preconditions.checkArgument(CloseableReference.isValid(valueRef));

        CloseableReference oldRef = entries.get(key);
        if (oldRef == null) {
            return false;
        }
        final Resource oldValue = oldRef.get();
        final Resource newValue = valueRef.get();
        // Entries match only when both resources report the same identity. A missing value on
        // either side counts as a mismatch and leaves the entry, and its reference, in the map.
        if (oldValue == null || newValue == null || oldValue.getIdentity() != newValue.getIdentity()) {
            // Remove failed
            return false;
        }
        entries.remove(key);
        // Only the map's own clone is closed; valueRef stays open for the caller, who owns it.
        CloseableReference.closeSafely(oldRef);
        logCount();
        return true;
    }
}
