/*
 * Callback for requests: onResult receives a BidResponse, and onError receives a message string.
 */
package app.requests;

import app.requests.bidding.BidResponse;

public interface ResultListener {

    void onResult(BidResponse response);

    void onError(String message);

}
