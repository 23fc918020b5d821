// Stand-in for React Native's ReactApplication (react-android, not served here): how the host finds
// the app's React hosts.
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost?
}
