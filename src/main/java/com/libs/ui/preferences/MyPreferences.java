/*
 * Preference screen built from the resource id in the static preferencesXmlId, which must be set
 * before the activity starts.
 */
package com.libs.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferences extends PreferenceActivity {
	public static int preferencesXmlId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(preferencesXmlId);
	}
}
