// Stand-in for AATKit's placement type (not served): no placement type is named by the code that builds.
package com.taltator.addapptr;

public enum AdType {
}
