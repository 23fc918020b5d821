/*
 * Builds the React Native host for the app, with autolinked packages plus four added by hand, and
 * derives the ReactHost from it. At startup it loads the native libraries, hands the application
 * to Expo's lifecycle dispatcher, then may turn off HiAnalytics once when Google Play Services are
 * available. Configuration changes are forwarded to the same dispatcher.
 */
package com.torravio.f24

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.torravio.f24.analytics.F24HmsAnalyticsPackage
import com.torravio.f24.push.F24PushPackage
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.analytics.HiAnalytics

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      ReactNativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            override fun getPackages(): List<ReactPackage> {
              // Copied into a mutable list so the packages that are not autolinked can be appended
              // after the autolinked ones.
              val packages = PackageList(this).packages.toMutableList()
              // Packages that cannot be autolinked yet can be added manually here, for example:
              packages.add(F24PushPackage())
              // HMS Analytics
              packages.add(F24HmsAnalyticsPackage())
              // Preferenze native
              packages.add(PrefsPackage())
              packages.add(ExitPackage())
              return packages
            }

            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

            override fun getUseDeveloperSupport(): Boolean = false
            override val isHermesEnabled: Boolean = true
            override val isNewArchEnabled: Boolean = true
          })

  /**
   * The getter runs createReactHost on each read instead of storing the result in a field.
   */
  override val reactHost: ReactHost
    get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader has to be initialized before loadLibrary and the New Architecture entry point can
    // load native code.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    SoLoader.loadLibrary("appmodules")
    // Load the native entry point for the New Architecture.
    DefaultNewArchitectureEntryPoint.load()
    ApplicationLifecycleDispatcher.onApplicationCreate(this)

    // HMS Analytics: con Google Play Services disponibili disabilita HiAnalytics
    // una sola volta, ricordandolo in SharedPreferences.
    runCatching {
      // runCatching swallows any exception here, so a failure in this block does not stop startup.
      // If Play Services are missing, no flag is written and the check repeats on every launch.
      val prefs = getSharedPreferences("f24_hms", MODE_PRIVATE)
      if (!prefs.getBoolean("hia_disabled_gms", false)) {
        val gmsAvail = GoogleApiAvailability
            .getInstance().isGooglePlayServicesAvailable(this)
        if (gmsAvail == com.google.android.gms.common.ConnectionResult.SUCCESS) {
          HiAnalytics.getInstance(this)
              .setAnalyticsEnabled(false)
          // Set only after HiAnalytics has been disabled. apply() writes in the background without
          // blocking onCreate.
          prefs.edit().putBoolean("hia_disabled_gms", true).apply()
        }
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
