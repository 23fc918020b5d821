/*
 * Contract for a store that keeps resources under keys and looks them up by key.
 */
package app.cache;

import resource.Resource;

public interface Cache {
    Resource put(Object key, Resource value);
    Resource get(Object key);
}
