/*
 * Persists the latest push token in private SharedPreferences, so it survives restarts and serves
 * as fallback when a fresh token cannot be fetched.
 */
package com.torravio.f24.push

import android.content.Context

object FcmTokenStore {
  private const val PREFS = "f24_push_prefs"
  private const val KEY = "fcm_token"

  fun save(ctx: Context, token: String) {
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).apply()
  }

  fun load(ctx: Context): String? {
    // Returns null when nothing was saved or after clear().
    return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
  }

  fun clear(ctx: Context) {
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply()
  }
}
