// Stand-in for React Native's merged native-library mapping (React Native is not served here): no library
// is merged, so each name maps to itself and there is no JNI_OnLoad to call.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
  override fun mapLibName(input: String): String = input

  override fun invokeJniOnload(libraryName: String) {}
}
