/*
 * Wraps the publisher's tracker held in manager.actionTracker: each lifecycle call does SDK-side
 * work such as debug logging, MRAID calls on the web view, retry scheduling and an expiration
 * timer, and only some events are passed on to that tracker. handleAdResponse sorts a server
 * response by content type. JSON goes to backfilling mediation, and HTML is stored as markupHtml
 * and then either rendered or, with header bidding, only reported. Failures go to
 * onAdLoadingFailed, which counts down manager.refreshState and then gives up, reports a fatal
 * error or queues a new request. adSizeKnown and lastEffect persist across calls.
 */
package com.zendelia.visx.sdk.adview.tracker

import android.util.Log
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.VisxAdSDKManager
import com.zendelia.visx.sdk.adview.effect.Effect
import com.zendelia.visx.sdk.connection.ServerRequestTask
import com.zendelia.visx.sdk.javascriptbridge.VisxBridgeHandler
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mediation.backfilling.BackfillingMediationHandler
import com.zendelia.visx.sdk.mediation.backfilling.BackfillingResponseParser
import com.zendelia.visx.sdk.util.Convert
import com.zendelia.visx.sdk.util.ExpirationTimeoutUtil
import com.zendelia.visx.sdk.util.JSONEnv
import com.zendelia.visx.sdk.util.display.SizeManager
import org.json.JSONException
import org.json.JSONObject

/**
 * This class implements the ActionTracker interface for internal use.
 * The methods have the same names as in ActionTracker, however
 * the internal actions which are taken for each lifecycle event are added.
 *
 * @param manager the current instance of [VisxAdSDKManager]
 */
class InternalActionTrackerImpl internal constructor(
	private val manager: VisxAdSDKManager
) : ActionTracker {

	/**
	 * Becomes true once onAdSizeChanged sees both dimensions above zero; nothing in this class
	 * sets it back to false.
	 */
	var adSizeKnown = false

	/**
	 * Last non-empty effect forwarded by onEffectChange, used to drop repeats of the same effect.
	 */
	var lastEffect = ""

	/**
	 * Logs a debug message through VISXLog.
	 *
	 * @param logMsg The message which will be logged, must not be null
	 * @param method The method that triggered the log, must not be null
	 */
	fun logMessage(logMsg: String, method: String) {
		// Sends the message to both console and remote logging at DEBUG level under this class's
		// TAG.
		VISXLog.logToDestinations(
			group = LogType.CONSOLE_REMOTE_LOGGING,
			tag = TAG,
			msg = logMsg,
			visxLogLevel = VisxLogLevel.DEBUG,
			method = method,
			manager = manager
		)
	}

	override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
		// The publisher tracker receives manager itself, not the visxAdManager argument.
		manager.actionTracker.onAdRequestStarted(manager)
		logMessage("AdRequestStarted", "onAdRequestStarted()")
	}

	override fun onAdViewable() {
		manager.actionTracker.onAdViewable()
	}

	override fun onAdResponseReceived(
		visxAdManager: VisxAdManager,
		price: Double,
		currency: String
	) {
		// Only logs; the publisher's onAdResponseReceived is raised from handleAdResponse instead.
		logMessage("Header Bidding - AdResponseReceived", "onAdResponseReceived")
	}

	/**
	 * Handles adResponse by trying to parse compatible data from it and creating an AdView
	 *
	 * @param adResponse - response from the AdServer
	 * @param contentType - the server response Mime type
	 */
	fun handleAdResponse(adResponse: String?, contentType: String) {

		// A null body is reported as non-fatal error 102, so onAdLoadingFailed may schedule
		// another try.
		if (adResponse == null) {
			onAdLoadingFailed(
				visxAdManager = manager,
				message = "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: Ad server response null",
				errorCode = 102,
				isFatal = false
			)
			VISXLog.logToDestinations(
				group = LogType.CONSOLE,
				tag = TAG,
				msg = "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: Ad server response null",
				visxLogLevel = VisxLogLevel.INFO,
				method = "onAdResponseReceived",
				manager = manager
			)
			return
		}
		// An empty body means no ad and is also non-fatal (202), so it can be retried.
		if (adResponse.isEmpty()) {
			onAdLoadingFailed(manager, "VIS.X: There is no ad to show.", 202, false)
			VISXLog.logToDestinations(
				group = LogType.CONSOLE,
				tag = TAG,
				msg = "VIS.X: There is no ad to show.",
				visxLogLevel = VisxLogLevel.DEBUG,
				method = "onAdResponseReceived",
				manager = manager
			)
			return
		}
		// If the JSON holds a non-empty mediation object, the current views and bridge are torn
		// down and a BackfillingMediationHandler takes over. A null or empty object leaves
		// everything as is and raises no callback.
		if (contentType == "application/json") {
			try {
				val parsedData = BackfillingResponseParser.parseResponse(response = adResponse)
				parsedData.mediationObject?.let { mediationObject ->
					if (mediationObject.isNotEmpty()) {
						with(manager) {
							adViewContainer?.removeAllViews()
							bridge.destroy()
							mediationHandler = BackfillingMediationHandler(
								backfillingResponse = parsedData,
								manager = manager,
								internalActionTracker,
								actionTracker
							)
						}
					}
				}
			} catch (e: JSONException) {
				e.printStackTrace()
			}
		} else if (contentType == "text/html") {
			// With header bidding the markup is stored and reported but setupAdView is not called
			// here. The price falls back to NaN and the currency to "EUR", so a null
			// headerBiddingHandler yields (NaN, "EUR").
			if (manager.headerBiddingActive) {
				manager.apply {
					markupHtml = adResponse
					actionTracker.onAdResponseReceived(
						visxAdManager = manager,
						price = headerBiddingHandler?.bidPrice?.takeIf { !it.isNaN() } ?: Double.NaN,
						currency = headerBiddingHandler?.bidData?.takeIf { it.isNotEmpty() } ?: "EUR"
					)
				}

				logMessage(
					"AdResponseReceived VIS.X SDK HeaderBidding enabled with price: ${
						manager.headerBiddingHandler?.let { handler -> handler.bidPrice.takeIf { !it.isNaN() } ?: Double.NaN }
					} currency: ", "onAdResponseReceived"
				)
			} else {
				// Without header bidding the publisher is notified first. The markup is then
				// stored and the ad view set up only when manager.size is non-null. Both Error and
				// Exception from setup are logged as warnings and not rethrown.
				manager.actionTracker.onAdResponseReceived(
					visxAdManager = manager,
					price = manager.headerBiddingHandler?.bidPrice?.takeIf { !it.isNaN() } ?: Double.NaN,
					currency = manager.headerBiddingHandler?.bidData?.takeIf { it.isNotEmpty() }
						?: "EUR"
				)

				logMessage("AdResponseReceived", "onAdResponseReceived")
				manager.apply {
					markupHtml = adResponse
					size?.let {
						try {
							setupAdView()
						} catch (e: Error) {
							VISXLog.logToDestinations(
								group = LogType.CONSOLE_REMOTE_LOGGING,
								tag = TAG,
								msg = "AdViewFailedWithException : ${Log.getStackTraceString(e)}",
								visxLogLevel = VisxLogLevel.WARNING,
								method = "initRenderAd",
								manager = manager
							)
						} catch (e: Exception) {
							VISXLog.logToDestinations(
								group = LogType.CONSOLE_REMOTE_LOGGING,
								tag = TAG,
								msg = "AdViewFailedWithException : ${Log.getStackTraceString(e)}",
								visxLogLevel = VisxLogLevel.WARNING,
								method = "initRenderAd",
								manager = manager
							)
						}
					}
				}
			}
		} else {
			// Any other content type is fatal (200), so no retry is scheduled.
			onAdLoadingFailed(
				visxAdManager = manager,
				message = "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. VIS.X SDK Content type of the response not recognized",
				errorCode = 200,
				isFatal = true
			)
		}
	}

	override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
		manager.actionTracker.onAdLoadingStarted(visxAdManager)
	}

	override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
		manager.let {
			val maxSize = it.bridge.maxSize
			val effect = it.actualEffect.ifEmpty { "none" }
			// The view width and height are passed both as the effect's x/y and as its
			// width/height.
			VisxBridgeHandler.setPlacementEffect(
				visxAdWrapper = it,
				effect = effect,
				effectX = it.viewWidth.toString(),
				effectY = it.viewHeight.toString(),
				effectWidth = it.viewWidth.toString(),
				effectHeight = it.viewHeight.toString()
			)
		}
		manager.actionTracker.onAdLoadingFinished(visxAdManager, message)

		if (manager.adViewContainer != null && manager.webView != null) {
			// initPlacementDimension
			val maxWidth = manager.viewWidth.toString()
			val maxHeight = manager.viewHeight.toString()
			val screenWidth = manager.adViewContainer?.width.toString()
			val screenHeight = manager.adViewContainer?.height.toString()
			// When both parsed sizes exceed 1, a 320 by 50 view gives
			// mraid.initPlacementDimensions(320, 50, 320, 50). Otherwise the container's width and
			// height fill the last two arguments.
			if (Convert.parseSize(maxHeight) > 1 && Convert.parseSize(maxWidth) > 1)
				manager.webView?.evaluateJs(
					"mraid.initPlacementDimensions(${maxWidth}, ${maxHeight}, ${maxWidth}, ${maxHeight});"
				)
			else
				manager.webView?.evaluateJs(
					"mraid.initPlacementDimensions(${maxWidth}, ${maxHeight}, ${screenWidth}, ${screenHeight});"
				)
		}

		if (manager.adViewContainer != null && manager.webView != null) {
			// initPlacementEffect
			val effect =  manager.actualEffect.ifEmpty { "none" }
			manager.webView?.evaluateJs(
				"mraid.initPlacementEffect('$effect');"
			)
		}

		// An expiration task is then posted on requestHandler after 1800 s for interstitials or
		// 900 s otherwise, multiplied by 1000, so 900 becomes 900000 ms. No task is posted when
		// requestHandler is null.
		logMessage("AdLoadingFinished", "onAdLoadingFinished()")

		// Expiration delay in seconds
		val delay: Long = if (manager.interstitial) "1800".toLong()
		else "900".toLong()

		// Update the handler to check when ad content expires
		manager.requestHandler?.postDelayed(
			ExpirationTimeoutUtil.createExpirationTask(
				internalActionTracker = this, manager = manager
			), delay * 1000
		)

		// Update jsonEnv data.
		manager.apply {
			// Update userAgent string
			jsonEnv.put2(
				JSONEnv.Category.DEVICE,
				"userAgent",
				webView?.settings?.userAgentString ?: ""
			)

			// Update publisherAdContainer.
			jsonEnv.put2(
				JSONEnv.Category.PLACEMENT,
				"publisherAdContainer",
				(containerWrapper?.parent?.javaClass?.simpleName).toString()
			)

			// Update maxSize
			val maxValue = JSONObject().apply {
				// The bridge's maximum width and height are copied into the CREATIVE maxSize entry
				// of jsonEnv.
				put("width", bridge.maxWidth)
				put("height", bridge.maxHeight)
			}
			jsonEnv.put2(JSONEnv.Category.CREATIVE, "maxSize", maxValue)

			// Call scrollForEffectUpdate with the anchorView.
			Effect.scrollForEffectUpdate(anchorView = manager.anchorView)

			// Only display modal-Interstitial at ad response, if there is no modalWorkaround active(EffectLocked)
			if (interstitial && !effectLocked) {
				showModalInterstitial()
			}
		}



	}

	override fun onAdSizeChanged(width: Int, height: Int) {
		// Not forwarded to the publisher tracker. A size such as (300, 0) leaves adSizeKnown
		// unchanged.
		if (height > 0 && width > 0) {
			adSizeKnown = true
		}
		logMessage("SizeChange $width:$height", "onAdSizeChanged")
	}

	override fun onEffectChange(effect: String) {
		// Empty effects and repeats are ignored. "sticky" followed by "sticky" forwards and logs
		// only once.
		if (effect.isNotEmpty() && effect != lastEffect) {
			lastEffect = effect
			manager.actionTracker.onEffectChange(effect)
			logMessage("EffectChange: $effect", "onEffectChange")
		}
	}

	override fun onVideoFinished() {
		logMessage("VideoFinished", "onVideoFinished")
	}

	/**
	 * Clicks, leaving and resuming the app and landing-page openings are only logged here and are
	 * not forwarded.
	 */
	override fun onAdClicked() {
		logMessage("AdClicked", "onAdClicked")
	}

	override fun onAdLeftApplication() {
		logMessage("AdLeftApplication", "onAdLeftApplication")
	}

	override fun onAdResumeApplication() {
		logMessage("AdResumeApplication", "onAdResumeApplication")
	}

	override fun onLandingPageOpened(modal: Boolean) {
		logMessage("LandingPageOpened", "onLandingPageOpened")
	}

	/**
	 * Landing-page close does nothing.
	 */
	override fun onLandingPageClosed() {
	}

	override fun onInterstitialWillBeClosed() {
		logMessage("InterstitialWillBeClosed", "onInterstitialWillBeClosed")
	}

	override fun onInterstitialClosed() {
		logMessage("InterstitialWillBeClosed", "onInterstitialClosed")
	}

	override fun onAdClosed() {
		logMessage("AdClosed", "onAdClosed")

		// Closing an interstitial also runs onAdResumeApplication, which adds its own log entry.
		if(manager.interstitial) onAdResumeApplication()
	}

	override fun onAdLoadingFailed(
		visxAdManager: VisxAdManager,
		message: String,
		errorCode: Int,
		isFatal: Boolean
	) {
		val additionalInfo = " Error message: $message"
		// Cancels any queued retry first, so an earlier postDelayed request does not run alongside
		// the one this call may schedule.
		manager.pendingRequest?.let { manager.mainHandler.removeCallbacks(it) }
		// The container is collapsed to 0 by 0 while no ad is shown.
		SizeManager.resize(manager.containerWrapper, 0, 0)

		with(manager) {
			if (interstitial)
				modalFailed = true

			// refreshState is decremented before the test. At 1 it drops to 0 and the failure is
			// final even if non-fatal; at 3 it drops to 2 and handling continues below.
			if (--refreshState <= 0) {
				// no more request tries left
				actionTracker.onAdLoadingFailed(
					visxAdManager = manager,
					message = additionalInfo,
					errorCode = errorCode,
					isFatal = isFatal
				)
				logMessage(
					"AdLoadingFailed Maximum number of request tries exceeded, aborting. $additionalInfo",
					"onAdLoadingFailed"
				)
				return
			}
		}

		// A fatal error is reported without a retry; the retry budget was still spent above.
		if (isFatal) {
			// Ad loading failed
			manager.actionTracker.onAdLoadingFailed(
				visxAdManager = manager,
				message = additionalInfo,
				errorCode = errorCode,
				isFatal = true
			)
			logMessage("AdLoadingFailed Additional info: $additionalInfo",
				"onAdLoadingFailed"
			)

		} else {
			// Ad loading failed will be retried. Log the error message.
			Log.e(
				"VISX-SDK",
				"Failed to load ad, waiting to start next try in 1 seconds.$additionalInfo"
			)

			// Non-fatal error occurred: schedule the next request try as pendingRequest
			manager.pendingRequest = ServerRequestTask(manager = manager)
			// The new ServerRequestTask is kept in pendingRequest so the next failure can cancel
			// it before it runs one second later.
			manager.mainHandler.postDelayed(
				manager.pendingRequest!!,
				1000L
			)

			// finished request try
			manager.actionTracker.onAdLoadingFailed(
				visxAdManager = manager,
				message = additionalInfo,
				errorCode = errorCode,
				isFatal = false
			)

			logMessage(
				"AdLoadingFailed Additional info: $additionalInfo",
				"onAdLoadingFailed"
			)
		}
	}

	/**
	 * Sticky-ad events cause no internal action.
	 */
	override fun stickyAdOpened(visxAdManager: VisxAdManager) {

	}

	override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {

	}

	override fun stickyAdClosed(visxAdManager: VisxAdManager) {

	}

	companion object {
		/**
		 * Tag used by every log call in this class.
		 */
		private const val TAG = "InternalActionTrackerImpl"
	}
}
