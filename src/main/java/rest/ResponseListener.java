/*
 * Receives either the converted response body or an HTTP status and message for one
 * PendingRequest.
 */
package rest;

public interface ResponseListener {
    void onSuccess(PendingRequest request, Object response);

    void onError(PendingRequest request, int statusCode, String message);
}
