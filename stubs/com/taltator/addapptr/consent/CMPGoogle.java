// Stand-in for AATKit's Google consent-management adapter.
package com.taltator.addapptr.consent;

import android.app.Activity;

public class CMPGoogle {
    public CMPGoogle(Activity activity) {
    }
}
