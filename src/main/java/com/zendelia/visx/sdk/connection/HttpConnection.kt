/*
 * Runs one HTTP request as a queued Runnable and reports its progress as Messages on a Handler,
 * which is a main-looper handler unless one is passed to the constructor. start2 stores the
 * method, url and body, then enqueues this object with the lazily created ConnectionManager
 * singleton; run later posts a start message, sends the request through HttpClient, posts a
 * completion or exception message and finally calls done on the manager. Because run reads the
 * fields start2 sets, calling run before start2 fails inside the try block and is reported as an
 * exception message.
 */
package com.zendelia.visx.sdk.connection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zendelia.visx.sdk.logger.VISXLog

class HttpConnection() : Runnable {
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var method: HttpMethod? = null
    private lateinit var url: String
    private var data: String = ""
    var listener: ConfigResponseListener? = null
    var notifyListener = false
    interface ConfigResponseListener{
        fun onResponseReceivedListener(response: String)
    }

    enum class HttpMethod {
        GET, POST
    }

    constructor(handler: Handler) : this() {
        this.handler = handler
    }


    /**
     * 	Executes the connection
     */
    fun start2(m: HttpMethod, u: String, d: String?) {
        this.method = m
        url = u
        // A null body becomes an empty string, so HttpClient is given a non-null body.
        data = if (d != null) {
            d
        } else {
            ""
        }

        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = ConnectionManager()
        }
        ConnectionManager.instance?.enqueue(this)

        VISXLog.logInfoWithTag(TAG, "create() with method: ${m.name} url: $url data: $d")
    }

    /**
     * Executes the http request. Is called by the http manager, do not call this directly.
     *
     */
    override fun run() {
        handler.sendMessage(Message.obtain(handler, HTTP_ACTION_START))

        val cli = HttpClient()
        cli.addHeader("http.protocol.handle-redirects",  "true")
        cli.readTimeout = 25000

        if (method == HttpMethod.POST) {
            cli.addHeader("Content-Type",  "application/json")
            cli.addHeader("Accept",  "*/*")
            cli.addHeader("token",  "YOUR_API_TOKEN")
        }

        try {
            val `in` = cli.execute(method!!, url, data)

            handleResponse(`in`)
        } catch (ex: Exception) {
            // With notifyListener on and a listener set, the exception goes out under code 3
            // instead of 1; in both cases the Exception itself is the message object.
            if (notifyListener && listener != null) {
                handler.sendMessage(Message.obtain(handler, HTTP_ACTION_EXCEPTION_V_RESPONSE, ex))
            } else {
                handler.sendMessage(Message.obtain(handler, HTTP_ACTION_EXCEPTION, ex))
            }
        }

        //
        // Notify the manager that this request is done
        //
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = ConnectionManager()
        }
        // This runs after success and failure alike, since the catch above absorbs every Exception
        // from the request.
        ConnectionManager.instance?.done(this)
    }

    /**
     * Sends the message to the listener
     *
     */
    private fun handleResponse(`in`: HttpClient.Response) {
        // POST responses end here: no completed message is posted and the listener is not called.
        if(`in`.method == HttpMethod.POST.name)
            return
        val data = Bundle()
        data.putString(HTTP_BUNDLE_CONTENTTYPE_KEY, `in`.contentType)

        val message = Message.obtain(handler, HTTP_ACTION_COMPLETED, `in`.body)
        data.putInt(HTTP_BUNDLE_STATUSCODE_KEY, `in`.statusCode!!)
        message.data = data

        // The listener is called directly on the thread running run, before the completed message
        // is posted to the handler.
        if (notifyListener) {
            listener?.onResponseReceivedListener(`in`.body)
        }
        handler.sendMessage(message)
    }

    companion object {
        private const val TAG = "HttpConnection"
        const val HTTP_ACTION_START = 0
        const val HTTP_ACTION_EXCEPTION = 1
        private const val HTTP_ACTION_EXCEPTION_V_RESPONSE = 3
        const val HTTP_ACTION_COMPLETED = 2
        const val HTTP_BUNDLE_STATUSCODE_KEY = "statuscode_key"
        const val HTTP_BUNDLE_CONTENTTYPE_KEY = "contenttype_key"
    }
}
