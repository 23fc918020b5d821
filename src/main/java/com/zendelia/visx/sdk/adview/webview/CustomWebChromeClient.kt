/*
 * Logs WebView browser-chrome callbacks through VISXLog, with each message prefixed by TAG. Most
 * overrides only log and then hand control back to the default WebChromeClient behavior. Two
 * callbacks differ: getDefaultVideoPoster returns its own small bitmap, and onConsoleMessage
 * consumes the message instead of passing it on.
 */
package com.zendelia.visx.sdk.adview.webview

import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.logger.VISXLog

/**
 * Extends the [WebChromeClient] by basic implementation of callback functions.
 */
class CustomWebChromeClient(visxAdManager: VisxAdSDKManager) : WebChromeClient() {

    /**
     * The WebView uses this bitmap as the poster for video elements. A new 10x10 ARGB_8888 bitmap
     * is created on each call, and all its pixels start out transparent.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onCloseWindow(window: WebView) {
        VISXLog.logInfo(
            "$TAG onCloseWindow(): WebView ${window.title}"
        )
        super.onCloseWindow(window)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        VISXLog.logInfo(
            "$TAG onConsoleMessage(): ${consoleMessage.message()}"
        )
        // Returning true marks the console message as handled, so this log line is the only record
        // of it.
        return true
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        VISXLog.logInfo(
            "$TAG onCreateWindow(): isDialog: $isDialog isUserGesture: " +
                    "$isUserGesture Message: $resultMsg"
        )
        // The default implementation returns false, so no new window is created for the request.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        VISXLog.logInfo(
            "$TAG onJsAlert(): Url: $url message: $message JsResult: $result"
        )
        // Default handling returns false, which lets the WebView show its own alert dialog.
        return super.onJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        VISXLog.logInfo(
            "$TAG onJsConfirm(): Url $url Message $message JSResult: $result"
        )
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        VISXLog.logInfo("$TAG onProgressChanged(): WebView ${view.url}")
        super.onProgressChanged(view, newProgress)
    }

    override fun onRequestFocus(view: WebView) {
        VISXLog.logInfo(
            "$TAG onRequestFocus(): WebView ${view.originalUrl}"
        )
        super.onRequestFocus(view)
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        VISXLog.logInfo("$TAG onShowCustomView()")
        super.onShowCustomView(view, callback)
    }

    companion object {
        private const val TAG = "CustomWebChromeClient"
    }

}
