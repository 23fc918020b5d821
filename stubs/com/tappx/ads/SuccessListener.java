// Stand-in for the Tappx SDK's success callback (not served).
package com.tappx.ads;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
