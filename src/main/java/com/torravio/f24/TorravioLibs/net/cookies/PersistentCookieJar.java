/*
 * Works as an OkHttp cookie jar with two layers: a SetCookieCache in memory that answers requests,
 * and a SharedPrefsCookiePersistor that holds only persistent cookies. The constructor seeds
 * memory from disk, responses add to both layers, and each lookup drops expired cookies from both.
 */
package com.torravio.f24.TorravioLibs.net.cookies;

import com.torravio.f24.TorravioLibs.net.cookies.cache.SetCookieCache;
import com.torravio.f24.TorravioLibs.net.cookies.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the server sets in memory and, when they outlive the session, on disk; sends
 * back the unexpired ones that match each request.
 */
public class PersistentCookieJar implements ClearableCookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        // Cookies stored by earlier runs are in memory before the first request is made.
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        for (Cookie cookie : cookies) {
            // Session cookies live only in memory, so they are gone when the process ends.
            if (cookie.persistent()) {
                persistor.save(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // An expired cookie is removed from memory through the iterator and from disk, so it
            // is never sent and does not come back on the next start.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                it.remove();
                persistor.remove(cookie);
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
