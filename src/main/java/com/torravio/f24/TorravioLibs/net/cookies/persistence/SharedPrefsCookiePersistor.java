/*
 * Persists cookies to a private SharedPreferences file, one string entry per cookie under
 * SetCookieCache.key. loadAll rebuilds each cookie by parsing the stored text against a URL made
 * from its key.
 */
package com.torravio.f24.TorravioLibs.net.cookies.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.torravio.f24.TorravioLibs.net.cookies.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores persistent cookies in the preferences "CookiePersistence", each under its cache key as
 * its Set-Cookie text.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            // The part of the key before the bar holds the scheme, domain and path, which gives
            // Cookie.parse a URL the cookie belongs to.
            HttpUrl url = HttpUrl.parse(key.substring(0, key.indexOf('|')));
            Cookie cookie = url == null ? null : Cookie.parse(url, prefs.getString(key, ""));
            // Entries whose URL or text fails to parse are skipped but left in the preferences.
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void save(Cookie cookie) {
        // apply writes in the background. Because the key equals the cache key, a newer cookie
        // with the same name, domain and path overwrites the stored one.
        prefs.edit().putString(SetCookieCache.key(cookie), cookie.toString()).apply();
    }

    public void remove(Cookie cookie) {
        prefs.edit().remove(SetCookieCache.key(cookie)).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
