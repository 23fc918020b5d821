// Stand-in for React Native's JavaOnlyMap: a map for JS held in Java.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap m = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) m.map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = map.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public ReadableType getType(String name) {
        Object v = map.get(name);
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Number) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        // Any other value, arrays included, reads as Map here; the real JavaOnlyMap reports Array
        // for arrays and rejects unknown types.
        return ReadableType.Map;
    }

    @Override
    public String getString(String name) {
        return (String) map.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) map.get(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) map.get(name);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
