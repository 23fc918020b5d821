package com.torravio.f24

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.WindowCompat

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  /**
   * Must match the component name registered on the JS side, or nothing is mounted.
   */
  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ) {}
      )

  /**
   * Invoked when the back button is pressed on Android.
   */
  override fun invokeDefaultOnBackPressed() {
      super.invokeDefaultOnBackPressed()
  }

  companion object {
    private const val TAG = "MainActivity"

    // Flag volatile: segnala se il lato JS è pronto a ricevere eventi notifica
    @Volatile var isReactReady = false

    /**
     * Valori della notifica di apertura tenuti in memoria.
     * Popolati da handleNotificationIntent quando l'evento non può essere emesso subito,
     * così che JS possa leggerli in seguito.
     */
    @Volatile var pendingNotifType:    String? = null
    @Volatile var pendingNotifMatchId: String? = null
    @Volatile var pendingNotifNavigateTo: String? = null
    @Volatile var pendingNotifScore:   String? = null
    @Volatile var pendingNotifSide:    String? = null

    // Hider dello splash nativo overlay (vedi addSplashOverlay): rimuove il view
    // "splash_overlay" sul thread UI. Azzerato alla rimozione e in onDestroy.
    @Volatile var splashOverlayHider: (() -> Unit)? = null
  }

  // Splash nativo overlay: view aggiunta sopra il decorView all'avvio e rimossa
  // tramite splashOverlayHider.
  private var splashOverlayView: View? = null

  /**
   * Inflates with the decor as parent only for layout params (attachToRoot false), then attaches
   * it itself.
   */
  private fun addSplashOverlay() {
    val decor = window.decorView as ViewGroup
    val view = LayoutInflater.from(this).inflate(R.layout.splash_overlay, decor, false)
    // Il view viene registrato anche se addView lancia.
    try {
      decor.addView(view)
    } catch (t: Throwable) {
      // Registriamo per diagnostica e proseguiamo.
      Log.w(TAG, "addSplashOverlay: listener splash ha lanciato, ignoro", t)
    }
    splashOverlayView = view
    // The hider hops onto the UI thread, so JS or any background thread can call it.
    splashOverlayHider = { runOnUiThread { removeSplashOverlay() } }
  }

  private fun removeSplashOverlay() {
    // Returns early when no overlay is tracked, so repeated hider calls do nothing.
    val v = splashOverlayView ?: return
    splashOverlayView = null
    // Clearing both references first means a second hide, even a racing one, finds nothing to
    // remove.
    splashOverlayHider = null
    try {
      (v.parent as? ViewGroup)?.removeView(v)
    } catch (t: Throwable) {
      Log.w(TAG, "removeSplashOverlay: listener splash ha lanciato, ignoro", t)
    }
  }

  /**
   * ReactContext corrente: prima dal ReactHost, poi dal ReactInstanceManager.
   */
  private fun currentReactContext(): ReactContext? {
      // Tries ReactHost (new architecture) first; any exception counts as no context rather than
      // aborting the notification flow.
      val fromHost = try {
          (application as? ReactApplication)?.reactHost?.currentReactContext
      } catch (t: Throwable) {
          null
      }
      if (fromHost != null) return fromHost
      // Falls back to the ReactInstanceManager context; null means JS cannot receive events yet.
      return try {
          reactNativeHost.reactInstanceManager.currentReactContext
      } catch (t: Throwable) {
          null
      }
  }

  /**
   * Costruisce un evento notificationOpened con un map scalare e lo emette a JS.
   */
  private fun emitNotificationEvent(
      ctx: ReactContext,
      type: String,
      matchId: String?,
      navigateTo: String?,
      score: String?,
      side: String?
  ) {
      // Failures are logged and swallowed, so an emit error never crashes the activity. The event
      // is not moved to pending either.
      try {
          val event: WritableMap = Arguments.createMap()
          event.putString("type", type)
          event.putString("platform", "android")
          // Absent values are left out of the map rather than sent as null, so JS sees missing
          // keys.
          if (matchId    != null) event.putString("matchId",    matchId)
          if (navigateTo != null) event.putString("navigateTo", navigateTo)
          if (score      != null) event.putString("score",      score)
          if (side       != null) event.putString("side",       side)
          ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
              .emit("notificationOpened", event)
          Log.d(TAG, "Evento notificationOpened emesso: type=$type matchId=$matchId")
      } catch (e: Exception) {
          Log.e(TAG, "Errore nell'emissione evento notifica", e)
      }
  }

  /**
   * Gestione unificata dell'intent notifica.
   *
   * Cold start:  salva in pending finché JS non li legge.
   * Background:  emette subito via DeviceEventEmitter se il ReactContext è vivo e JS è pronto.
   */
  private fun handleNotificationIntent(intent: Intent, isColdStart: Boolean) {
      // All extras are optional strings. A missing key yields null.
      val notifType  = intent.getStringExtra("notification_type")
      val matchId    = intent.getStringExtra("match_id")
      val navigateTo = intent.getStringExtra("navigate_to")
      val score      = intent.getStringExtra("score")
      val side       = intent.getStringExtra("side")

      Log.d(TAG, "Gestione intent notifica: cold=$isColdStart type=$notifType, matchId=$matchId, navigateTo=$navigateTo, score=$score, side=$side")
      // Intents without a notification type are ordinary launches and leave pending values
      // untouched.
      if (notifType == null) return

      val ctx = currentReactContext()

      // Emits only when all three hold. Otherwise the values go to pending, even on a warm intent,
      // if the context is missing or JS has not flagged readiness.
      if (!isColdStart && ctx != null && isReactReady) {
          // App in foreground/background: bridge già montato, emetti subito
          emitNotificationEvent(ctx, notifType, matchId, navigateTo, score, side)
      } else {
          // Cold start oppure JS non ancora pronto: tieni in pending.
          pendingNotifType       = notifType
          // All five fields are overwritten together, including with nulls, so pending always
          // reflects one notification. A newer one replaces an older unread one.
          pendingNotifMatchId    = matchId
          pendingNotifNavigateTo = navigateTo
          pendingNotifScore      = score
          pendingNotifSide       = side
          Log.d(TAG, "Notifica pendente memorizzata per pull JS: matchId=$matchId")
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme);
    // Passing null discards any saved instance state, so the activity always starts fresh instead
    // of restoring previous view state.
    super.onCreate(null)

    // Splash nativo overlay: vedi addSplashOverlay.
    addSplashOverlay()

    window.apply {
      // Toglie la status bar traslucida e lascia alla finestra il disegno dello
      // sfondo delle system bar.
      clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      statusBarColor = Color.TRANSPARENT
      // Colore fisso della barra di navigazione, senza contrasto forzato dal sistema
      navigationBarColor = Color.parseColor("#161A22")
      isStatusBarContrastEnforced = false
      isNavigationBarContrastEnforced = false
    }

    // Imposta icone BIANCHE (non light) forzando il controller su is_light=false
    fun updateSystemBars() {
      val controller = WindowCompat.getInsetsController(window, window.decorView)
      controller?.isAppearanceLightStatusBars = false

      // Rimuove anche il flag legacy di status bar chiara
      window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
    updateSystemBars()

    // Riapplica le icone dopo 500 ms e dopo 2 s
    val handler = Handler(Looper.getMainLooper())
    // Re-applied later as well, in case something changes the bar appearance after startup.
    handler.postDelayed({ updateSystemBars() }, 500)
    handler.postDelayed({ updateSystemBars() }, 2000)

    // Riapplica a ogni dispatch degli insets
    window.decorView.setOnApplyWindowInsetsListener { v, insets ->
      updateSystemBars()
      // Delegates to the view's default handling so insets are still applied after the icons are
      // reset.
      v.onApplyWindowInsets(insets)
    }

    // Al cold start la notifica finisce sempre in pending: JS la legge quando è pronto.
    handleNotificationIntent(intent, isColdStart = true)
  }

  override fun onDestroy() {
    // Scarta l'hider dello splash overlay se non era già stato usato.
    splashOverlayHider = null
    super.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
      super.onNewIntent(intent)
      Log.d(TAG, "onNewIntent chiamato")
      handleNotificationIntent(intent, isColdStart = false)
  }
}
