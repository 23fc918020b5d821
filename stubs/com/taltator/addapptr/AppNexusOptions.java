// Stand-in for AATKit's AppNexus adapter options (not served): no option is set by the app.
package com.taltator.addapptr;

public class AppNexusOptions {
}
