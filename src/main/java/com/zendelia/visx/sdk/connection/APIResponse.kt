/*
 * Parses a raw ad server response string once, at construction, and keeps the extracted values for
 * the response handler in BaseNetworkManager to read through plain getters. When the string is
 * valid JSON, the top-level "adm" and "fallback" keys and the nested "ext" fields are read through
 * APIResponseParser. Otherwise the manager's action tracker is told that loading failed with the
 * INVALID_JSON error, and the raw response is logged. Any field that is not found keeps its
 * initial default.
 */
package com.zendelia.visx.sdk.connection

import android.util.Log
import android.util.Size

import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.adview.tracker.VisxError
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

import org.json.JSONException
import org.json.JSONObject

/**
 * APIResponse provides preparsing and holding of API response data.
 */
class APIResponse(manager: VisxAdSDKManager, private val response: String) {
    /**
     * Stays null only when the response is not valid JSON. A valid response without "adm" yields
     * an empty string, because getJsonString returns "" on failure.
     */
    private var adMarkup: String? = null
    private var fallbackResponse: String? = null
    private var size: Size? = Size(0, 0)
    private var effect: String? = ""
    private var price: Double = 0.0

    private var currency: String? = ""
    private var messageAbove: String? = ""
    private var messageBelow: String? = ""

    init {
        // A top-level JSON array also passes this check, but every JSONObject lookup on it then
        // throws and is caught, so all fields keep their defaults.
        if (APIResponseParser.isValidJson(response)) {
            adMarkup = APIResponseParser.getJsonString(response, "adm")
            setExtras()
            APIResponseParser.parseShowAd(response)
            fallbackResponse = APIResponseParser.getJsonString(response, "fallback")
        } else {
            val tracker: ActionTracker = manager.actionTracker
            val err: VisxError = VisxError.INVALID_JSON
            tracker.onAdLoadingFailed(manager, err.errorDescription, err.errorCode, false)
            VISXLog.logToDestinations(
                LogType.CONSOLE_REMOTE_LOGGING,
                "APIResponse",
                "Response: $response",
                VisxLogLevel.NOTICE,
                "APIResponse Constructor",
                manager
            )
        }
    }

    fun setExtras() {
        try {
            // getString gives the nested "ext" value in its text form, which the parser helpers
            // parse again. If "ext" is absent, the exception skips every assignment below.
            val json = JSONObject(response).getString("ext")
            size = APIResponseParser.parseSize(json)
            effect = APIResponseParser.getExtValue(json, "effect")
            // Read again as an object because parsePrice takes a JSONObject. If "ext" is a string
            // rather than an object, this throws after size and effect are already set, which
            // leaves price, currency and both messages at their defaults.
            val jsonExt = JSONObject(response).getJSONObject("ext")
            price = APIResponseParser.parsePrice(jsonExt)
            currency = APIResponseParser.getExtValue(json, "currency")
            messageAbove = APIResponseParser.getExtValue(
                json,
                "messageAbove"
            )
            messageBelow = APIResponseParser.getExtValue(
                json,
                "messageBelow"
            )
        } catch (e: JSONException) {
            Log.i(
                "VISX_SDK --->",
                "API Response setExtras(): No extend JSON object found"
            )
        }
    }

    fun getAdMarkup(): String? {
        return adMarkup
    }

    fun getFallbackResponse(): String? {
        return fallbackResponse
    }

    fun getSize(): Size? {
        return size
    }

    fun getEffect(): String? {
        return effect
    }

    /**
     * Returns the price or 0.0 if missing
     */
    fun getPrice(): Double {
        return price
    }

    fun getCurrency(): String? {
        return currency
    }

    fun getMessageAbove(): String? {
        return messageAbove
    }

    fun getMessageBelow(): String? {
        return messageBelow
    }
}
