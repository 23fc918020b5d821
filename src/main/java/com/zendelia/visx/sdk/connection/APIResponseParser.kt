/*
 * Static helpers that pull single values out of the ad server's JSON text; each catches
 * JSONException and returns a default instead of throwing. APIResponse calls isValidJson first,
 * then getJsonString for top-level keys, then passes the "ext" text to parseSize and getExtValue
 * and the "ext" object to parsePrice. Successful reads are logged at info level and failures at
 * verbose level through VISXLog.
 */
package com.zendelia.visx.sdk.connection

import android.util.Log
import android.util.Size

import com.zendelia.visx.sdk.logger.VISXLog

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** API Response parser  */
object APIResponseParser {
    private val tag: String = "APIResponseParser"

    /**
     * Parse and log the show_ad flag of the API Response
     *
     * @param jsonString [String] JSONString
     */
    fun parseShowAd(jsonString: String) {
        try {
            // The flag is only logged and never returned, so a missing or non-boolean value
            // changes nothing for the caller.
            val show_ad = JSONObject(jsonString).getBoolean("show_ad")
            VISXLog.logInfoWithTag(tag, "APIResponse: Key: show_ad Parsed JSON String Value: $show_ad")
        } catch (e: JSONException) {
            VISXLog.logVerbose(tag, "APIResponse: Parsing JSON Fail: " + e.message)
        }
    }

    /**
     * Parse JSON String
     *
     * @param jsonString [String] JSONString
     * @param jsonKey    [String] JSONKey
     */
    fun getJsonString(jsonString: String, jsonKey: String): String {
        // Returned unchanged when the key is missing or the text is not an object, so callers get
        // "" rather than null.
        var parsedString = ""
        try {
            // Non-string values come back in their text form; for example, a number 5 becomes "5".
            parsedString = JSONObject(jsonString).getString(jsonKey)
            VISXLog.logInfoWithTag(
                tag,
                "APIResponse: Key: " + jsonKey + " Parsed JSON String Value: " + parsedString
            )
        } catch (e: JSONException) {
            VISXLog.logVerbose(tag, "APIResponse: Parsing JSON Fail: " + e.message)
        }
        return parsedString
    }

    /**
     * Check for Valid JSON String
     *
     * @param validationString [String] JSONString for validation
     * @return Boolean = isValid JSONString
     */
    fun isValidJson(validationString: String): Boolean {
        // Accepts either an object or an array, and rejects the text only when both parses throw.
        // For example, "[1,2]" passes and "abc" fails.
        try {
            JSONObject(validationString)
        } catch (e: JSONException) {
            try {
                JSONArray(validationString)
            } catch (ex: JSONException) {
                return false
            }
        }
        // Logs the whole response text on each successful check.
        VISXLog.logInfoWithTag(tag, "VALID JSON String: $validationString")
        return true
    }

    /**
     * Parse size
     *
     * @param jsonExtString [String] JSON String
     * @return [Size]
     */
    fun parseSize(jsonExtString: String): Size {
        // Width and height fall back together. If either key is missing, the partly read size is
        // discarded and Size(0, 0) is returned.
        var size = Size(0, 0)
        try {
            size = Size(
                JSONObject(jsonExtString).getJSONObject("size")
                    .getInt("width"),
                JSONObject(jsonExtString).getJSONObject("size")
                    .getInt("height")
            )
        } catch (e: JSONException) {
            VISXLog.logVerbose(tag, "APIResponse: Parsing JSON Fail: " + e.message)
        }
        return size
    }

    /**
     * Get Ext Object Value
     *
     * @param jsonExtString JSON String
     * @param jsonKey       JSON Key
     * @return [String]
     */
    fun getExtValue(jsonExtString: String, jsonKey: String): String {
        var extValueString = ""
        try {
            val jsonObjectExt: JSONObject = JSONObject(jsonExtString)
            val str: String
            // Only these four keys are mapped. Any other key returns "" without reading the
            // object.
            when (jsonKey) {
                "effect" -> str = jsonObjectExt.getString("effect")
                "currency" -> str = jsonObjectExt.getString("currency")
                "messageBelow" -> str = jsonObjectExt.getString("messageBelow")
                "messageAbove" -> str = jsonObjectExt.getString("messageAbove")
                else -> {
                    Log.i(
                        "VISX_SDK --->",
                        "API Response Extend JSON Object not containing received key for mapping its value"
                    )
                    return extValueString
                }
            }
            extValueString = str
        } catch (e: JSONException) {
            VISXLog.logVerbose(tag, "APIResponse: Parsing JSON Fail: " + e.message)
        }
        return extValueString
    }

    /**
     * Parse price
     *
     * @param jsonExt [JSONObject] ext object
     * @return [Double]
     */
    fun parsePrice(jsonExt: JSONObject): Double {
        // Returned both when "price" is missing and when it is not numeric, so callers cannot tell
        // a missing price from a zero price.
        var parsedPrice = 0.0
        try {
            parsedPrice = jsonExt.getDouble("price")
        } catch (e: JSONException) {
            VISXLog.logVerbose(tag, "APIResponse: Parsing JSON Fail: " + e.message)
        }
        return parsedPrice
    }
}
