/*
 * Registers the HMS analytics bridge with React Native, creating one F24HmsAnalyticsModule per
 * React context and supplying no view managers.
 */
package com.torravio.f24.analytics

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

class F24HmsAnalyticsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(F24HmsAnalyticsModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
