/*
 * Holds the state of one request: the URL set at creation, and the reply code and body, which
 * NetworkManager fills in before any listener hears of the call.
 */
package com.torravio.f24.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One request to the server and, once it has run, its reply: the HTTP code (0 when no reply came)
 * and the body.
 */
public class NetworkCall {

	public interface Listener {
		void onSuccess(NetworkCall call);

		void onFailure(NetworkCall call);
	}

	/** The reply body. */
	public static class ResponseData extends ByteArrayOutputStream {
		/**
		 * The number of body bytes written so far.
		 */
		public int length() {
			return size();
		}
	}

	final String url;
	int responseCode;
	final ResponseData responseData = new ResponseData();

	NetworkCall(String url) {
		this.url = url;
	}

	public String getResponseString() {
		// Decodes the body as UTF-8; an empty body gives an empty string.
		return new String(responseData.toByteArray(), StandardCharsets.UTF_8);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public ResponseData getResponseData() {
		return responseData;
	}
}
