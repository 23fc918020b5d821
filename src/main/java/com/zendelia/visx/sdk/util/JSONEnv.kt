/*
 * Collects app, creative, device, placement and user details into one nested JSON object
 * describing the running environment. The init block creates data with one empty child object per
 * category. put2 writes each key into the child named by its category, or into the top level for
 * NONE. fillEnvironment reads the manager, its context, package info, screen size and default
 * shared preferences, and fills the children through put2. data holds the result and can be
 * replaced through its setter.
 */
package com.zendelia.visx.sdk.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Size
import androidx.preference.PreferenceManager
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.mraid.orientation.OrientationHandler
import com.zendelia.visx.sdk.util.display.DisplayUtil
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class JSONEnv() {

    /**
     * A JSONException, whether from put (for example a non-finite Double) or from a missing
     * category child, is logged as a warning and swallowed. The key is then simply left unset.
     */
    fun put2(category: Category, key: String, value: Any) {
        try {
            if (category == Category.NONE) {
                data.put(key, value)
            } else {
                // Relies on the category child created in init; if data was replaced without that
                // child, getJSONObject throws and the value is dropped.
                data.getJSONObject(category.value).put(key, value)
            }
        } catch (e: JSONException) {
            (VISXLog.logWarning("JSON_ENV.put() exception: " + e.message))
        }
    }

    fun fillEnvironment(manager: VisxAdSDKManager) {
        val context = manager.context

        put2(Category.APP, "platform", manager.platform)
        // True only when shared preferences hold a non-empty stored config that differs from the
        // lookup's default sentinel.
        put2(Category.APP, "hasRemoteConfig", hasStoredRemoteConfig(context))

        put2(Category.APP, "appName", Util.getAppName(context) ?: "App name could not be acquired")

        // Stays empty if the package lookup fails, so appVersion is then an empty string.
        var version = ""
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version = pInfo.versionName.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        put2(Category.APP, "appVersion", version)

        // Defaults to 1, because applicationInfo.minSdkVersion can only be read on API 24 (N) and
        // above.
        var sdkMin: Long = 1
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sdkMin = packageInfo.applicationInfo.minSdkVersion.toLong()
        }
        put2(Category.APP, "minTarget", sdkMin)

        put2(Category.CREATIVE, "placementType", manager.placementType)

        put2(Category.DEVICE, "os", "Android")
        put2(Category.DEVICE, "osVersion", Build.VERSION.RELEASE)
        put2(Category.DEVICE, "orientation", OrientationHandler.getOrientationName(context))

        val screenSize = JSONObject()
        // The cast requires the manager's context to be an Activity; any other Context throws
        // ClassCastException out of fillEnvironment. Both sides are stored as doubles, e.g. a
        // 1080x2340 screen gives width 1080.0 and height 2340.0.
        screenSize.put("width", Size(DisplayUtil.getScreenWidth(context as Activity), DisplayUtil.getScreenHeight(context)).width.toDouble())
        screenSize.put("height", Size(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context)).height.toDouble())
        put2(Category.DEVICE, "screenSize", screenSize)

        put2(Category.DEVICE, "manufacturer", Build.MANUFACTURER)
        put2(Category.DEVICE, "model", Build.MODEL)
        put2(Category.DEVICE, "browserLanguage", Locale.getDefault().language)

        // Empty string when the manager has no anchor view.
        put2(Category.PLACEMENT, "anchorViewType", manager.anchorView?.javaClass?.simpleName ?: "")

        val publisherSize = JSONObject()
        publisherSize.put("width", manager.retryCount)
        publisherSize.put("height", manager.pixelScale)
        put2(Category.PLACEMENT, "publisherSize", publisherSize)

        put2(Category.PLACEMENT, "isMediation", false)
        put2(Category.PLACEMENT, "auid", manager.adUnitId)

        put2(Category.USER, "idType", "aaid")
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Reads the IAB TCF consent string from default shared preferences; an absent value
        // becomes an empty string.
        put2(Category.USER, "consentString", preferences.getString("IABTCF_TCString", "") ?: "")
    }

    /**
     * NONE is the only category without a child object, which is why put2 writes its keys to the
     * top level instead.
     */
    enum class Category(val value: String) {
        NONE("none"),
        APP("app"),
        CREATIVE("creative"),
        DEVICE("device"),
        PLACEMENT("placement"),
        USER("user")
    }

    var data: JSONObject = JSONObject()
        set(value) {
            field = value
        }

    /**
     * Runs after the data initializer and replaces it with a fresh object holding the five
     * category children that put2 depends on.
     */
    init {
        data = JSONObject()
        data.put(Category.APP.value, JSONObject())
        data.put(Category.CREATIVE.value, JSONObject())
        data.put(Category.DEVICE.value, JSONObject())
        data.put(Category.PLACEMENT.value, JSONObject())
        data.put(Category.USER.value, JSONObject())
    }

    companion object {

        /**
         * Called without an instance, so the stored-config check can be used outside
         * fillEnvironment.
         */
        fun hasStoredRemoteConfig(context: Context): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val storedConfig = preferences.getString("json.shared.pref.key", "not.stored")
            return !storedConfig.isNullOrEmpty() && storedConfig != "not.stored"
        }
    }
}
