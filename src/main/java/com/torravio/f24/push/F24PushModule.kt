package com.torravio.f24.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.torravio.f24.MainActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability

class F24PushModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  companion object {
    // referenza al ReactContext corrente, usata per emettere eventi verso JS
    private var reactCtx: ReactApplicationContext? = null
    private const val TAG = "F24Push"

    fun notifyTokenChanged(appCtx: Context, token: String) {
      // persiste SEMPRE, anche a JS a freddo, così getStoredFcmToken() lo vede al boot
      FcmTokenStore.save(appCtx, token)
      // A token that arrives before any module has initialized, or after the last one was
      // invalidated, is only persisted and not emitted.
      val rct = reactCtx ?: return
      if (!rct.hasActiveReactInstance()) return
      // The context is checked again on the UI thread because the React instance may be torn down
      // between the post and the run.
      UiThreadUtil.runOnUiThread {
        if (rct.hasActiveReactInstance()) {
          rct.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("F24FcmTokenChanged", token)
        }
      }
    }
  }

  override fun getName(): String = "F24Push"

  override fun initialize() {
    super.initialize()
    // The most recently initialized module wins, so after a reload events go to the new context.
    reactCtx = ctx
  }

  override fun invalidate() {
    super.invalidate()
    // The reference is cleared only if it still points to this module's context, so a newer module
    // that already took over is not cleared.
    if (reactCtx == ctx) reactCtx = null
  }

  /**
   * The provider is computed once when constants are exported, so JS must call getPushProvider to
   * see later changes in service availability.
   */
  override fun getConstants(): Map<String, Any> = mapOf("pushProvider" to resolveProvider())

  @ReactMethod
  fun getPushProvider(promise: Promise) {
    promise.resolve(resolveProvider())
  }

  // "fcm" se Google Play Services è disponibile, "hms" se c'è solo HMS, altrimenti "fcm".
  private fun resolveProvider(): String {
    return when {
      // Google Play Services takes precedence, so a device with both services always reports
      // "fcm".
      isGmsAvailable() -> "fcm"
      isHmsAvailable() -> "hms"
      else -> "fcm"
    }
  }

  private fun isGmsAvailable(): Boolean = try {
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS
  } catch (_: Throwable) { false }

  private fun isHmsAvailable(): Boolean = try {
    // Zero is compared directly as the availability success result; any exception counts as
    // unavailable.
    HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(ctx) == 0
  } catch (_: Throwable) { false }

  @ReactMethod
  fun getFcmToken(promise: Promise) {
    FirebaseMessaging.getInstance().token
      .addOnSuccessListener { token -> promise.resolve(token) }
      .addOnFailureListener { e -> promise.reject("FCM_TOKEN_ERROR", e) }
  }

  // Risolve l'app_id AppGallery a runtime. Ordine di priorità:
  // 1) config AGConnect → client/app_id;
  // 2) meta-data del manifest com.huawei.hms.client.appid, senza il prefisso "appid=".
  // Ritorna null se nessuna delle due fonti fornisce un valore non vuoto.
  private fun resolveHmsAppId(): String? {
    // 1) AGConnect config
    val agc = AGConnectServicesConfig.fromContext(ctx)
    // A non-empty value from AGConnect short-circuits the lookup, so the manifest is read only as
    // a fallback.
    agc.getString("client/app_id")?.takeIf { it.isNotEmpty() }?.let { return it }
    // 2) Manifest meta-data
    return try {
      @Suppress("DEPRECATION")
      val ai = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
      val raw = ai.metaData?.getString("com.huawei.hms.client.appid") ?: return null
      // For example "appid=12345" becomes "12345"; a value without the prefix is kept as is.
      val trimmed = raw.removePrefix("appid=")
      trimmed.takeIf { it.isNotEmpty() }
    } catch (_: Throwable) { null }
  }

  // Ritorna il token HMS; se non ottenibile (app_id assente, token vuoto o eccezione)
  // ripiega sull'ultimo token persistito in FcmTokenStore, che può essere null.
  // La promise viene quindi sempre risolta, mai rifiutata.
  // HmsInstanceId.getToken è bloccante: per questo gira su un thread dedicato.
  @ReactMethod
  fun getHmsToken(promise: Promise) {
    Thread {
      try {
        val appId = resolveHmsAppId()
        Log.d(TAG, "getHmsToken: appId=${appId ?: "<null>"}")
        val appId2 = appId ?: run {
          Log.e(TAG, "getHmsToken: app_id ASSENTE (né AGConnect config né meta-data manifest) → token impossibile")
          promise.resolve(FcmTokenStore.load(ctx))
          // The promise is settled before leaving the thread, so JS never waits forever.
          return@Thread
        }
        val token = HmsInstanceId.getInstance(ctx).getToken(appId2, "HCM")
        if (token.isNullOrEmpty()) {
          // Token vuoto con appId presente: si ripiega sull'ultimo token salvato.
          Log.w(TAG, "getHmsToken: token VUOTO (appId presente). Attendo onNewToken; se non arriva mai = firma/cert non registrata in AGC o HMS Core")
          promise.resolve(FcmTokenStore.load(ctx))
        } else {
          Log.d(TAG, "getHmsToken: token OK (len=${token.length})")
          // A valid HMS token is stored under the same key as the FCM token, so getStoredFcmToken
          // returns whichever token was saved last.
          FcmTokenStore.save(ctx, token)
          promise.resolve(token)
        }
      } catch (e: Throwable) {
        Log.e(TAG, "getHmsToken: EXCEPTION → ${e.javaClass.simpleName}: ${e.message}", e)
        promise.resolve(FcmTokenStore.load(ctx))
      }
    }.start()
  }

  // Lettura del token persistito in FcmTokenStore.
  @ReactMethod
  fun getStoredFcmToken(promise: Promise) {
    promise.resolve(FcmTokenStore.load(ctx))
  }

  @ReactMethod
  fun deleteFcmToken(promise: Promise) {
    // The store is cleared only after deletion succeeds; on failure the stored token stays.
    FirebaseMessaging.getInstance().deleteToken()
      .addOnSuccessListener {
        // pulisci subito il persisted store, così getStoredFcmToken() ritorna null
        FcmTokenStore.clear(ctx)
        promise.resolve(true)
      }
      .addOnFailureListener { e -> promise.reject("FCM_DELETE_ERROR", e) }
  }

  @ReactMethod
  fun signalReactReady() {
    // The flag is set before the hider runs, so the activity can tell that React is ready even if
    // no hider is registered yet.
    MainActivity.isReactReady = true
    MainActivity.splashOverlayHider?.invoke()
  }

  @ReactMethod
  fun getInitialNotification(promise: Promise) {
    val type = MainActivity.pendingNotifType
    val matchId = MainActivity.pendingNotifMatchId
    val navigateTo = MainActivity.pendingNotifNavigateTo
    val score = MainActivity.pendingNotifScore
    val side = MainActivity.pendingNotifSide
    // The pending values are cleared before resolving, so the initial notification is delivered at
    // most once.
    MainActivity.pendingNotifType = null
    MainActivity.pendingNotifMatchId = null
    MainActivity.pendingNotifNavigateTo = null
    MainActivity.pendingNotifScore = null
    MainActivity.pendingNotifSide = null

    // Navigation, score and side alone do not count as a notification; type or matchId must be
    // present.
    if (type == null && matchId == null) {
      promise.resolve(null)
      return
    }

    promise.resolve(Arguments.createMap().apply {
      putString("type", type)
      putString("matchId", matchId)
      putString("navigateTo", navigateTo)
      putString("score", score)
      putString("side", side)
    })
  }

  @ReactMethod
  fun openAppNotificationSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
      data = Uri.fromParts("package", ctx.packageName, null)
      // The flag is needed because an application context, not an activity, starts the settings
      // screen.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    ctx.startActivity(intent)
  }
}
