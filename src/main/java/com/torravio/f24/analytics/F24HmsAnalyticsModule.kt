package com.torravio.f24.analytics

import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance

/**
 * Bridge di Huawei Analytics Kit (HMS Core) verso JS.
 * Ogni chiamata è in try/catch: in caso di errore logga un warning e prosegue,
 * senza mai far crashare l'app per la telemetria.
 */
class F24HmsAnalyticsModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  override fun getName(): String = "F24HmsAnalytics"

  // Risolta a ogni chiamata, dentro il try/catch del chiamante, così un errore di
  // HiAnalytics.getInstance non rompe la costruzione del modulo.
  private fun instance(): HiAnalyticsInstance = HiAnalytics.getInstance(ctx)

  /**
   * Converts only string, number and boolean values; nested maps, arrays and nulls are dropped,
   * and a null map yields an empty Bundle.
   */
  private fun toBundle(map: ReadableMap?): Bundle {
    val b = Bundle()
    if (map == null) return b
    val it = map.keySetIterator()
    while (it.hasNextKey()) {
      val k = it.nextKey()
      when (map.getType(k)) {
        ReadableType.String -> b.putString(k, map.getString(k))
        // JS numbers carry no integer type here, so every number arrives as a double, for example
        // 3 becomes 3.0.
        ReadableType.Number -> b.putDouble(k, map.getDouble(k))
        ReadableType.Boolean -> b.putBoolean(k, map.getBoolean(k))
        else -> {}
      }
    }
    return b
  }

  @ReactMethod
  fun onEvent(name: String, params: ReadableMap?) {
    try {
      instance().onEvent(name, toBundle(params))
    } catch (t: Throwable) {
      Log.w("F24HmsAnalytics", "onEvent($name) failed: ${t.message}")
    }
  }

  @ReactMethod
  fun setUserId(id: String?) {
    try {
      // An empty string is treated like null, so JS can pass "" to clear the user id.
      instance().setUserId(if (id.isNullOrEmpty()) null else id)
    } catch (t: Throwable) {
      Log.w("F24HmsAnalytics", "setUserId failed: ${t.message}")
    }
  }

  @ReactMethod
  fun setUserProfile(name: String, value: String) {
    try {
      instance().setUserProfile(name, value)
    } catch (t: Throwable) {
      Log.w("F24HmsAnalytics", "setUserProfile($name) failed: ${t.message}")
    }
  }

  /** Abilita o disabilita la raccolta dei dati di analytics. */
  @ReactMethod
  fun setAnalyticsEnabled(enabled: Boolean) {
    try {
      instance().setAnalyticsEnabled(enabled)
    } catch (t: Throwable) {
      Log.w("F24HmsAnalytics", "setAnalyticsEnabled($enabled) failed: ${t.message}")
    }
  }

  @ReactMethod
  fun clearData() {
    try {
      instance().clearCachedData()
    } catch (t: Throwable) {
      Log.w("F24HmsAnalytics", "clearData failed: ${t.message}")
    }
  }
}
