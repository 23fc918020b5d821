// Stand-in for the Tappx SDK's error callback (not served).
package com.tappx.ads;

public interface ErrorListener<T> {
    void onError(T error);
}
