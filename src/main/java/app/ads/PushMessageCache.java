package app.ads;

import java.util.HashMap;

/**
 * Process-wide cache of PushMessage objects keyed by Integer id. Every accessor is synchronized on
 * the one instance, so all calls are serialized.
 */
public class PushMessageCache {

    private static PushMessageCache m_oInstance = null;

    protected volatile HashMap entries;


    private PushMessageCache() {
        entries = new HashMap();
    }

    /**
     * Get singleton instance
     *
     * @return the cache
     */
    public static synchronized PushMessageCache getInstance() {
        if (m_oInstance == null) {
            m_oInstance = new PushMessageCache();
        }
        return m_oInstance;
    }


    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Return the entry stored under the specified ID.
     *
     * @param entryId object representing the Entry ID
     * @return the stored entry, or null
     */
    public synchronized PushMessage get(Integer entryId) {
        // Returns null both for an id never stored and for an id stored with a null value.
        return (PushMessage) entries.get(entryId);
    }


    /**
     * Store object in the cache
     *
     * @param entryId id of the Entry
     * @param object the Entry object
     */
    public synchronized void put(Integer entryId, PushMessage object) {
        // Storing under an existing id replaces the earlier entry.
        entries.put(entryId, object);
    }


}
