/*
 * Adds clear to OkHttp's CookieJar, so all of a jar's cookies can be dropped at once.
 */
package com.torravio.f24.TorravioLibs.net.cookies;

import okhttp3.CookieJar;

/**
 * A cookie jar that can be emptied.
 */
public interface ClearableCookieJar extends CookieJar {
    void clear();
}
