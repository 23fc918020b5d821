package com.zendelia.visx.sdk.mediation.backfilling

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.adview.tracker.InternalActionTrackerImpl
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mediation.VISXMediationEventListener
import com.zendelia.visx.sdk.mediation.adapter.VisxMediationAdapter
import com.zendelia.visx.sdk.mediation.adapter.model.BackfillingResponse
import com.zendelia.visx.sdk.mediation.adapter.model.Mediation
import com.zendelia.visx.sdk.remote_config.RemoteConfigHandler
import com.zendelia.visx.sdk.remote_config.validator.ConfigValidatorUtil
import com.zendelia.visx.sdk.util.targeting.Request
import com.zendelia.visx.sdk.util.targeting.VISXAdTargeting
import org.json.JSONException

/**
 * This class is used to handle the mediation object received as a backfilling response from ad server and
 * make sure that it initializes the right mediation.
 * It loops over the list of mediation objects until either it helps or we reach the end of the list (in case of failure in ad fetching).
 * that is why we use a static counter(mediationIndex)
 *
 * this class inspects the backfilling response and decides what to do next.
 *
 */
class BackfillingMediationHandler(private val backfillingResponse: BackfillingResponse,
                                  private val manager: VisxAdSDKManager,
                                  private val internalActionTracker: InternalActionTrackerImpl,
                                  actionTracker: ActionTracker) {

    private var mediationAdapter: VisxMediationAdapter? = null
    private val mediations: MutableList<Mediation?> = ArrayList()
    private val eventListener: VISXMediationEventListener = VISXMediationEventListener(internalActionTracker, actionTracker, manager)

    /**
     * Initializes the mediation at the current index, or reports that there is no ad to show
     */
    fun initMediation(context: Context) {
        var currentMediation: Mediation? = null
        if (mediations.size > mediationIndex) {
            currentMediation = mediations[mediationIndex]
        } else {
            // Resetting here means the next backfilling run starts again from the first mediation.
            mediationIndex = 0
        }
        if (currentMediation != null) {
            try {
                if (currentMediation.className != null) {
                    VISXLog.logToDestinations(LogType.REMOTE_LOGGING, logTag, currentMediation.className, VisxLogLevel.DEBUG, "initMediation()", manager)
                }
                // An empty string from buildClassName makes Class.forName throw
                // ClassNotFoundException, which is reported through onAdapterError.
                val mediationObjectClass = Class.forName(buildClassName(currentMediation.packageName, currentMediation.className), false, javaClass.classLoader)
                // Loading without initialization (false) avoids running static initializers of
                // classes that turn out not to be adapters.
                if (VisxMediationAdapter::class.java.isAssignableFrom(mediationObjectClass)) {
                    val mediationAdapterObject = mediationObjectClass.newInstance() as VisxMediationAdapter
                    // Parameters are extended before loadAd so the adapter receives platform,
                    // version, ad unit and package.
                    addRequestParameters(currentMediation)
                    mediationAdapter = mediationAdapterObject
                    mediationAdapter?.loadAd(currentMediation.parameters, context, eventListener)
                } else {
                    onAdapterNotFound()
                }
            } catch (e: InstantiationException) {
                onAdapterError(" InstantiationException: $e", "initMediation()")
            } catch (e: IllegalAccessException) {
                onAdapterError(" IllegalAccessException: $e", "initMediation()")
            } catch (e: ClassNotFoundException) {
                onAdapterError(" ClassNotFoundException: $e", "initMediation()")
            }
        } else {
            // Reached both for an empty filtered list and when the index ran past the end.
            internalActionTracker.onAdLoadingFailed(manager, "VIS.X: Mediation was activated, but there is no ad to show.", 303, true)
            VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, "VIS.X: Mediation was activated, but there is no ad to show.", VisxLogLevel.DEBUG, "initMediation()", manager)
        }
    }

    companion object {
        /**
         * Builds the class name from package name and mediation name
         * First, it checks if the classPackage and className are not null or empty.
         * @param classPackage mediation object package
         * @param className mediation name
         * @return  formatted String in the form of package.className
         */
        fun buildClassName(classPackage: String?, className: String?): String {
            // Example: "com.a" and "B" give "com.a.B"; either part null or empty gives "".
            if (!classPackage.isNullOrEmpty() && !className.isNullOrEmpty()) {
                return "$classPackage.$className"
            } else {
                VISXLog.logWarning("Class package and/or className null or empty | classPackage value: $classPackage className value: $className")
            }
            return ""
        }

        /**
         * Static and shared by every handler instance, so concurrent handlers would move each
         * other's position.
         */
        @JvmField
        var mediationIndex: Int

        init {
            mediationIndex = 0
        }

        const val logTag = "BackfillingMediationHandler"

        fun isFallbackEmpty(manager: VisxAdSDKManager?, fallback: String): Boolean {
            return try {
                val backfillingResponse: BackfillingResponse = BackfillingResponseParser.parseResponse(fallback)
                // Also true when the response parses but has no mediation array, since the parser
                // leaves the list null then.
                fallback == "{}" || (backfillingResponse.mediations == null || backfillingResponse.mediations?.isEmpty()!!)
            } catch (e: JSONException) {
                e.printStackTrace()
                // Throws if manager is null and parsing fails, despite the nullable parameter.
                VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, e.message ?: "", VisxLogLevel.WARNING, "isFallbackEmpty()", manager!!)
                true
            }
        }
    }

    /**
     * Adds the SDK platform, SDK version, ad unit and app package to the mediation parameters
     *
     * @param mediationAdapter mediation object whose parameters are extended
     */
    private fun addRequestParameters(mediationAdapter: Mediation) {
        if (mediationAdapter.parameters != null) {
            // Writes into the manager's own map, so these keys stay in manager.params after this
            // call.
            val requestParams: MutableMap<String, String> = manager.params
            requestParams[Request.platformKey] = "visx_sdk_android"
            requestParams[Request.versionKey] = "4.1.2"
            requestParams[Request.adUnitKey] = manager.adUnitId
            try {
                requestParams[Request.packageKey] = VISXAdTargeting.getAppPackage(manager.context)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("VISX-SDK", "App package cannot be obtained for mediation parameter -> " + e.message)
            }
            // Request keys overwrite same-named keys from the server parameters.
            mediationAdapter.parameters.putAll(requestParams)
        }
    }

    /**
     * Processes the BackfillingResponse object.
     * Keeps the mediation objects whose adapter class can be loaded from the className and packageName
     * parameters, then initializes the current mediation.
     */
    private fun processBackfilling(context: Context) {
        try {
            if (backfillingResponse.mediations != null) {
                // Only adapters whose class loads and instantiates end up in this.mediations;
                // nulls and missing classes are dropped with a warning.
                this.filterInstalledMediations(backfillingResponse.mediations!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("VISX_SDK --->", "BackfillingResponse parsing issue: ", e)
        }
        // Runs even after a failure above, so an empty list leads to the "no ad to show" report.
        initMediation(context)
    }


    private fun filterInstalledMediations(mediations: MutableList<Mediation?>) {
        for (index in mediations.indices) {
            val mediation = mediations[index]
            if (mediation != null) {
                val mediationFullPath = buildClassName(mediation.packageName, mediation.className)
                if (isClassFound(mediationFullPath)) {
                    this.mediations.add(mediation)
                } else {
                    VISXLog.logWarning("Class for package: ${mediation.packageName} with className ${mediation.className} not found")
                }
            } else {
                VISXLog.logWarning("Mediation Adapter in Mediation List on position $index is NULL")
            }
        }
    }

    /**
     * Checks the remote config's mediation parameters for this ad unit
     *
     */
    private fun validateRemoteConfig() {
        val remoteConfigHandler = RemoteConfigHandler.instance

        remoteConfigHandler?.getParameters(manager.adUnitId, "mediation")?.forEach { item ->
            if (item.configKey == "disable" && item.valueType == "Boolean") {
                ConfigValidatorUtil.validateValue()
            }
        }
    }

    /**
     * Checks if the mediation object class can be loaded and instantiated
     *
     * @param fullClassName adapter package and name
     * @return true: found | false: not found
     */
    private fun isClassFound(fullClassName: String): Boolean {
        try {
            val mediationObjectClass = Class.forName(fullClassName, false, javaClass.classLoader)
            if (VisxMediationAdapter::class.java.isAssignableFrom(mediationObjectClass)) {
                // The instance is created only to prove instantiation works, then discarded.
                mediationObjectClass.newInstance()
            }
            // Returns true for any loadable class, even one that is not a VisxMediationAdapter;
            // initMediation then rejects it via onAdapterNotFound.
            return true
        } catch (e: InstantiationException) {
            // Every failing candidate also reports a load failure with code 302, so filtering can
            // report several failures before initMediation runs.
            onAdapterError(" InstantiationException: $e", "isClassFound()")
        } catch (e: IllegalAccessException) {
            onAdapterError(" IllegalAccessException: $e", "isClassFound()")
        } catch (e: ClassNotFoundException) {
            onAdapterError(" ClassNotFoundException: $e", "isClassFound()")
        }
        return false
    }

    private fun onAdapterNotFound() {
        val adapterNotFoundError = "VIS.X: Mediation object received, but the class is not found in your project. Please get in touch with YOC for additional support."
        internalActionTracker.onAdLoadingFailed(manager, adapterNotFoundError, 302, true)
        VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, adapterNotFoundError, VisxLogLevel.WARNING, "initMediation()", manager)
    }

    private fun onAdapterError(error: String, methodName: String) {
        // The public message is the same for all exception types; only the logged error differs.
        val adapterError = "VIS.X: Mediation object received, but the class is not found in your project. Please get in touch with YOC for additional support."
        internalActionTracker.onAdLoadingFailed(manager, adapterError, 302, true)
        VISXLog.logToDestinations(LogType.CONSOLE_REMOTE_LOGGING, logTag, error, VisxLogLevel.WARNING, methodName, manager)
    }

    /**
     * Placed last so the properties above are initialized before processBackfilling uses them;
     * construction itself starts loading.
     */
    init {
        validateRemoteConfig()
        // A new backfilling response starts again from its first mediation.
        mediationIndex = 0
        processBackfilling(manager.context)
    }

}
