// Stand-in for AATKit's managed consent (over a consent-management platform): there is no consent
// dialog to show.
package com.taltator.addapptr;

import android.app.Activity;

import com.taltator.addapptr.consent.CMPGoogle;

public class ManagedConsent {
    public interface ManagedConsentDelegate {
    }

    public ManagedConsent(CMPGoogle cmp, Activity activity, ManagedConsentDelegate delegate) {
    }

    public void showIfNeeded(Activity activity) {
    }

    public void editConsent(Activity activity) {
    }
}
