/*
 * Keeps cookies in insertion order, keyed so that a cookie with the same scheme, domain, path and
 * name overwrites the earlier one.
 */
package com.torravio.f24.TorravioLibs.net.cookies.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.Cookie;

/**
 * The cookies in memory, one per name, domain and path: a newer cookie replaces the older one.
 */
public class SetCookieCache {
    private final LinkedHashMap<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    public void clear() {
        cookies.clear();
    }
}
