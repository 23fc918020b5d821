package com.zendelia.visx.sdk.logger

import android.content.Context
import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.connection.BaseNetworkManager
import com.zendelia.visx.sdk.connection.HttpConnection
import com.zendelia.visx.sdk.remote_config.model.ParametersItem
import com.zendelia.visx.sdk.util.Convert
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A null or empty parameter list skips validation; any other list makes construction throw.
 */
class VisxRemoteLogger(parameters: ArrayList<ParametersItem>?) {

    init {
        if (parameters != null && parameters.isNotEmpty()) {
            validateParameters(parameters)
        }
    }

    companion object {

        @JvmField
        val defaultValue = 0

        /**
         * Validates the remote parameters for logging preferences.
         *
         * @param it A list of parameters to validate.
         */
        @JvmStatic
        fun validateParameters(it: ArrayList<ParametersItem>?) {
            // Null and empty lists return without effect.
            if (!it.isNullOrEmpty()) {
                val iterator = it.iterator()
                if (iterator.hasNext()) {
                    // Any non-empty list ends in a NullPointerException at its first item
                    iterator.next()
                    throw NullPointerException()
                }
            }
        }

        /**
         * Reports an error remotely by sending it to the server.
         * The message is also sent as an ERROR log entry and appended to the log file.
         *
         * @param visxInstance The current VISX Ad SDK Manager instance.
         * @param message The error message to be reported.
         * @param originMethod The name of the method where the error originated.
         * @param labels Additional labels to be included with the log entry.
         */
        @JvmStatic
        fun reportErrorRemotely(visxInstance: VisxAdSDKManager, message: String, originMethod: String, labels: HashMap<String, String>?) {
            // Create a formatted date string in the required format
            // "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (ISO 8601)
            val utcFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // The pattern ends in a literal Z, so the formatter must use UTC for the timestamp to
            // be correct.
            utcFormatter.timeZone = TimeZone.getTimeZone("UTC")
            val formattedDate = utcFormatter.format(Date())

            // Replace any typographic apostrophes with a standard single quote
            val modifiedMessage = message.replace("’", "'")

            val errorBody = JSONObject()
            val errorBodyServiceContext = JSONObject()
            val errorBodyContext = JSONObject()
            val errorBodyReportLocation = JSONObject()

            // On a JSON error the body becomes an empty string, and the POST below is still sent.
            val errorBodyString =
                try {
                    // Populate errorBody with properties
                    errorBody.put("message", modifiedMessage)
                    errorBody.put("eventTime", formattedDate)

                    // Populate errorBodyServiceContext with service information
                    errorBodyServiceContext.put("service", "VISX SDK")
                    errorBodyServiceContext.put("version", "4.1.2")
                    errorBodyServiceContext.put("resourceType", "global")

                    // Populate errorBodyReportLocation with details about where the error occurred
                    errorBodyReportLocation.put("lineNumber", 0)
                    errorBodyReportLocation.put("filePath", "/com/zendelia/visx/sdk/android")
                    errorBodyReportLocation.put("functionName", originMethod)
                    errorBodyContext.put("reportLocation", errorBodyReportLocation)

                    // Nest errorBodyServiceContext and errorBodyContext objects within errorBody
                    errorBody.put("serviceContext", errorBodyServiceContext)
                    errorBody.put("context", errorBodyContext)

                    errorBody.toString()
                } catch (e: JSONException) {
                    Log.w("VISX_SDK --->", e)
                    ""
                }

            // The error report, the ERROR log entry and the file write always all run, in this
            // order, and none depends on the others succeeding.
            val error = HttpConnection(BaseNetworkManager.VISXAdUnitIDResponseHandler(visxInstance))
            error.start(HttpConnection.HttpMethod.POST, "https://logging.example/remote-logging/remote-error", errorBodyString)

            // The unmodified message is passed; sendLogToServer does its own apostrophe
            // replacement.
            sendLogToServer(level = VisxLogLevel.ERROR, message = message, methodName = originMethod, visxAdSDKManager = visxInstance,labels = labels)

            writeToFile(visxInstance.context, message)
        }

        /**
         * Sends a log entry to the remote server.
         *
         * @param level The log level of the entry.
         * @param message The log message.
         * @param methodName The name of the method where the log is generated.
         * @param visxAdSDKManager The current instance of the SDK manager.
         * @param labels Additional labels to be included in the log entry.
         */
        fun sendLogToServer(level: VisxLogLevel, message: String, methodName: String, visxAdSDKManager: VisxAdSDKManager, labels: HashMap<String, String>?) {
            // A new formatter is made per call since SimpleDateFormat instances are not
            // thread-safe to share.
            val utcFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            utcFormatter.timeZone = TimeZone.getTimeZone("UTC")
            val formattedDate = utcFormatter.format(Date())

            // Replace typographic apostrophes with standard single quotes
            val modifiedMessage = message.replace("’", "'")

            val logPayloadArray = JSONArray()
            val logPayloadObject = JSONObject()
            val logPayloadObjectSourceLocation = JSONObject()
            val logPayloadObjectResource = JSONObject()
            val labelsJson = JSONObject()

            try {
                // Construct the log payload object with message, severity, and timestamp
                logPayloadObject.put("message", modifiedMessage)
                // The severity is the enum itself, so the server receives the level's string form.
                logPayloadObject.put("severity", level)
                logPayloadObject.put("timestamp", formattedDate)

                // Set the source location for the log
                logPayloadObjectSourceLocation.put("function", methodName)

                // Specify the resource type as global
                logPayloadObjectResource.put("type", "global")

                // Add labels to the log payload if they exist
                if (!labels.isNullOrEmpty()) {
                    // Labels are copied one by one; a null or empty map leaves an empty labels
                    // object.
                    labels.forEach { (key, value) -> labelsJson.put(key, value) }
                }

                // Attach all the constructed objects to the main log payload
                logPayloadObject.put("labels", labelsJson)
                // A JSON error leaves the object partly filled, yet it is still wrapped and sent.
                logPayloadObject.put("sourceLocation", logPayloadObjectSourceLocation)
                logPayloadObject.put("resource", logPayloadObjectResource)
            } catch (e: JSONException) {
                Log.w("VISX_SDK --->", e)
                e.printStackTrace()
            }

            // Add the constructed log payload object to the array
            logPayloadArray.put(logPayloadObject)

            // The server receives a JSON array holding a single entry.
            val logPayloadString = logPayloadArray.toString()
            val logger = HttpConnection(BaseNetworkManager.VISXAdUnitIDResponseHandler(visxAdSDKManager))
            logger.start(HttpConnection.HttpMethod.POST, "https://logging.example/remote-logging/remote-logs", logPayloadString)
        }

        /**
         * Appends a message to the log file, creating the file if it does not exist.
         *
         * @param context The application context used for file operations.
         * @param message The message to be written to the file.
         */
        fun writeToFile(context: Context, message: String) {
            // The raw string starts with a blank line, so after trimIndent each entry begins on a
            // new line, e.g. "\nmsg".
            val testString = """

            $message
            """.trimIndent()

            // The file lives in app-private storage under the application context, not the
            // caller's context.
            val file = File(context.applicationContext.filesDir, "visx_logs.log")
            if (file.exists()) {
                val oldSize = file.length()
                // Integer division rounds down, so a 1023-byte file counts as 0 KB.
                val kbSize: Long = (oldSize / 1024)

                // The message is appended whether or not the file is under the size limit (450 KB when none is set)
                if (Convert.parseLimit("") > 0 && kbSize < Convert.parseLimit("") || Convert.parseLimit("") == 0 && kbSize < 450) {
                    try {
                        // Append the message to the file
                        FileWriter(file.absoluteFile, true).use { fw ->
                            BufferedWriter(fw).use { bw ->
                                bw.write(testString)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        // Append the message to the file
                        FileWriter(file.absoluteFile, true).use { fw ->
                            BufferedWriter(fw).use { bw ->
                                bw.write(testString)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else {
                try {
                    // Create a new file and write the message
                    context.openFileOutput("visx_logs.log", Context.MODE_PRIVATE).use {
                        OutputStreamWriter(it).apply {
                            write(testString)
                            flush()
                            // use closes the stream too; flush must come before close so the text
                            // is not lost.
                            close()
                        }
                    }
                } catch (e: IOException) {
                    Log.w("VISX_SDK --->", e)
                    e.printStackTrace()
                }
            }
        }

    }
}
