/*
 * Groups stateless Android helpers: hiding the soft keyboard for an ad view, opening a URL through
 * an ACTION_VIEW intent with remote logging, decoding base64 text as UTF-8, and reading the app's
 * label. The first three catch their failures and turn them into a log entry, a false result or an
 * empty string rather than throwing.
 */
package com.zendelia.visx.sdk.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel

object Util {

    val TAG = Util::class.java.simpleName

    // Hides the soft keyboard for the given view
    fun hideKeyboard(context: Context, view: VisxAdView) {
        // Any exception, including a failed cast of the system service, is caught and logged at
        // debug level.
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (exception: Exception) {
            Log.d("VISX_SDK --->", "InputMethodManager is null")
        }
    }

    // Opens the landing page URL in a browser
    fun openLandingPage(
        manager: VisxAdSDKManager,
        url: String,
        isMraidUrlAction: Boolean,
    ): Boolean = try {
        // If no activity can handle the intent, startActivity throws, and the catch turns that
        // into a false result after logging the stack trace.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        manager.context.startActivity(intent)
        // MRAID-triggered opens log an extra MRAID-specific entry before the generic landing page
        // entry.
        if (isMraidUrlAction) (VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "MraidOpenSuccess Additional info: $url", VisxLogLevel.DEBUG, "canOpenURLInBrowser()", manager))
        (VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "LandingPageSuccess URL: $url", VisxLogLevel.DEBUG, "canOpenURLInBrowser()", manager))
        true
    } catch (exception: Exception) {
        if (isMraidUrlAction) (VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "MraidOpenFailed Additional info: $url Exception: ${Log.getStackTraceString(exception)}", VisxLogLevel.INFO, "canOpenURLInBrowser()", manager))
        (VISXLog.logToDestinations(LogType.REMOTE_LOGGING, TAG, "LandingPageFailed Additional info: $url Exception: ${Log.getStackTraceString(exception)}", VisxLogLevel.INFO, "canOpenURLInBrowser()", manager))
        false
    }

    // Helper method to decode any base64 encoded strings
    fun decodeBase64(base64String: String?): String {
        // Null or empty input returns an empty string without calling the decoder.
        if (base64String == null || base64String.isEmpty()) return ""

        return try {
            // Invalid base64 makes Base64.decode throw IllegalArgumentException, which is logged
            // as a warning and yields an empty string.
            String(Base64.decode(base64String, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            VISXLog.logWarning("Decoding base64 string: ${e.message}")
            ""
        }
    }

    // Acquires the name of the App being used
    fun getAppName(context: Context?): String? {
        val applicationInfo = context?.applicationInfo
        // A labelRes of 0 means there is no string resource for the label, so nonLocalizedLabel is
        // used instead. Calling toString on a null label, or on a null context's missing info,
        // gives the text "null".
        val stringId = applicationInfo?.labelRes ?: 0

        return if (stringId == 0) {
            applicationInfo?.nonLocalizedLabel.toString()
        } else {
            context?.getString(stringId)
        }
    }
}
