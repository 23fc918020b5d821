/*
 * Routes MRAID open requests from an ad to an external landing page, either directly or behind a
 * confirmation dialog whose OK button leads into the same openUrl path. openUrl notifies both
 * trackers around the page opening. For interstitial or expanded ads, it then reports the modal as
 * closed.
 */
package com.zendelia.visx.sdk.mraid

import android.app.AlertDialog
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.mraid.properties.EnhancedMraidProperties
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.Util
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

internal object BrowserHandler {

    internal fun showAlertDialog(
        manager: VisxAdSDKManager,
        data: EnhancedMraidProperties.AlertData,
        url: String,
        requiresClientClick: Boolean
    ) {
        val builder = AlertDialog.Builder(manager.context)
        builder.setTitle(data.title)
        builder.setMessage(data.message)
        // Only the positive button opens the URL. Cancelling just dismisses the dialog, so no
        // tracker events fire.
        builder.setPositiveButton(data.okButtonLabel) { _, _ ->
            openUrl(manager, url, requiresClientClick)
        }
        builder.setNegativeButton(data.cancelButtonLabel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    internal fun openUrl(
        manager: VisxAdSDKManager,
        url: String?,
        requiresClientClick: Boolean
    ) {
        // Interstitial close is announced before the landing page is attempted, whether or not it
        // then opens.
        if (manager.isInterstitial) {
            manager.actionTracker.onInterstitialWillBeClosed()
            manager.internalActionTracker.onInterstitialWillBeClosed()
        }

        var decodedUrl: String? = url

        try {
            decodedUrl = decodedUrl?.let { URLDecoder.decode(it, "UTF-8") }
        } catch (e: UnsupportedEncodingException) {
            // Do nothing
        }

        // The four events fire only when openLandingPage reports success. A null url falls back to
        // an empty string here.
        if (Util.openLandingPage(
                manager,
                decodedUrl ?: "",
                requiresClientClick
            )
        ) {
            manager.actionTracker.onAdLeftApplication()
            manager.internalActionTracker.onAdLeftApplication()
            manager.actionTracker.onLandingPageOpened(true)
            manager.internalActionTracker.onLandingPageOpened(true)
        }

        // Runs whatever the landing page result was, so the modal is reported closed even when
        // opening failed.
        if (manager.isInterstitial || manager.state == MraidProperties.State.EXPANDED) {
            manager.notifyModalClosed()
        }
    }
}
