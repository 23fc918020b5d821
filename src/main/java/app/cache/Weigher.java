/*
 * Contract for computing an integer weight for a given cache key.
 */
package app.cache;

public interface Weigher {

    int weigh(Object key);
}
