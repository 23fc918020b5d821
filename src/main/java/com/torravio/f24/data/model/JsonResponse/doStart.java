/*
 * Pairs a public long time value with a StartResponse result.
 */
package com.torravio.f24.data.model.JsonResponse;

public class doStart {

    public long time;
    public StartResponse result;
}
