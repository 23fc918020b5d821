// Stand-in for AATKit's start configuration: it only takes the settings.
package com.taltator.addapptr;

import android.app.Application;

public class AATKitConfiguration {
    public AATKitConfiguration(Application application) {
    }

    public void setConsentRequired(boolean required) {
    }

    public void setUseDebugShake(boolean use) {
    }
}
