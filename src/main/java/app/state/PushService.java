package app.state;

import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.R;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.AdvertisingResponse;
import com.torravio.f24.data.model.JsonResponse.doStart;
import com.torravio.f24.data.model.Session;
import com.torravio.f24.ui.app.AppConstants;

import app.core.AppHolder;
import app.list.section.MessageFactory;
import app.util.AppUtils;

import app.messaging.Message2;
import app.messaging.MessageStatus;

import rest.PendingRequest;
import rest.ResponseListener;
import rest.RestManager;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Credentials;

import retrofit2.Response;

/**
 * Api service.
 */
public class PushService extends RestManager {

    private static PushService m_oInstance = null;
    /**
     * Set only in configureClient. requestStart sends null if configureClient has not run yet.
     */
    private static String platform;

    Integer retryCount = 0;


    /**
     * Get singleton instance
     *
     * @return the api service
     */
    public static synchronized PushService getInstance() {
        if (m_oInstance == null) {
            m_oInstance = new PushService();
        }
        return m_oInstance;
    }

    /**
     * Send a request to API to get Match predictions
     *
     * @param listener   the request callback listener
     * @param matchId    Match ID
     */
    public void requestMatchPredictions(ResponseListener listener, int matchId) {
        // The same id string goes into params and is also passed as a trailing argument. The other
        // request methods follow this pattern.
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        executeJoined(12, params, listener, Integer.toString(matchId));
    }

    /**
     * Send a request to API to add a Match prediction
     *
     * @param listener    the request callback listener
     * @param matchId     Match ID
     * @param vote        the prediction
     * @param requestCode request code
     */
    public void requestAddPrediction(ResponseListener listener, int matchId, String vote, int requestCode) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        params.add(vote);
        executeJoined(requestCode, params, listener, Integer.toString(matchId), vote);
    }

    /**
     * Send a request to API to get Match update
     *
     * @param listener   the request callback listener
     * @param matchId    Match ID
     */
    public void requestMatchUpdate(ResponseListener listener, int matchId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        executeJoined(8, params, listener, Integer.toString(matchId));
    }

    /**
     * Send a request to API to get Matches for a day
     *
     * @param listener the request callback listener
     * @param day      the day
     */
    public void requestMatchesForDay(ResponseListener listener, String day) {
        ArrayList params = new ArrayList<>();
        params.add(day);
        executeJoined(5, params, listener, day);
    }

    /**
     * Send a request to API to get Matches odds
     *
     * @param listener     the request callback listener
     * @param publisherIds Publisher IDs
     */
    public void requestMatchesOdds(ResponseListener listener, String publisherIds) {
        enqueueWithArgs(7, listener, publisherIds);
    }

    /**
     * Send a request to API to get today's Matches
     *
     * @param listener the request callback listener
     */
    public void requestMatchesToday(ResponseListener listener) {
        enqueue(4, listener);
    }

    /**
     * Send a request to API to get Matches updated since a time
     *
     * @param listener   the request callback listener
     * @param since      the time
     */
    public void requestMatchesUpdate(ResponseListener listener, String since) {
        enqueueWithArgs(6, listener, since);
    }

    /**
     * Send a request to API to register the push token
     *
     * @param token push token
     */
    public void registerPushToken(String token) {
        // The loading notice is posted before the request is enqueued, so it always precedes the
        // outcome message.
        AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_API_LOADING,
                MessageFactory.emptyResult(24, DATA_TYPES.MATCH_ALL));

        // With a null listener, the outcome goes to case 24 in onSuccess or to handleFailure.
        executeJoined(24, new ArrayList<>(), null, token);
    }

    /**
     * Send a request to API to unregister the push token
     */
    public void unregisterPushToken() {
        AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_API_LOADING,
                MessageFactory.emptyResult(24, DATA_TYPES.MATCH_ALL));

        executeJoined(25, new ArrayList<>(), null);
    }

    /**
     * Send first start request to API
     */
    public void requestStart() {
        // With a null listener, success is handled by onStartResponse through case 1, and failure
        // by onStartError or onStartErrorMessage.
        enqueueWithArgs(1, null, platform);
    }

    /**
     * Store session data and start account.
     */
    void onStartResponse(doStart response) {
        AppUtils.logDebug("*************************** START_RET ");

        // The stored protocol is read before the response is applied, so a change can be detected
        // below.
        boolean prodUrl = AppUtils.getBooleanPref("AppConnectionProtocol", false);

        // Set default credential headers
        persistHeader("Authorization", Credentials.basic(response.result.user.identity.token, ""));

        // These setters run before the lines below read session and applicationInfo back from
        // AppServices.
        AppServices.getInstance().setSession(response.result.session);
        AppServices.getInstance().setUser(response.result.user);
        AppServices.getInstance().setApplicationInfo(response.result.application);
        AppServices.getInstance().getNotificationsManager().loadSubscriptions(response.result);

        // Set the Session token header, if available
        Session session = AppServices.getInstance().getSession();
        if (session != null) {
            String sessionToken = session.getToken();
            if (sessionToken != null) {
                // Add authentication token to the default headers
                persistHeader("F24-Session-Auth", sessionToken);
            }
        }

        // Switch to new connection protocol.
        boolean isNewProtocol = AppServices.getInstance().applicationInfo.isSslProtocol();
        // The client is rebuilt only when the server's choice differs from the stored preference.
        // The preference is saved first, so later applyStoredProtocol calls see it. Unlike
        // applyStoredProtocol, this ignores AppConstants.useProductionApi.
        if (isNewProtocol != prodUrl) {
            AppUtils.putBooleanPref("AppConnectionProtocol", isNewProtocol);
            // Re-configure the client.
            configureClient(AppServices.getInstance().applicationInfo.isSslProtocol());
        }

        // Signals a finished start with 0, 0, 0. The failure paths below send -1 and the status
        // code instead.
        AppHolder.sendMessage(AppHolder.mainHandler, 101, null, 0, 0, 0);

        AppServices.getInstance().getNotificationsManager().refreshToken();

        // The campaign is requested only after a successful start, using the ad id from the start
        // response.
        requestCampaign(response.result.application.getAdId());

        // Track startup event.
        AppHolder.peekInstance().logScreen("start");
    }

    /**
     * Signal start request failure.
     */
    void onStartError(int code) {
        AppUtils.logDebug("*************************** START_RET ERROR ");
        AppHolder.sendMessage(AppHolder.mainHandler, 101, null, -1, code, 0);

        // Cookies are cleared on every start failure.
        clearCookies();
    }

    /**
     * Signal start request failure.
     */
    void onStartErrorMessage(int code, String error) {
        AppUtils.logDebug("*************************** START_RET ERROR: " + error);
        // Unlike onStartError, this passes the error text as the message object and 100 as the
        // last argument.
        AppHolder.sendMessage(AppHolder.mainHandler, 101, error, -1, code, 100);

        clearCookies();
    }

    /**
     * Send a request to API to get Team matches
     *
     * @param listener the request callback listener
     * @param teamId   Team ID
     */
    public void requestTeamMatches(ResponseListener listener, int teamId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(teamId));
        executeJoined(22, params, listener, Integer.toString(teamId));
    }

    /**
     * Send a request to API to set Team notifications
     *
     * @param listener the request callback listener
     * @param teamId   Team ID
     * @param mask     the notification mask
     */
    public void requestTeamNotification(ResponseListener listener, int teamId, String mask) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(teamId));
        params.add(mask);
        executeJoined(23, params, listener, Integer.toString(teamId), mask);
    }

    /**
     * Send a request to API for getting the list of Teams.
     *
     * @param listener     the request callback listener
     */
    public void requestTeams(ResponseListener listener) {
        enqueue(21, listener);
    }

    /**
     * Track the given url in API.
     *
     * @param url url without scheme
     */
    public void trackUrl(String url) {
        AppUtils.logDebug("F24RestManager track url: " + url);
        enqueueWithArgs(3, null, "http://" + url);
    }

    /**
     * Configures the client from the stored protocol preference.
     */
    public void applyStoredProtocol() {

        // SSL is used only when the stored preference and AppConstants.useProductionApi are both
        // true. Every other case configures plain HTTP.
        boolean prodUrl = AppUtils.getBooleanPref("AppConnectionProtocol", false);
        if (prodUrl) {
            if (!AppConstants.useProductionApi) {
                configureClient(false);

            } else {
                configureClient(true);
            }

        } else {
            configureClient(false);
        }
    }

    /**
     * Sets the base url, user agent and static headers.
     */
    public void configureClient(boolean useSSL) {

        // Base URL for the selected protocol
        if (useSSL) {
            // A "/" is appended here. A base URL constant that already ends in "/" would give
            // "//".
            super.init(AppConstants.ApiConfig.apiBaseUrlHttps + "/");
        } else {
            super.init(AppConstants.ApiConfig.apiBaseUrlHttp + "/");
        }

        // Device platform
        platform = "android";

        // Custom application user-agent
        applyUserAgent("ScoreApp $VN/$VC ($DEVICE; OS $OS; $Wx$H@$DPI; $LANG)");

        // Static headers
        setHeader("F24-App-Id", "1");
        setHeader("F24-App-Version", AppHolder.packageInfo.versionName);
        setHeader("F24-Device-Platform", "android");
        // Three-letter code, e.g. "eng" rather than "en". getISO3Language throws
        // MissingResourceException for a locale without one.
        setHeader("F24-Device-Language", Locale.getDefault().getISO3Language());
    }

    /**
     * Handler for forbidden responses.
     */
    @Override
    public void onForbidden(PendingRequest request, ResponseListener listener, Response response) {
        AppUtils.logDebug("*************************** F24RestManager FORBIDDEN ");

        // A 403 takes the same path as any other HTTP error, with code 403.
        onHttpError(request, listener, 403, response);
    }

    /**
     * Default Handler for errors with no response body.
     */
    @Override
    public void onHttpError(PendingRequest request, ResponseListener listener, int httpCode, Response response) {
        AppUtils.logDebug("*************************** F24RestManager ERROR " + request + ": " + httpCode);

        // Notify responseListener if found.
        if (listener != null) {
            listener.onError(request, httpCode, null);

            // Application-defined handler for HTTP error.
        } else {
            // Last failed request.
            handleFailure(request, httpCode, null);
        }
    }

    /**
     * Handler for successful responses.
     */
    @Override
    public void onSuccess(PendingRequest request, ResponseListener listener, int httpCode, Response response) {
        AppUtils.logDebug("*************************** F24RestManager SUCCESS " + AppConstants.ApiConfig.getEndpointName(request.requestCode));
        response.raw().headers();

        // Notify responseListener if found.
        if (listener != null) {
            // With a listener, the default handling below is skipped entirely, including push
            // registration state and campaign updates.
            listener.onSuccess(request, response.body());

            // Application-defined handler for successful response.
        } else {

            // Only codes 1, 2, 24 and 25 have default handling. The code values must match those
            // passed to the enqueue calls. Any other code without a listener is dropped.
            switch (request.requestCode) {
                case 1:
                    // Assumes a code 1 response body is a doStart.
                    onStartResponse((doStart) response.body());
                    break;

                case 24:
                    AppServices.getInstance().getNotificationsManager().enableNotifications();

                    Message2 message2 = new Message2(request.requestCode, DATA_TYPES.USER, request.tag);
                    AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, message2);
                    break;

                case 25:
                    AppServices.getInstance().getNotificationsManager().unregisterToken();

                    // message2 is declared in case 24 and reused here, because switch cases share
                    // one scope.
                    message2 = new Message2(request.requestCode, DATA_TYPES.USER, request.tag);
                    AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, message2);
                    break;

                case 2:
                    AdvertisingResponse adResponse = (AdvertisingResponse) response.body();
                    AppServices.getInstance().adManager.setCampaign(adResponse.result.campaign);
                    // With no betting data, betting is cleared and the menu item hidden, so
                    // betting from an earlier response is not kept.
                    if (adResponse.result.betting != null) {
                        AppServices.getInstance().adManager.setChannel(adResponse.result.betting);
                        AppMenu.getInstance().showBetting();
                    } else {
                        AppServices.getInstance().adManager.setChannel(null);
                        AppMenu.getInstance().hideBetting();
                    }
                    break;
            }
        }
    }

    /**
     * Default Handler for other errors, including server errors and network failures.
     */
    @Override
    public void onRequestFailure(PendingRequest request, ResponseListener listener, Throwable throwable) {
        AppUtils.logDebug("*************************** F24RestManager GenericError " + AppConstants.ApiConfig.getEndpointName(request.requestCode) + " -> " + throwable.getMessage());

        String errorMessage = throwable.getMessage();
        // When offline, the throwable's message, which may be null, is replaced with a localized
        // string.
        if (!AppUtils.isNetworkConnected()) {
            errorMessage = AppUtils.getString(R.string.error_net_unavailable);
        }

        // Notify responseListener if found.
        if (listener != null) {
            // Listeners get -1 for connection failures. handleFailure gets 0 instead.
            listener.onError(request, -1, errorMessage);

            // Application-defined handler for connection errors.
        } else {
            // Last failed request.
            handleFailure(request, 0, errorMessage);
        }
    }

    /**
     * Handle API failures of requests without listener.
     */
    private void handleFailure(PendingRequest request, int statusCode, String message) {
        // Codes other than 1, 2, 24 and 25 are ignored.
        switch (request.requestCode) {
            case 1:
                if (message != null) {
                    onStartErrorMessage(statusCode, message);
                } else {
                    onStartError(statusCode);
                }

                break;

            case 24:
            case 25:
                AppServices.getInstance().getNotificationsManager().resetNotifications();

                Message2 message2 = new Message2(request.requestCode, DATA_TYPES.USER, request.tag);
                AppServices.getInstance().getNotifier().post(MessageStatus.NTFY_MSG_STATUS_API_ERROR, message2);

                break;

            case 2:
                // Only the campaign is cleared. Betting and menu state are left as they were.
                AppServices.getInstance().adManager.setCampaign(null);
                break;
        }
    }

    /**
     * Send a request to API for getting advertisement campaign.
     *
     * @param appId     the application's ad id.
     */
    public void requestCampaign(String appId) {
        // appId is appended as it is. A null appId produces the literal path segment "null".
        String url = AppConstants.ApiConfig.adBaseUrl + "/campaign/" + appId;
        enqueueWithArgs(2, null, url);
    }

    /**
     * Send a request to API to get Competition fixtures
     *
     * @param listener      the response listener.
     * @param competitionId the id
     */
    public void requestCompetitionFixture(ResponseListener listener, int competitionId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(competitionId));
        executeJoined(17, params, listener, Integer.toString(competitionId));
    }

    /**
     * Send a request to API to set Competition notifications
     *
     * @param listener        the response listener.
     * @param competitionId the id
     * @param mask          the notification mask
     */
    public void requestCompetitionNotification(ResponseListener listener, int competitionId, String mask) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(competitionId));
        params.add(mask);
        executeJoined(19, params, listener, Integer.toString(competitionId), mask);
    }

    /**
     * Send a request to API to get Competition table
     *
     * @param listener      the request callback listener
     * @param competitionId the id
     */
    public void requestCompetitionTable(ResponseListener listener, int competitionId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(competitionId));
        executeJoined(18, params, listener, Integer.toString(competitionId));
    }

    /**
     * Send a request to API to get the list of Competitions.
     *
     * @param listener the response listener.
     */
    public void requestCompetitions(ResponseListener listener) {
        enqueue(16, listener);
    }

    /**
     * Send a request to API to get Match actions
     *
     * @param listener the response listener.
     * @param matchId  the id
     */
    public void requestMatchActions(ResponseListener listener, int matchId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        executeJoined(11, params, listener, Integer.toString(matchId));
    }

    /**
     * Send a request to API to get Match details
     *
     * @param listener the request callback listener
     * @param matchId  the id
     */
    public void requestMatchDetails(ResponseListener listener, int matchId) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        executeJoined(10, params, listener, Integer.toString(matchId));
    }

    /**
     * Send a request to API to set Match notifications
     *
     * @param listener the request callback listener
     * @param matchId  the match id
     * @param mask     the notification mask
     */
    public void requestMatchNotification(ResponseListener listener, int matchId, String mask) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        params.add(mask);
        // Unlike requestMatchOdds, the mask also goes into params.
        executeJoined(15, params, listener, Integer.toString(matchId), mask);
    }

    /**
     * Send a request to API to get Match odds; only the id goes into the params list
     *
     * @param listener     the request callback listener
     * @param matchId      the id
     * @param publisherIds Publisher IDs
     */
    public void requestMatchOdds(ResponseListener listener, int matchId, String publisherIds) {
        ArrayList params = new ArrayList<>();
        params.add(Integer.toString(matchId));
        executeJoined(9, params, listener, Integer.toString(matchId), publisherIds);
    }
}
