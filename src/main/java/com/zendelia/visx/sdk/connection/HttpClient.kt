package com.zendelia.visx.sdk.connection

import com.zendelia.visx.sdk.logger.VISXLog
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Each instance keeps its own header map and timeouts, so HttpConnection builds a fresh client per
 * request.
 */
class HttpClient {
    private val connectTimeout = 10000
    var readTimeout = 15000
    private var headers: HashMap<String, String?>? = null
    /**
     * 	Performs the request to the server. Has to be called in a background thread.
     *
     * @param method The HTTP method to use (GET or POST)
     * @param url The url including protocol
     * @param body	The post body or empty string if method was GET
     * @return	The Response object
     *
     */
    fun execute(method: HttpConnection.HttpMethod, url: String?, body: String?): Response {
        val url = URL(url)


        // The cast only succeeds for https URLs; a plain http URL throws ClassCastException before
        // any header is set.
        val urlConnection = url.openConnection() as HttpsURLConnection

        if (headers != null) {
            for (key in headers!!.keys){
                urlConnection.addRequestProperty(key, headers!![key])
            }
        }

        urlConnection.requestMethod = method.name
        urlConnection.readTimeout = readTimeout
        urlConnection.connectTimeout = connectTimeout
        if (method == HttpConnection.HttpMethod.POST) {
            urlConnection.doOutput = true

            // The body is written before responseCode is read, because reading the status sends
            // the request and closes the output side.
            urlConnection.outputStream.use {os ->
                val inputBytes: ByteArray? = body?.toByteArray(charset("utf-8"))
                // A null body writes zero bytes, so a POST with no body still goes out with an
                // empty payload.
                os.write(inputBytes, 0, inputBytes?.size ?: 0)
            }
        }

        try {
            val statusCode = urlConnection.responseCode
            val contentType = urlConnection.contentType
            val isr: BufferedInputStream
            // Only 200 and 201 read from inputStream; every other status reads errorStream, or an
            // empty stream when there is none.
            if (urlConnection.responseCode == 200
                    || urlConnection.responseCode == 201) {
                isr = BufferedInputStream(urlConnection.inputStream)
                VISXLog.logInfoWithTag(TAG, "HttpClient ResponseCode 20X OK")
            } else {
                isr = BufferedInputStream(urlConnection.errorStream ?: ByteArrayInputStream(ByteArray(0)))
                VISXLog.logInfoWithTag(TAG, "HttpClient ResponseCode NON-20X: ${urlConnection.responseCode}")
            }
            val rd = BufferedReader(InputStreamReader(isr))
            var line: String?
            val response = StringBuilder()
            while (true) {
                line = rd.readLine()
                if (line == null) {
                    break
                }
                // Each line gets a trailing newline, so a one-line body "ok" comes back as "ok\n",
                // and original CR/LF endings are lost.
                response.append(line).append("\n")
            }

            val result: Response = Response(statusCode, response.toString(), contentType, method.name)
            return result
        } finally {
            urlConnection.disconnect()
        }
    }

    /**
     * A repeated key replaces the earlier value rather than adding a second header.
     */
    fun addHeader(key: String, value: String){
        if (headers == null) {
            headers = HashMap<String, String?>()
        }

        headers!![key] = value
    }

    class Response(val statusCode: Int?, val body: String, val contentType: String?, val method: String)

    companion object {
        const val TAG = "HttpClient"
    }
}
