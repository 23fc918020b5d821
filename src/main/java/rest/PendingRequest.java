/*
 * Mutable holder tying a request code and an optional tag to the listener that receives that
 * request's outcome.
 */
package rest;

public class PendingRequest {

    public int requestCode;
    public String tag;
    public ResponseListener listener;

    public PendingRequest(int requestCode, String tag, ResponseListener listener) {
        this.requestCode = requestCode;
        this.tag = tag;
        this.listener = listener;
    }

}
