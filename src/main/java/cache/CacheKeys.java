/*
 * Turns a CacheKey into a string by Base64-encoding the UTF-8 bytes of its key(), either alone or
 * as a one-element list. Both public methods share computeHash and rethrow the checked encoding
 * exception as a RuntimeException.
 */
package cache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class CacheKeys {

    public static String hashKey(CacheKey cacheKey) {
        try {
            return computeHash(cacheKey);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static List hashKeyList(CacheKey cacheKey) {
        List<String> keys;
        try {
            keys = new ArrayList<>(1);
            keys.add(computeHash(cacheKey));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return keys;
    }

    private static String computeHash(CacheKey cacheKey) throws UnsupportedEncodingException {
        // Standard Base64 with padding, e.g. key "ab" gives bytes 0x61 0x62 and the result "YWI=".
        return java.util.Base64.getEncoder().encodeToString(cacheKey.key().getBytes("UTF-8"));
    }

}
