package com.zendelia.visx.sdk.mediation.backfilling

import com.zendelia.visx.sdk.mediation.adapter.model.BackfillingResponse
import com.zendelia.visx.sdk.mediation.adapter.model.Mediation
import com.zendelia.visx.sdk.util.JSONUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList

/**
 * This class parses the json response and returns an object of received backfilling
 *
 * @see BackfillingResponse
 */
object BackfillingResponseParser {
    /**
     * Parses the response received from ad server
     *
     * @param response json response from server
     * @return BackfillingResponse object
     * @throws JSONException to handle parsing errors
     */
    @Throws(JSONException::class)
    fun parseResponse(response: String?): BackfillingResponse {
        // A null response becomes "", which JSONObject rejects with JSONException.
        val jsonObject = JSONObject(response ?: "")
        var showAd: Boolean
        // show_ad is read but not used in the result; a non-boolean value still throws
        // JSONException.
        if (jsonObject.has(SHOW_AD_TAG)) {
            showAd = jsonObject.getBoolean(SHOW_AD_TAG)
        }
        // custom_options is read but not passed into the result.
        var customOptions: String? = JSONUtil.getStringOrEmpty(jsonObject, CUSTOM_OPTIONS_TAG)
        val mediationJsonArray = JSONUtil.getJSONArrayOrEmpty(jsonObject, MEDIATION_TAG)
        var mediations: MutableList<Mediation?>? = null
        // An absent or empty array leaves mediations null rather than empty, which isFallbackEmpty
        // treats as empty.
        if (mediationJsonArray != null && mediationJsonArray.length() > 0) {
            mediations = LinkedList()
            for (i in 0 until mediationJsonArray.length()) {
                // A malformed entry is skipped, so later entries shift down and indexes no longer
                // match the server array.
                try {
                    val mediationObject = mediationJsonArray.getJSONObject(i)
                    val mediation = parseMediation(mediationObject)
                    mediations.add(mediation)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        return BackfillingResponse(mediations)
    }

    /**
     * Extracts the required parameter from the response
     * @param object json object
     * @return mediation object of required response structure
     * @throws JSONException to handle parsing errors
     */
    @Throws(JSONException::class)
    fun parseMediation(`object`: JSONObject): Mediation {
        val className = JSONUtil.getStringOrEmpty(`object`, CLASS_NAME_TAG)
        val packageName = JSONUtil.getStringOrEmpty(`object`, PACKAGE_NAME_TAG)
        val label = JSONUtil.getStringOrEmpty(`object`, LABEL_TAG)
        var parameterHashMap: HashMap<String, String> = HashMap()
        // Without a parameter object the map is empty, never null.
        if (`object`.has(PARAMETER_TAG)) {
            val parameterObject = `object`.getJSONObject(PARAMETER_TAG)
            parameterHashMap = HashMap()
            val keys = parameterObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getString converts non-string values to text and throws on JSON null, which
                // fails the whole mediation entry.
                parameterHashMap[key] = parameterObject.getString(key)
            }
        }
        // label is parsed but not stored.
        return Mediation(className, packageName, parameterHashMap)
    }

    private const val MEDIATION_TAG = "mediation"
    private const val PARAMETER_TAG = "parameter"
    private const val CUSTOM_OPTIONS_TAG = "custom_options"
    private const val SHOW_AD_TAG = "show_ad"

    private const val CLASS_NAME_TAG = "className"
    private const val PACKAGE_NAME_TAG = "packageName"
    private const val LABEL_TAG = "label"

}
