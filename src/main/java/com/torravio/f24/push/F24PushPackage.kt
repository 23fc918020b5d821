package com.torravio.f24.push

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.o0_2
import com.facebook.react.uimanager.ViewManager

class F24PushPackage : o0_2 {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(F24PushModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
