/*
 * Registers the push bridge with React Native, exposing no views.
 */
package com.torravio.f24.push

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

class F24PushPackage : ReactPackage {
  /**
   * A fresh module per context; its initialize() rebinds the shared static context used for token
   * events.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(F24PushModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
