/*
 * Retrofit callback that routes one request's outcome back to its RestManager. Transport failures
 * run handleFailure synchronously on the thread that delivered onFailure. Each response is handed
 * to a new thread named CALLBACK_RESPONSE, where handleResponse picks a manager hook by status
 * code. The PendingRequest captured at construction is passed to every hook, so its request code,
 * tag and listener travel with the call.
 */
package rest;

import com.torravio.f24.ui.app.AppConstants;

import app.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RestCallback implements Callback {

    private RestManager manager;
    PendingRequest request;

    RestCallback(RestManager manager, PendingRequest pendingRequest) {
        this.manager = manager;
        this.request = pendingRequest;
    }

    public void handleFailure(Call call, Throwable t, PendingRequest request) {
        AppUtils.logDebug("RestService ERROR_UNEXPTECTED " + AppConstants.ApiConfig.getEndpointName(request.requestCode));
        manager.onRequestFailure(request, request.listener, t);
    }

    public void handleResponse(Call call, Response response, PendingRequest request) {
        int status = response.code();
        ResponseListener l = request.listener;
        // Ranges are checked in order, so 401 and 403 get their own hooks before the generic
        // 400–499 branch. For example, 404 reaches onClientError, 503 reaches onServerError, and a
        // status such as 304 falls through to onRequestFailure.
        if (status >= 200 && status < 300) {
            // SUCCESS
            manager.onSuccess(request, l, status, response);
        } else if (status == 401) {
            // Unauthorized
            manager.onUnauthorized(request, l, response);
        } else if (status == 403) {
            // FORBIDDEN
            manager.onForbidden(request, l, response);
        } else if (status >= 400 && status < 500) {
            // Client error
            manager.onClientError(request, l, status, response);
        } else if (status >= 500 && status < 600) {
            // Server errors
            manager.onServerError(request, l, status, response);
        } else {
            manager.onRequestFailure(request, l, new RuntimeException("Unexpected response " + response));
        }
    }


    @Override
    public void onFailure(final Call call, final Throwable t) {
        Runnable onFailureTask = new Runnable() {
            @Override
            public void run() {
                handleFailure(call, t, request);
            }
        };
        // run() is called directly, without a new thread, so failure handling stays on the
        // caller's thread.
        onFailureTask.run();
    }


    @Override
    public void onResponse(final Call call, final Response response) {
        AppUtils.logDebug("###### CALLBACK RESPoNSE" + AppUtils.getCurrentThreadId().toString());
        Runnable onResponseTask = new Runnable() {
            @Override
            public void run() {
                handleResponse(call, response, request);
            }
        };
        // A new thread is started for every response, so response hooks run off Retrofit's
        // callback thread and two responses may be handled concurrently.
        Thread th = new Thread(onResponseTask, "CALLBACK_RESPONSE");
        th.start();
    }

}
