package com.zendelia.visx.sdk.logger

import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.util.Util

object VISXLog {

    /**
     * Logs a configuration mapping error message.
     */
    @JvmStatic
    fun logConfigMappingError() {
        Log.e("VISX_SDK --->", "RemoteConfig -> ConfigResponseMapper -> ERROR Mapping in init()")
    }

    /**
     * Logs a warning message.
     *
     * @param msg The message to be logged.
     */
    @JvmStatic
    fun logWarning(msg: String) {
        Log.w("VISX_SDK --->", msg)
    }

    /**
     * Logs an informational message.
     *
     * @param msg The message to be logged.
     */
    @JvmStatic
    fun logInfo(msg: String) {
        Log.i("VISX_SDK --->", msg)
    }

    /**
     * Logs a verbose message.
     *
     * @param tag The tag for the log message.
     * @param msg The message to be logged.
     */
    @JvmStatic
    fun logVerbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    /**
     * Logs an informational message with a specified tag.
     *
     * @param tag The tag for the log message.
     * @param msg The message to be logged.
     */
    @JvmStatic
    fun logInfoWithTag(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /**
     * Logs a message with a specified log level.
     *
     * @param message The message to be logged.
     * @param level The log level to use.
     */
    @JvmStatic
    fun logWithLevel(message: String, level: VisxLogLevel) {
        // The Android log priority follows the level's position in VisxLogLevel
        when (level.ordinal) {
            // Ordinals 0 and 2 both map to info priority; any other ordinal skips the prioritized
            // line.
            0, 2 -> Log.i("VISX_SDK --->", "$message Level: $level")
            1 -> Log.d("VISX_SDK --->", "$message Level: $level")
            3 -> Log.v("VISX_SDK --->", "$message Level: $level")
            4 -> Log.w("VISX_SDK --->", "$message Level: $level")
            5 -> Log.e("VISX_SDK --->", "$message Level: $level")
        }
        // The plain message is logged at info after the leveled line, so every call writes it at
        // least once and usually twice.
        Log.i("VISX_SDK --->", message)
    }

    /**
     * Logs a message to the specified destinations based on the log type.
     *
     * @param logType The type of logging destination.
     * @param className The context or name of the class where the log is generated.
     * @param message The message to be logged.
     * @param level The log level to use.
     * @param methodName The name of the method where the log is generated.
     * @param manager The VISX Ad SDK Manager instance.
     */
    @JvmStatic
    fun logToDestinations(logType: LogType, className: String, message: String, level: VisxLogLevel, methodName: String, manager: VisxAdSDKManager) {
        // Console logging happens here even when no remote logger is set.
        if (logType == LogType.CONSOLE) {
            logWithLevel(message, level)
        }

        // Each call builds fresh labels, so the extra keys below never leak between calls.
        val labels = VisxLogLabel()
        labels.labelsMap["context"] = className
        labels.labelsMap["adUnitId"] = manager.adUnitId
        // Falls back to fixed text so the appName label is never null.
        labels.labelsMap["appName"] = Util.getAppName(manager.context) ?: "App name could not be acquired"

        // Without a remote logger no remote, file or extra console output happens for any log
        // type.
        if (manager.remoteLogger != null) {
            // Destinations are chosen by the log type's position in LogType
            when (logType.ordinal) {
                // Ordinal 1 logs to the console again and sends only levels whose value is above
                // 400 to the server and the file.
                1 -> {
                    logWithLevel(message, level)
                    if (level.value > 400) {
                        VisxRemoteLogger.sendLogToServer(level, message, methodName, manager, labels.labelsMap)
                        VisxRemoteLogger.writeToFile(manager.context, message)
                    }
                }
                // Ordinal 2 logs to the console and always reports an error remotely, whatever the
                // level.
                2 -> {
                    logWithLevel(message, level)
                    VisxRemoteLogger.reportErrorRemotely(manager, message, methodName, labels.labelsMap)
                }
                // Ordinal 3 is like ordinal 1 but without console output.
                3 -> {
                    if (level.value > 400) {
                        VisxRemoteLogger.sendLogToServer(level, message, methodName, manager, labels.labelsMap)
                        VisxRemoteLogger.writeToFile(manager.context, message)
                    }
                }
                // Ordinal 4 reports remotely without console output; ordinal 0 matches no branch
                // here.
                4 -> {
                    VisxRemoteLogger.reportErrorRemotely(manager, message, methodName, labels.labelsMap)
                }
            }
        }
    }
}
