/*
 * Handles the MRAID storePicture command: at construction it checks the URL and the storePicture
 * feature flag, then asks the user for permission in an AlertDialog. A positive answer starts a
 * StorePictureTask with this handler as its callback, and the outcome comes back through
 * onTaskFinished. onTaskFinished fires a success event on the ad's web view or sends it an error.
 * Every failure path, including a declined dialog, is reported through logFailure.
 */
package com.zendelia.visx.sdk.mraid.storepicture

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import java.net.MalformedURLException
import java.net.URL
import app.logging.StringBuilders
import app.logging.VisxWarnLog

/*
 * Handles the storePicture MRAID command.
 */
class StorePictureHandler(
    private val manager: VisxAdSDKManager,
    private val url: String?,
    private var message: String?,
    private var positiveLabel: String?,
    private var negativeLabel: String?,
    private val supportedNativeFeatures: HashMap<String, Boolean>) : StorePictureTask.Callback
{
    companion object
    {
        val TAG: String = "StorePictureHandler"
    }

    init {
        // The whole flow runs from construction, so creating the handler is what triggers the
        // checks and the dialog.
        showStorePictureDialog()
    }

    /**
     * Show an AlertDialog which prompts the user for permission to store this picture.
     */
    private fun showStorePictureDialog()
    {
        // Return if there is no URL provided.
        if (url.isNullOrEmpty())
        {
            // An empty or missing URL is only logged; the web view gets no error for this case.
            logFailure("URL String null or empty")
            return
        }
        // Return if the storePicture feature is not supported by the device.
        if (supportedNativeFeatures["storePicture"] != true)
        {
            // A missing map entry counts the same as false, so the feature must be explicitly
            // flagged true.
            logFailure("Device does not supports the MRAID storePicture method")
            return
        }
        val parsedUrl: URL
        try
        {
            parsedUrl = URL(url)
        }
        catch (e: MalformedURLException)
        {
            // Unlike the two checks above, a malformed URL is also reported to the web view as a
            // storePicture error.
            manager.webView?.sendError("Image URL is malformed.", "storePicture")
            val failureMessage: String = Log.getStackTraceString(e)
            logFailure(failureMessage)
            return
        }
        // Only null is replaced by a default; an empty string is kept and shown as an empty
        // message or label.
        if (null == message)
            message = "Do you want to save this picture to your device?"
        if (null == positiveLabel)
            positiveLabel = "yes"
        if (null == negativeLabel)
            negativeLabel = "no"
        val currentContext = if(manager.interstitial) {
            // For interstitials the context is taken out of the shared map, which consumes the
            // entry; the !! requires an entry to be present under that key.
            VisxAdSDKManager.contexts.remove("context.key")!!
        } else {
            manager.context
        }
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(currentContext)
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.setMessage(message)
        // The task reports back through onTaskFinished because this handler is passed as its
        // callback.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
            DialogInterface.OnClickListener { dialog, id ->
                StorePictureTask(parsedUrl, currentContext, this)
            }
        )
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
            DialogInterface.OnClickListener { dialog, id ->
                manager.webView?.sendError("User does not permit storing this picture.", "storePicture")
                logFailure("User does not permit storing this picture.")
            }
        )
        // Dismissing the dialog without pressing a button is treated the same as pressing the
        // negative button.
        alertDialog.setOnCancelListener {
            manager.webView?.sendError("User does not permit storing this picture.", "storePicture")
            logFailure("User does not permit storing this picture.")
        }
        alertDialog.show()
        // Both trackers are notified as soon as the dialog is shown, before the user has chosen.
        manager.actionTracker.onAdLeftApplication()
        manager.internalActionTracker.onAdLeftApplication()
    }

    /**
     * Called by the StorePictureTask when it has finished. Reports success or the error message of the outcome to
     * the ad view.
     */
    override fun onTaskFinished(result: StorePictureTaskOutcome?)
    {
        // A null result is not SUCCESS, so it takes the else branch and, having no error message,
        // ends in the warning.
        if (result == StorePictureTaskOutcome.SUCCESS)
        {
            val infoMap: HashMap<String, String> = HashMap()
            infoMap["action"] = "storePicture"
            manager.webView?.fireEvent("success", infoMap)
        }
        else
        {
            result?.errorMessage?.let {
                manager.webView?.sendError(it, "storePicture")
                logFailure(it)
            }?:run {
                VisxWarnLog.warn(
                    VISXLog,
                    "Error message in onTaskFinished for PictureStoring is null",
                    "msg",
                    "VISX_SDK --->",
                    "Error message in onTaskFinished for PictureStoring is null"
                )
            }
        }
    }

    /**
     * Logs a failed storePicture attempt.
     */
    private fun logFailure(failure: String) {
        // Logged at INFO level to the remote logging destination, with the failure text appended
        // to the fixed prefix.
        VISXLog.logToDestinations(
            LogType.REMOTE_LOGGING, TAG,
            StringBuilders.create(TAG, "TAG", "MraidStorePictureFailed ").append(failure).toString(),
            VisxLogLevel.INFO, "storePicture", manager
        )
    }

}
