/*
 * Request type adding nothing to the listener and scheduler it inherits from BaseRequest.
 */
package app.requests;

public final class DetailRequest extends BaseRequest {
}
