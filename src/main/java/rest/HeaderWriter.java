/*
 * Works as an OkHttp interceptor: it rebuilds each request with every header in the store's map
 * and then passes the rebuilt request down the chain.
 */
package rest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts every header the store holds on each outgoing request.
 */
public class HeaderWriter implements Interceptor {
    private final HeadersStore store;

    HeaderWriter(HeadersStore store) {
        this.store = store;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        HashMap headers = store.getHeaders();
        // The copy holds the map's monitor, so code that changes the map while locking the same
        // object can't run in the middle of the loop.
        synchronized (headers) {
            for (Object o : headers.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Builder.header replaces any header of the same name already on the request. Keys
                // and values must be Strings, or the cast throws.
                builder.header((String) e.getKey(), (String) e.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
