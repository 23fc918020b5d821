/*
 * Wraps a String as a CacheKey whose equality, hash code and string form all come from that
 * string, so two instances holding equal text act as the same key.
 */
package cache;

import com.facebook.common.internal.Preconditions;

/**
 * Simple String key implementation of {@link CacheKey}
 */
public class StringCacheKey implements CacheKey {

    final String key;

    public StringCacheKey(String key) {
        // A null key is rejected here at construction, so key(), equals and hashCode never see
        // null.
        this.key = (String) Preconditions.checkNotNull(key);
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (obj instanceof StringCacheKey) {
            StringCacheKey o = (StringCacheKey) obj;
            return key.equals(o.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

}
