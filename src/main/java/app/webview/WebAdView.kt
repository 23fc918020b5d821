/*
 * FrameLayout hosting a WebView that renders ad markup with scrolling turned off and JavaScript
 * on. loadHtml posts to the view's queue, and renderAndLoad then completes the markup into an HTML
 * document, adds a centering stylesheet, fills in the auction price and loads the result with no
 * base URL.
 */
package app.webview

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.interaction.AdInteractionDelegate
import app.log.TagProvider

class WebAdView(context: Context) : FrameLayout(context), TagProvider {
    val webView = WebView(context)

    var adInteractionDelegate: AdInteractionDelegate? = null

    override val tag: String
        get() = "RTBAdWebView"

    companion object {
        private fun isMoveEvent(v: View, event: MotionEvent): Boolean {
            // Action 2 is MotionEvent.ACTION_MOVE; returning true consumes move events so they do
            // not reach the WebView's own touch handling.
            return event.action == 2
        }

        fun renderAndLoad(markup: String, price: Float, delegate: WebAdView) {
            var html = markup
            // The checks read the original markup, so a fragment like <div>ad</div> becomes
            // <html><head></head><body><div>ad</div></body></html> before the style is added.
            if (!markup.contains("<html")) {
                html = "<html>$markup</html>"
            }
            if (!markup.contains("<head")) {
                html = html.replace("<html>", "<html><head></head>")
            }
            if (!markup.contains("<body")) {
                html = html.replace("</head>", "</head><body>")
                    .replace("</html>", "</body></html>")
            }
            // The style goes in just before </head>, and the literal ${AUCTION_PRICE} macro is
            // replaced with the Float's text, so a price of 1.5f inserts 1.5.
            val mark = html.replace(
                "</head>",
                "<style>body {width: 100%; height: 100%; padding:0; margin:0; display: table; scale: 1; } " +
                    "center {display: table-cell; vertical-align: middle;}</style></head>",
            ).replace("\${AUCTION_PRICE}", price.toString())
            delegate.webView.loadDataWithBaseURL(
                null,
                mark,
                "text/html",
                "utf-8",
                null,
            )
        }
    }

    init {
        setVisibility(VISIBLE)
        setHorizontalScrollBarEnabled(false)
        isNestedScrollingEnabled = false
        setScrollContainer(false)
        setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        webView.isNestedScrollingEnabled = false
        webView.setScrollContainer(false)
        webView.setVerticalScrollBarEnabled(false)
        webView.setWebChromeClient(WebAdChromeClient())
        webView.setWebViewClient(WebAdViewClient(this))
        webView.clearHistory()
        webView.clearCache(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webView.setOnTouchListener { v, event ->
            isMoveEvent(
                v,
                event,
            )
        }
        addView(webView)
    }

    fun loadHtml(markup: String, price: Float) {
        // post defers the render to the view's UI thread queue, so callers on other threads do not
        // touch the WebView directly.
        post {
            renderAndLoad(markup, price, this)
        }
    }
}
