package cache;

/**
 * Represents a caching key for cache entries
 */
public interface CacheKey {

    /**
     * Raw identifying string; CacheKeys.hashKey Base64-encodes its UTF-8 bytes.
     */
    public String key();

}
