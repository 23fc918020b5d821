/*
 * Fetches the remote configuration for a site ID and caches it in the default SharedPreferences.
 * Construction registers the handler as the static instance and starts an HTTP GET whose response
 * arrives in onResponseReceivedListener. The response is stored, together with a timestamp and a
 * random probability, when nothing is cached yet or the cached copy is more than expiryHours old.
 * getValidatedItems reparses the cached JSON through ConfigResponseMapper and ConfigValidator, and
 * checkDelivery uses the static instance to look at an ad unit's delivery items.
 */
package com.zendelia.visx.sdk.remote_config

import android.content.Context
import android.util.Patterns
import androidx.preference.PreferenceManager
import com.zendelia.visx.sdk.connection.HttpConnection
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.remote_config.model.ConfigurationsItem
import com.zendelia.visx.sdk.remote_config.model.ParametersItem
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidator
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidatorUtil
import java.util.ArrayList
import java.util.Random
import app.logging.VisxInfoLog
import app.logging.VisxWarnLog

class RemoteConfigHandler(
    private val context: Context,
    private val siteId: String
) : HttpConnection.ConfigResponseListener {
    object Const {
        const val JSON_PREF_KEY = "json.shared.pref.key"
        const val PROBABILITY_PREF_KEY = "random.probability.shared.pref.key"
        const val TIMESTAMP_PREF_KEY = "timestamp.shared.pref.key"
        /**
         * Returned by getSharedPref when a key is absent; onResponseReceivedListener compares
         * against it to detect a first fetch.
         */
        const val NOT_SET_VALUE = "not.stored"
    }

    init {
        // The most recently constructed handler replaces any earlier instance.
        instance = this
        requestConfig()
    }

    /**
         * Requests config from the backend
         */
    fun requestConfig(){
        // An empty site ID only logs a warning, and no request is made.
        if (siteId.isNotEmpty()) {
            val remoteConfigUrl = "https://config.example/site_session?sid=" + siteId
            // A site ID containing characters that break the URL pattern stops the request with a
            // warning.
            if (!Patterns.WEB_URL.matcher(remoteConfigUrl).matches()) {
                VISXLog.logWarning("Remote configuration is not setup. URL not valid: $remoteConfigUrl")
            } else {
                // notifyListener and listener make the connection deliver its response to
                // onResponseReceivedListener.
                HttpConnection(0).apply {
                    notifyListener = true
                    listener = this@RemoteConfigHandler
                }.start2(
                    HttpConnection.HttpMethod.GET,
                    remoteConfigUrl,
                    null
                )
            }
        } else {
            VisxWarnLog.warn(
                VISXLog,
                "Remote configuration is not setup. Site ID not valid",
                "msg",
                "VISX_SDK --->",
                "Remote configuration is not setup. Site ID not valid"
            )
        }
    }

    /**
     * Callback to handle the response from a remote config fetch
     */
    override fun onResponseReceivedListener(responseJson: String?) {
        // On the first fetch the response is stored unconditionally; a null response is stored as
        // an empty string.
        if (getSharedPref(Const.JSON_PREF_KEY) == Const.NOT_SET_VALUE) {
            storeConfig(responseJson ?: "")
        }
        else {
            val storedTime = getSharedPref(Const.TIMESTAMP_PREF_KEY)
            val expired = if(!storedTime.isNullOrEmpty()) {
                // Elapsed time is truncated to whole hours. For example, 7.5 hours is 27,000,000
                // ms, which becomes 7 hours and exceeds the default 6, so the config is replaced.
                // At 6 h 59 min the value is 6, so the cached copy is kept.
                val diff = System.currentTimeMillis() - storedTime.toLong()
                ((diff / 1000) / 60 / 60).toInt()
            } else {
                -1
            }
            // The value -1 for a missing timestamp never exceeds expiryHours, so the cached config
            // is kept.
            if (expired > expiryHours) storeConfig(responseJson ?: "")
            else VisxInfoLog.info(
                VISXLog,
                "RemoteConfig -> Config not expired",
                "msg",
                "VISX_SDK --->",
                "RemoteConfig -> Config not expired"
            )
        }
    }

    /**
     * Stores the fetched remote config JSON into SharedPrefs
     * @param responseJson the response json to store
     */
    private fun storeConfig(responseJson: String) {
        // nextInt(101) yields 0 to 100, so the probability runs from 0.0 to 1.0 in steps of 0.01
        // (37 gives 0.37). It is redrawn each time the config is replaced.
        val probability = Random().nextInt(101) / 100.0
        // Each value goes through its own editor and apply(), which updates memory at once and
        // writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.PROBABILITY_PREF_KEY, probability.toString()).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.JSON_PREF_KEY, responseJson).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.TIMESTAMP_PREF_KEY, System.currentTimeMillis().toString()).apply()
    }

    /**
     * Retrieve a value from the SharedPreferences
     * @param key the preference key
     * @return the stored value, or the not-set marker if nothing is stored
     */
    fun getSharedPref(key: String): String? {
        // Absent keys yield NOT_SET_VALUE rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, Const.NOT_SET_VALUE)
    }

    /**
     * Collects the validated items of the given ad unit from the stored remote config.
     */
    fun getValidatedItems(adUnitId: String, featureClass: String): ArrayList<*> {
        val sharedPref = getSharedPref(Const.JSON_PREF_KEY)
        // A missing cache makes the mapper parse NOT_SET_VALUE, which is not JSON, so remoteConfig
        // ends up null.
        val Json = ConfigResponseMapper(context, sharedPref ?: "")
        val responseValidator =
            ConfigValidator(Json.remoteConfig, context)
        // The list returned at the end is this property, reset to a new empty list here.
        responseValidator.adunitErrors =
            ArrayList<Any?>()
        // the items are only walked through, nothing is collected from them
        for (item: ConfigurationsItem in responseValidator.configurationErrors) {
        }

        //region config specific validations
        if (responseValidator.validatedAdunits[adUnitId] != null && responseValidator.validatedAdunits.containsKey(adUnitId)) {
            for (item: ConfigurationsItem in responseValidator.validatedAdunits[adUnitId]!!) {
            }
        }
        //endregion
        return responseValidator.adunitErrors
    }

    /**
     * Properties
     */
    companion object{
        /**
         * Global and mutable; onResponseReceivedListener compares the cached config's age in hours
         * against it.
         */
        var expiryHours = 6
        var instance: RemoteConfigHandler? = null
            /**
             * Only the init block of a handler assigns this.
             */
            private set

        /**
         * Checks the delivery feature of the given ad unit for a disable parameter.
         */
        fun checkDelivery(auid: String){
            // Does nothing until a handler has been constructed.
            instance?.run {
                val items = getValidatedItems(auid, "delivery")
                if (items.isNotEmpty()) {
                    // The cast is unchecked, so the list's elements are only assumed to be
                    // ParametersItem.
                    for (item in items as ArrayList<ParametersItem>) {
                        // Matches a parameter named "disable" whose declared type is "Boolean".
                        if (item.name == "disable" && item.type == "Boolean") {
                            ConfigValidatorUtil.validateValue()
                            throw NullPointerException()
                        }
                    }
                }
            }
        }
    }
}
