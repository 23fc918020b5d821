// Stand-in for AATKit's runtime configuration: it only takes the consent.
package com.taltator.addapptr;

public class AATKitRuntimeConfiguration {
    public void setConsent(ManagedConsent consent) {
    }
}
