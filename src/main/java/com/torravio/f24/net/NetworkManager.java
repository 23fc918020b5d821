/*
 * Each request's URL is built from a fixed base and a path, then run asynchronously on one shared
 * OkHttp client. The reply's status and body are written into a NetworkCall, and the listener's
 * callback is posted to the main looper through one shared handler. Image loads take the same
 * route with an inner listener of their own. That listener decodes the bytes, and the view's tag
 * ensures that only the image last asked for lands on it.
 */
package com.torravio.f24.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.libs.utils.Utils;
import com.torravio.f24.ui.app.AppConstants;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The view-controller app's requests to the football server (the API host, path v1/). They run on
 * OkHttp's threads and each listener hears back on the main thread, onFailure for any reply other
 * than 2xx or none. Every request carries the device id, by which the server knows the user.
 */
public class NetworkManager {
	/**
	 * Built once when the class loads, so every path below is relative to the API host as it stood
	 * at that moment.
	 */
	private static final String BASE_URL = "https://" + AppConstants.ApiConfig.apiHost + "/v1/";
	/**
	 * One client for all requests, so they share its connection pool and its dispatcher threads.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Bound to the main looper, so listeners run on the UI thread whichever OkHttp worker thread
	 * received the reply.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void doInit(NetworkCall.Listener listener) {
		call("init", listener);
	}

	public static void doGetToday(NetworkCall.Listener listener) {
		call("today", listener);
	}

	/** The matches changed since the given update counter. */
	public static void doGetUpdate(long lastUpdate, NetworkCall.Listener listener) {
		// The counter goes straight into the path, e.g. lastUpdate 42 gives "update/42".
		call("update/" + lastUpdate, listener);
	}

	public static void doGetMatches(ArrayList<String> matchesId, NetworkCall.Listener listener) {
		// The ids are joined with commas, e.g. ["7", "9"] gives "matches?ids=7,9".
		call("matches?ids=" + Utils.joinStrings(matchesId, ","), listener);
	}

	public static void doGetMatchDetails(String matchId, NetworkCall.Listener listener) {
		call("match/" + matchId, listener);
	}

	public static void setPushType(int flagsMask, NetworkCall.Listener listener) {
		call("push/type?flags=" + flagsMask, listener);
	}

	public static void registerForPush(String token, NetworkCall.Listener listener) {
		// Uri.encode escapes reserved characters, so a token containing '/', '+' or '=' stays one
		// query value.
		call("push/register?token=" + Uri.encode(token), listener);
	}

	public static void unregisterForPush(NetworkCall.Listener listener) {
		call("push/unregister", listener);
	}

	public static void registerPushForMatch(String matchId, int flagsMask, NetworkCall.Listener listener) {
		call("push/match/" + matchId + "?flags=" + flagsMask, listener);
	}

	public static void unregisterPushForMatch(String matchId, NetworkCall.Listener listener) {
		call("push/match/" + matchId + "/remove", listener);
	}

	public static void doGetCountryFlag(String countryId, int size, ImageView view) {
		// Placeholder 0 means the view keeps whatever it already shows until the flag decodes.
		loadImage(BASE_URL + "flag/country/" + countryId + "/" + size, view, 0);
	}

	/** The placeholder shows until the flag arrives, and stays when there is none. */
	public static void doGetTeamFlag(String teamId, int size, ImageView view, int placeholderRes) {
		loadImage(BASE_URL + "flag/team/" + teamId + "/" + size, view, placeholderRes);
	}

	public static void doGetBannerImage(String url, ImageView view, int placeholderRes) {
		loadImage(url, view, placeholderRes);
	}

	public static void doGenericCall(String url, NetworkCall.Listener listener) {
		// The URL is used exactly as given, without the BASE_URL prefix.
		run(new NetworkCall(url), listener);
	}

	private static void call(String path, NetworkCall.Listener listener) {
		run(new NetworkCall(BASE_URL + path), listener);
	}

	private static void run(final NetworkCall call, final NetworkCall.Listener listener) {
		// Every request gets this header, including image loads and generic calls.
		Request request = new Request.Builder().url(call.url).header("F24-Device", Utils.getUniqueID()).build();
		// enqueue returns at once; the Callback runs later on an OkHttp thread.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				// No reply at all, e.g. a connection error: responseCode and responseData are left
				// as they were.
				deliver(call, listener, false);
			}

			@Override
			public void onResponse(Call c, Response response) throws IOException {
				// try-with-resources closes the body once it has been read, which hands the
				// connection back to the client.
				try (ResponseBody body = response.body()) {
					call.responseCode = response.code();
					call.responseData.write(body.bytes());
				}
				// isSuccessful is true only for codes 200–299, so a 404 still fills responseData
				// but reaches onFailure.
				deliver(call, listener, response.isSuccessful());
			}
		});
	}

	private static void deliver(final NetworkCall call, final NetworkCall.Listener listener, final boolean success) {
		// With no listener the request still runs; only its outcome is dropped.
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.onSuccess(call);
				} else {
					listener.onFailure(call);
				}
			}
		});
	}

	/** A recycled view takes only the image last asked for it. */
	private static void loadImage(final String url, final ImageView view, int placeholderRes) {
		// The tag is set before the request, so asking again for the same view overwrites it and
		// the earlier reply no longer matches.
		view.setTag(url);
		if (placeholderRes != 0) {
			// With 0 the view keeps its current image while the request runs.
			view.setImageResource(placeholderRes);
		}
		run(new NetworkCall(url), new NetworkCall.Listener() {
			@Override
			public void onSuccess(NetworkCall call) {
				// decodeByteArray returns null for bytes that are not a decodable image, e.g. an
				// error page; the view is then left unchanged.
				Bitmap image = BitmapFactory.decodeByteArray(call.getResponseData().toByteArray(), 0, call.getResponseData().length());
				// If the view was reused for another row, its tag now holds the other URL and this
				// late reply is ignored.
				if (image != null && url.equals(view.getTag())) {
					view.setImageBitmap(image);
				}
			}

			@Override
			public void onFailure(NetworkCall call) {
			}
		});
	}
}
