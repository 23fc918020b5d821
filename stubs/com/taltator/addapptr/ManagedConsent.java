// Stand-in for AATKit's managed consent (over a consent-management platform): there is no consent
// dialog to show.
package com.taltator.addapptr;

import android.app.Activity;

import com.taltator.addapptr.consent.CMPGoogle;

public class ManagedConsent {
    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);

        void managedConsentCMPFinished(ManagedConsentState state);

        void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error);

        void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error);
    }

    public enum ManagedConsentState {
    }

    /**
     * This stub never stores or calls the delegate, while AATKit reports the consent-dialog
     * outcome through it.
     */
    public ManagedConsent(CMPGoogle cmp, Activity activity, ManagedConsentDelegate delegate) {
    }

    public void showIfNeeded(Activity activity) {
    }

    public void editConsent(Activity activity) {
    }
}
