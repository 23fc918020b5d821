/*
 * Holds entries in an untyped HashMap; construction calls EmptyList.ensureInitialized before
 * creating the empty map.
 */
package app.requests;

import app.collections.EmptyList;

import java.util.HashMap;

public final class RequestCache {

   public HashMap entries;

    public RequestCache() {
        EmptyList.ensureInitialized();
        entries = new HashMap<>();
    }
}
