/*
 * Answers whether push is set up by reading one stored preference.
 */
package com.torravio.f24.net;

import com.libs.utils.Utils;
import com.torravio.f24.app.F24;

/**
 * The device's push registration: registered once the server has taken its push token, which
 * PushManager.register keeps in the preference "push_registration_id".
 */
public class TorravioC2DMReceiver {
	public static boolean isRegistered() {
		// Uses F24.instance as the context, so F24 must already have been created; a missing
		// preference counts as unregistered.
		return !Utils.isStringEmpty(Utils.getStringPref(F24.instance, "push_registration_id", null));
	}
}
