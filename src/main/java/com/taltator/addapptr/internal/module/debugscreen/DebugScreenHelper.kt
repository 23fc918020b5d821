/*
 * Shows an on-device debug dialog when the device is shaken, and builds the SDK state snapshot and
 * the text it shows. enableDebugScreen checks the accelerometer and wires a ShakeDetector whose
 * shake calls showDebugDialog, which builds a dialog on the UI thread from a fresh
 * debugInfoObject. The host's activity lifecycle must call handleActivityPause and
 * handleActivityResume to stop and restart listening, and onActivityResume to recreate a dialog
 * that was open at pause. debugInfoObject gathers data from global helpers, and debugInfo renders
 * it as text, filtered by the optional configuration.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.FullscreenPlacementAbstract
import com.taltator.addapptr.internal.FullscreenPlacementImplementation
import com.taltator.addapptr.internal.NativePlacementImplementation
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ShakeDetector

/**
 * The delegate supplies the current activity, which may be null, for showing dialogs, and the
 * application, from which the sensor service is fetched.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class DebugScreenHelper(private val delegate: Delegate) {
    /**
     * Holds the dialog currently on screen, and is cleared on cancel or on pause so a stale dialog
     * is never dismissed twice.
     */
    private var debugDialog: AlertDialog? = null
    /**
     * Is true from the moment a dialog is shown until the user cancels it, and stays true across a
     * pause so onActivityResume can recreate it; it also stops showDebugDialog from stacking a
     * second dialog.
     */
    private var showingDebugDialog = false
    /**
     * When this is null, every section of debugInfo is shown.
     */
    private var configuration: AATKitDebugScreenConfiguration? = null
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    /**
     * Is set only after every sensor check in enableDebugScreen passes, and it guards register and
     * unregister so pause and resume do nothing while disabled.
     */
    private var debugScreenEnabled = false
    /**
     * Is created once and reused across disable and enable cycles, so it keeps the maximum range
     * from the first successful enable.
     */
    private var shakeDetector: ShakeDetector? = null

    @Suppress("TooGenericExceptionCaught")
    private fun addSDKIfClassExists(existingSDKs: MutableList<String>, sdkName: String, className: String) {
        // Loads the class without initializing it, through CMPImplementation's class loader, and
        // adds sdkName only when the class is found; a missing optional SDK just leaves the list
        // unchanged.
        try {
            Class.forName(className, false, CMPImplementation::class.java.classLoader)
            existingSDKs.add(sdkName)
        } catch (ignore: ClassNotFoundException) {
        }
    }

    /**
     * When consent is required, the ID is read only if consent for the ad ID was given, and null
     * is returned otherwise; without a consent requirement it is always read. debugInfo prints
     * null as "Unavailable".
     */
    private fun getAdvertisingId(): String? {
        return if (ConsentHelper.isConsentRequired) {
            if (ConsentHelper.addApptrHasConsentForAdId()) {
                AdvertisingIdHelper.getAdvertisingIdString()
            } else null
        } else {
            AdvertisingIdHelper.getAdvertisingIdString()
        }
    }

    private fun showDebugDialogInternal(activity: Activity) {
        // Each dialog gets a fresh snapshot, and the callback lets the dialog turn off shake
        // detection.
        val dialogBuilder = DebugScreenAlertDialogBuilder(
            activity,
            configuration,
            debugInfoObject
        ) { disableDebugScreen() }
        val dialog = dialogBuilder.create()
        dialog.setCancelable(true)
        // Only a cancel, such as back or an outside tap, resets the state; dismiss() in
        // handleActivityPause does not fire this listener, so showingDebugDialog stays true for
        // onActivityResume.
        dialog.setOnCancelListener {
            showingDebugDialog = false
            debugDialog = null
        }
        showingDebugDialog = true
        dialog.show()
        debugDialog = dialog
    }

    /**
     * Affects only debugInfo renders and dialogs built after this call.
     */
    fun configureDebugScreen(configuration: AATKitDebugScreenConfiguration) {
        this.configuration = configuration
    }

    /**
     * Unregisters only; sensorManager, accelerometer and shakeDetector are kept for a later
     * enable.
     */
    fun disableDebugScreen() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
            debugScreenEnabled = false
        }
    }

    /**
     * Each failed check returns quietly and leaves debugScreenEnabled false, so a later call
     * retries. With startListening false the screen is only armed, and the listener is registered
     * by the next handleActivityResume.
     */
    fun enableDebugScreen(startListening: Boolean) {
        if (!debugScreenEnabled) {
            sensorManager = delegate.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            if (sensorManager == null) {
                return
            }
            accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            if (accelerometer == null) {
                return
            }
            val maximumRange = accelerometer!!.maximumRange
            // Rejects sensors with a small maximum range: a range of 10.0 returns here, while 19.6
            // continues.
            if (maximumRange < MIN_ACCELEROMETER_RANGE) {
                return
            }
            debugScreenEnabled = true
            if (shakeDetector == null) {
                shakeDetector = ShakeDetector(maximumRange, object : ShakeDetector.OnShakeListener {
                    override fun onShake() {
                        showDebugDialog()
                    }
                })
            }
            if (startListening) {
                // The reported maximum range is handed to the detector above, and this listener is
                // removed again in disableDebugScreen and handleActivityPause.
                sensorManager!!.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    /**
     * Each section depends on a flag that counts as shown when no configuration is set.
     */
    val debugInfo: String
        get() {
            val result = StringBuilder()
            // One snapshot is taken so every section describes the same moment.
            val debugInfo = debugInfoObject

            result.append("AATKit Version: ").append(Version.FULL_NAME).append("\n\n")

            val showBundleId = configuration == null || configuration!!.showBundleId
            val showTestMode = configuration == null || configuration!!.showTestMode
            val showConsent = configuration == null || configuration!!.showConsent
            val showLoadingAds = configuration == null || configuration!!.showLoadedAndLoadingAds
            val showAvailableNetworks =
                configuration == null || configuration!!.showAvailableNetworks
            val showDisabledNetworks = configuration == null || configuration!!.showDisabledNetworks
            val showRemovedNetworks = configuration == null || configuration!!.showRemovedNetworkSDKs
            val showUnsupportedNetworks =
                configuration == null || configuration!!.showUnsupportedNetworks
            val showExtraSDKs = configuration == null || configuration!!.showExtraSDKs
            val showDeviceType = configuration == null || configuration!!.showDeviceType
            val showAdvertisingId = configuration == null || configuration!!.showAdvertisingId

            if (showBundleId) {
                result.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
            }
            if (showTestMode) {
                // A test bundle wins over a test ID, and an ID of 0 counts as none. For example,
                // bundle null and ID 154 print "Using test ID:154", while bundle null and ID 0
                // print "Live Mode".
                if (debugInfo.testBundleId != null) {
                    result.append("Using test bundle: ").append(debugInfo.testBundleId)
                        .append("\n\n")
                } else if (debugInfo.testId != null && debugInfo.testId != 0) {
                    result.append("Using test ID:").append(debugInfo.testId).append("\n\n")
                } else {
                    result.append("Live Mode").append("\n\n")
                }
            }
            if (showConsent) {
                result.append("Consent: ").append(debugInfo.consentInfo).append("\n")
            }
            if (showLoadingAds) {
                result.append("Currently loaded ads: \n")
                for (placementInfo in debugInfo.placementDebugInfo) {
                    val loadedAdNetwork = placementInfo.loadedAdNetworkName
                    var loadedAdNetworkNameString = loadedAdNetwork
                    // For example, a placement showing "AdMob" that is fetching again prints
                    // "AdMob, Loading new ad.".
                    if (placementInfo.isLoadingNewAd) {
                        loadedAdNetworkNameString = "$loadedAdNetwork, Loading new ad."
                    }
                    result.append(placementInfo.placementName).append(": ")
                        .append(loadedAdNetworkNameString)
                        .append("\n")
                    // Fullscreen and rewarded placements add a last-shown line. Native placements
                    // also list the network names of attached ads, separated by commas. Other
                    // types get only the first line.
                    when (placementInfo.adType) {
                        AdType.FULLSCREEN, AdType.REWARDED -> {
                            val lastNetworkName = placementInfo.lastShownAdNetworkName
                            result.append("\t\t Last shown: ").append(lastNetworkName).append("\n")
                        }
                        AdType.NATIVE -> {
                            result.append("\t\t Last shown: ")
                                .append(placementInfo.lastShownAdNetworkName)
                                .append("\n")
                            val attachedAds = placementInfo.adsAttachedToLayout
                            if (!attachedAds.isNullOrEmpty()) {
                                result.append("\t\t Attached to layout: ")
                                    .append(attachedAds.joinToString(transform = { it.config.network.name }))
                                    .append("\n")
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            // Each network section is left out entirely when its list is null or empty, even if
            // its flag is on.
            if (showAvailableNetworks && !debugInfo.availableAdNetworks.isNullOrEmpty()) {
                result.append("\nAvailable networks:\n")
                for (info in debugInfo.availableAdNetworks) {
                    result.append(info.toString()).append("\n")
                }
            }
            if (showDisabledNetworks && !debugInfo.disabledAdNetworks.isNullOrEmpty()) {
                result.append("\nNetworks disabled from code:\n")
                for (info in debugInfo.disabledAdNetworks) {
                    result.append(info.toString()).append("\n")
                }
            }
            if (showRemovedNetworks && !debugInfo.removedAdNetworks.isNullOrEmpty()) {
                result.append("\nNetworks with removed SDKs:\n")
                for (info in debugInfo.removedAdNetworks) {
                    result.append(info.toString()).append("\n")
                }
            }
            if (showUnsupportedNetworks && !debugInfo.unsupportedAdNetworks.isNullOrEmpty()) {
                result.append("\nNetworks not supported on this device:\n")
                for (info in debugInfo.unsupportedAdNetworks) {
                    result.append(info.toString()).append("\n")
                }
            }
            if (showExtraSDKs && !debugInfo.extraSDKs.isNullOrEmpty()) {
                result.append("\nExtra SDKs:\n")
                for (sdk in debugInfo.extraSDKs) {
                    result.append(sdk).append("\n")
                }
            }
            if (showDeviceType) {
                result.append("\nDevice type: ").append(debugInfo.deviceType)
            }
            if (showAdvertisingId) {
                result.append("\nAdvertising ID: ")
                    .append(debugInfo.advertisingId ?: "Unavailable")
            }
            return result.toString()
        }

    /**
     * Is rebuilt on every access; the network sets are copied into new lists, so a snapshot does
     * not follow later changes.
     */
    val debugInfoObject: AATKitDebugInfo
        get() {
            val placementInfos: MutableList<PlacementDebugInfo> = ArrayList()
            val availableAdNetworks = SupportedNetworks.networks.toList()
            val disabledAdNetworks: List<AdNetwork> = SupportedNetworks.disabledNetworks.toList()
            val removedAdNetworks: List<AdNetwork> =
                SupportedNetworks.networksWithRemovedSdks.toList()
            val unsupportedAdNetworks: List<AdNetwork> =
                SupportedNetworks.unsupportedNetworks.toList()
            val deviceType = AdRequestParams.getModel()
            val configuration = ConsentHelper.getConfiguration()
            val consent = configuration?.consent
            val consentString = (consent as? ConsentImplementation)?.debugInfo
            val testBundleId: String?
            val testId: Int?
            when {
                // Uses the same precedence as debugInfo: a bundle first, then a non-zero test app
                // ID.
                AdRequestParams.getTestAppBundle() != null -> {
                    testBundleId = AdRequestParams.getTestAppBundle()
                    testId = null
                }
                AdRequestParams.getTestAppId() != 0 -> {
                    testId = AdRequestParams.getTestAppId()
                    testBundleId = null
                }
                else -> {
                    testId = null
                    testBundleId = null
                }
            }
            // Only placements returned by getReportablePlacements appear in the snapshot.
            for (placement in PlacementBuilder.getReportablePlacements()) {
                val placementName = placement.realName
                val adType = placement.adType
                val loadedAdNetworkName = placement.loadedAdNames
                val provider = placement.provider
                val isLoading = provider != null && provider.isLoading
                var lastShownAdNetworkName: String? = null
                // Fullscreen and native placements report "None" when nothing was shown yet; other
                // types keep null.
                if (placement is FullscreenPlacementImplementation) {
                    val fullscreenPlacement = placement as FullscreenPlacementAbstract
                    lastShownAdNetworkName =
                        if (fullscreenPlacement.lastShownAdName != null) fullscreenPlacement.lastShownAdName else "None"
                } else if (placement is NativePlacementImplementation) {
                    val nativePlacement = placement as NativePlacementImplementation
                    lastShownAdNetworkName =
                        if (nativePlacement.lastShownAdName != null) nativePlacement.lastShownAdName else "None"
                }

                // Native placements with no attached ads yield null rather than an empty list, and
                // debugInfo treats both alike.
                val loadedAdsAttachedToLayout: List<Ad>? = if (placement.type == AdType.NATIVE) {
                    val nativePlacement = placement as NativePlacementImplementation
                    if (nativePlacement.adsAttachedToLayout.isNotEmpty()) {
                        nativePlacement.adsAttachedToLayout
                    } else null
                } else null
                val placementDebugInfo = PlacementDebugInfo(
                    placementName,
                    adType,
                    loadedAdNetworkName,
                    isLoading,
                    lastShownAdNetworkName,
                    loadedAdsAttachedToLayout
                )
                placementInfos.add(placementDebugInfo)
            }
            val extraSdks: MutableList<String> = ArrayList()
            // Prebid is detected through a helper flag, while the two consent SDKs are detected by
            // probing for their classes.
            if (PrebidHelper.hasPrebidLibrary) {
                extraSdks.add("Prebid SDK")
            }
            addSDKIfClassExists(extraSdks, "SourcePoint CMP", "com.sourcepoint.cmplibrary.SpClient")
            addSDKIfClassExists(
                extraSdks,
                "GoogleUserMessagingPlatform",
                "com.google.android.ump.UserMessagingPlatform"
            )
            return AATKitDebugInfo(
                testBundleId,
                testId,
                consentString,
                placementInfos,
                availableAdNetworks,
                disabledAdNetworks,
                removedAdNetworks,
                unsupportedAdNetworks,
                extraSdks,
                deviceType,
                getAdvertisingId()
            )
        }

    /**
     * Stops listening and dismisses the dialog without clearing showingDebugDialog, so
     * onActivityResume can reopen it.
     */
    fun handleActivityPause() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
        }
        if (debugDialog != null) {
            debugDialog!!.dismiss()
            debugDialog = null
        }
    }

    /**
     * Registers again with the stored accelerometer; this also starts listening after
     * enableDebugScreen(false).
     */
    fun handleActivityResume() {
        if (debugScreenEnabled) {
            sensorManager?.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Rebuilds the dialog, with a fresh snapshot, only if one was open when the activity paused.
     */
    fun onActivityResume(activity: Activity) {
        if (showingDebugDialog && !activity.isFinishing) {
            activity.runOnUiThread { showDebugDialogInternal(activity) }
        }
    }

    /**
     * This is the shake entry point. It is ignored when there is no activity, the activity is
     * finishing, or a dialog is already open.
     */
    fun showDebugDialog() {
        val activity = delegate.activity
        if (activity == null || activity.isFinishing) return
        if (!showingDebugDialog) {
            activity.runOnUiThread { showDebugDialogInternal(activity) }
        }
    }

    interface Delegate {
        val activity: Activity?
        val application: Application
    }

    companion object {
        /**
         * Is compared with Sensor.maximumRange in enableDebugScreen.
         */
        private const val MIN_ACCELEROMETER_RANGE = 19
    }
}
