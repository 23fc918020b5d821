/*
 * Lets an OkHttp client share cookies with the WebView CookieManager, keyed by host name, through
 * one eagerly created instance.
 */
package pixel;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieJar implements CookieJar {

    private static WebViewCookieJar INSTANCE = new WebViewCookieJar();
    private CookieManager cookieManager = null;

    private WebViewCookieJar() {
    }

    /**
     * Any lookup failure is swallowed and the field stays null, so lookup is retried on the next
     * call; meanwhile loads return no cookies and saves do nothing.
     */
    private CookieManager getCookieManager() {
        if (cookieManager == null) {
            try {
                cookieManager = CookieManager.getInstance();
            } catch (Throwable e) {
            }
        }

        return cookieManager;
    }

    public static WebViewCookieJar getInstance() {
        return INSTANCE;
    }

    @Override
    public List loadForRequest(HttpUrl url) {
        String urlString = url.host();
        CookieManager cookieManager = getCookieManager();
        String cookies = cookieManager != null ? cookieManager.getCookie(urlString) : null;
        if (null != cookies && !cookies.isEmpty()) {
            // Each semicolon-separated piece is parsed against the request URL; pieces
            // Cookie.parse rejects are left out.
            String[] cookieHeaders = cookies.split(";");
            List<Cookie> cookieList = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookieList.add(cookie);
                }
            }
            return cookieList;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List cookieList) {
        // Cookies are stored in full toString form under the host alone, so the URL's path and
        // scheme are not part of the key.
        String urlString = url.host(); // resolve domain
        CookieManager cookieManager = getCookieManager();
        if (cookieManager != null) {
            for (Cookie cookie : (List<Cookie>) cookieList) {
                cookieManager.setCookie(urlString, cookie.toString());
            }
        }
    }
}
