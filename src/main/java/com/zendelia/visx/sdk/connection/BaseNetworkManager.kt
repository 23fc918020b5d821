/*
 * Routes the outcome of an ad request to the SDK manager and its internal action tracker.
 * VISXAdUnitIDResponseHandler runs on the main looper and switches on the Message's what code.
 * Code 1 and unknown codes report an exception failure, and code 3 logs a configuration error.
 * Code 2 carries an HTTP status code and content type in its data bundle, with the response body
 * in obj. A 200 JSON body is parsed into an APIResponse, whose markup is applied to the manager
 * and passed on, or whose fallback starts mediation; other statuses map to failure reports, logs
 * or nothing.
 */
package com.zendelia.visx.sdk.connection

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.tracker.InternalActionTrackerImpl
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mediation.backfilling.BackfillingMediationHandler
import com.zendelia.visx.sdk.util.JSONEnv

/**
 * [BaseNetworkManager] is a helper class for network requests
 */
class BaseNetworkManager(manager: VisxAdSDKManager) {
    companion object {
        private val tag = "BaseNetworkManager"
    }

    /**
     * Assigned in the init block at the end of the class.
     */
    val manager: VisxAdSDKManager

    /**
     * Custom [Handler] for incoming URL responses.
     *
     * Takes care of appropriate action for each status code property of [HttpURLConnection]
     *
     * @param manager reference to the SDK manager
     */
    class VISXAdUnitIDResponseHandler(private val manager: VisxAdSDKManager) :
        Handler(Looper.getMainLooper()) {
        /**
         * Fetched once at construction, so every message this handler instance receives goes to
         * the same tracker.
         */
        private val actionTracker: InternalActionTrackerImpl

        init {
            actionTracker = manager.getInternalActionTracker()
        }

        /**
         *
         * Handle api response codes AND call ActionTracker methods.
         *
         * **The internal SDK supports following status codes**
         *
         * - 200 = OK
         * - 204 = No Content (No valid ad)
         * - 301 = Moved Permanently
         * - 302 = Found
         * - 400 = Bad Request
         * - 403 = Forbidden
         * - 404 = Not found
         * - 500 = Internal Server Error
         * - 502 = Bad Gateway
         * - 503 = Service Unavailable
         * - 504 = Gateway Timeout
         *
         * All unhandled status codes are logged.
         *
         * @param msg [Message]
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // nothing to handle for this event
                }

                // Sent when the request threw; the content of obj is appended to the message as
                // extra detail.
                1 -> reportAdLoadingFailure(
                    LogType.CONSOLE_REMOTE_LOGGING,
                    "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info: " + msg.obj,
                    200,
                    VisxLogLevel.NOTICE,
                    false
                )

                2 -> {
                    val data = msg.data
                    // Stays -1 when the bundle is null or lacks the status key, and -1 falls
                    // through to the unhandled status log below.
                    var statusCode: Int = -1
                    var contentType: String? = ""

                    if (data != null) {
                        contentType = data.getString("contenttype_key")
                        statusCode = data.getInt("statuscode_key", -1)
                    }
                    when (statusCode) {
                        200 -> {
                            // A 200 response whose content type is neither HTML nor JavaScript or
                            // JSON matches no branch here, so nothing is reported or logged.
                            if (contentType != null && contentType.contains("text/html")) {
                                /* HTML ad response is handed to the action tracker as is */
                                val mraidResponse = msg.obj.toString()
                                // HTML bodies skip APIResponse parsing entirely and go to the
                                // tracker unchanged.
                                actionTracker.handleAdResponse(
                                    mraidResponse,
                                    "text/html"
                                )
                            } else if (contentType != null && (contentType.contains(
                                    "text/javascript"
                                ) || contentType.contains("application/json"))
                            ) {
                                /* Ad response is JSON and gets parsed into an APIResponse */
                                val jsonString =
                                    if (msg.obj != null) msg.obj.toString() else ""
                                // A null body becomes "", which fails isValidJson. APIResponse
                                // then reports INVALID_JSON to the tracker, and the no-ad branch
                                // below reports a second failure.
                                val apiResponse = APIResponse(manager, jsonString)

                                // Markup takes precedence over fallback: a non-empty "adm" is
                                // shown even when "fallback" is also present.
                                if (apiResponse.getAdMarkup() != null && !apiResponse.getAdMarkup()!!
                                        .isEmpty()
                                ) {
                                    // Width goes to setScale and height to setAspectRatio. The
                                    // size is never null here, because APIResponse stores only a
                                    // Size from parseSize or its Size(0, 0) default.
                                    manager.setScale(apiResponse.getSize()!!.getWidth())
                                    manager.setAspectRatio(apiResponse.getSize()!!.getHeight())
                                    manager.getBridge().getMaxSize()
                                    manager.getJsonEnv().put(
                                        JSONEnv.Category.CREATIVE, "size",
                                        "{width: " + apiResponse.getSize()!!
                                            .getWidth().toDouble() + ", height: " + apiResponse.getSize()!!
                                            .getHeight().toDouble() + "}"
                                    )
                                    manager.getJsonEnv().put(
                                        JSONEnv.Category.CREATIVE, "effect",
                                        apiResponse.getEffect()
                                    )
                                    manager.applyEffect(apiResponse.getEffect())
                                    // Messages are set only when non-empty. The non-null assertion
                                    // holds because APIResponse defaults them to "" and
                                    // getExtValue never returns null.
                                    if (apiResponse.getMessageAbove()!!.length > 0) actionTracker.setMessageAbove(
                                        apiResponse.getMessageAbove()!!
                                    )
                                    if (apiResponse.getMessageBelow()!!.length > 0) actionTracker.setMessageBelow(
                                        apiResponse.getMessageBelow()!!
                                    )
                                    val price: Double = apiResponse.getPrice()
                                    // APIResponse defaults price to 0.0, so a response without a
                                    // price still passes this check and sets "0.0" with the parsed
                                    // currency, or with "" when none was sent.
                                    if (price >= 0) {
                                        actionTracker.setPriceWithCurrency(
                                            price.toString(),
                                            apiResponse.getCurrency()!!
                                        )
                                    }

                                    VISXLog.logToDestinations(
                                        LogType.REMOTE_LOGGING,
                                        tag,
                                        "API Response: " + apiResponse.getAdMarkup(),
                                        VisxLogLevel.DEBUG,
                                        "VISXAdUnitIDResponseHandler.handleMessage()",
                                        manager
                                    )
                                    // Markup is passed on as HTML whatever content type the
                                    // response itself declared.
                                    actionTracker.handleAdResponse(
                                        apiResponse.getAdMarkup()!!,
                                        "text/html"
                                    )
                                } else if (apiResponse.getFallbackResponse() != null && !apiResponse.getFallbackResponse()!!
                                        .isEmpty()
                                    && !BackfillingMediationHandler.isFallbackEmpty2(
                                        manager,
                                        apiResponse.getFallbackResponse() ?: ""
                                    )
                                ) {
                                    // Used only when adm is absent or empty and
                                    // BackfillingMediationHandler.isFallbackEmpty2 returns false.
                                    // The placement is flagged as mediation before the fallback
                                    // JSON is handed to the tracker.
                                    manager.getJsonEnv().put(
                                        JSONEnv.Category.PLACEMENT, "isMediation",
                                        true
                                    )
                                    actionTracker.handleAdResponse(
                                        apiResponse.getFallbackResponse()!!,
                                        "application/json"
                                    )
                                } else {
                                    // Reached when there is neither markup nor a usable fallback,
                                    // and reported the same way as a 204.
                                    reportAdLoadingFailure(
                                        LogType.CONSOLE,
                                        "VIS.X: There is no ad to show. Additional info: " + msg.obj,
                                        202,
                                        VisxLogLevel.DEBUG, true
                                    )
                                }
                            }
                        }

                        // Passes dismiss true, as the 4xx branch does; the 5xx and exception
                        // failures pass false.
                        204 -> reportAdLoadingFailure(
                            LogType.CONSOLE,
                            "VIS.X: There is no ad to show. Additional info: " + msg.obj,
                            202,
                            VisxLogLevel.DEBUG, true
                        )

                        // Redirect statuses are only logged, so no tracker callback fires and this
                        // handler reports neither success nor failure.
                        301 -> VISXLog.logVerbose(
                            tag,
                            "301 Moved Permanently " + msg.obj
                        )

                        302 -> VISXLog.logInfoWithTag(
                            tag,
                            "302 Found " + msg.obj
                        )

                        400, 403, 404 -> reportAdLoadingFailure(
                            LogType.CONSOLE_REMOTE_LOGGING,
                            "VIS.X: Ad was requested, but server has responded with HTTP Status Code 4xx. Please ensure proper integration and try again. If this error remains, get in touch with ExampleAds to validate your integration. Additional info: " + msg.obj,
                            103,
                            VisxLogLevel.INFO, true
                        )

                        // Server errors are logged to the console only, while 4xx failures also go
                        // to remote logging.
                        500, 502, 503, 504 -> reportAdLoadingFailure(
                            LogType.CONSOLE,
                            "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: " + msg.obj,
                            102,
                            VisxLogLevel.INFO, false
                        )

                        else -> VISXLog.logVerbose(
                            tag,
                            "Unhandled status code: $statusCode"
                        )
                    }
                }

                // Config errors are logged remotely and do not notify the tracker.
                3 -> VISXLog.logToDestinations(
                    LogType.REMOTE_LOGGING, tag,
                    "Config error -> Additional info: " + msg.obj,
                    VisxLogLevel.WARNING,
                    "VISXAdUnitIDResponseHandler.handleMessage()",
                    manager
                )

                else -> {
                    // Any what value other than 0 to 3 ends here.
                    val info =
                        "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. Additional info:  Additional info: Unhandled HTTPConnection event"
                    reportAdLoadingFailure(
                        LogType.CONSOLE_REMOTE_LOGGING, info,
                        200,
                        VisxLogLevel.NOTICE, false
                    )
                }
            }
        }

        /**
         * Handle ad response callback failures
         *
         * @param logType  [LogType]
         * @param logEvent [String]
         * @param error    [Int]
         * @param logLevel [VisxLogLevel]
         * @param dismiss  Boolean
         */
        fun reportAdLoadingFailure(
            logType: LogType, logEvent: String, error: Int,
            logLevel: VisxLogLevel, dismiss: Boolean
        ) {
            // The tracker callback runs first, then the same text is logged to the destinations
            // chosen by logType.
            actionTracker.onAdLoadingFailed(manager, logEvent, error, dismiss)
            VISXLog.logToDestinations(
                logType,
                tag,
                logEvent,
                logLevel,
                "VISXAdUnitIDResponseHandler.handleMessage()",
                manager
            )
        }
    }

    /**
     * Constructor
     *
     * @param manager reference to the SDK manager
     */
    init {
        this.manager = manager
    }
}
