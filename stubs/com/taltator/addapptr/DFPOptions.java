// Stand-in for AATKit's DFP adapter options (not served): no option is set by the app.
package com.taltator.addapptr;

public class DFPOptions {
}
