// Stand-in for AATKit's internal loaded-ad type (not served): no ad is ever loaded.
package com.taltator.addapptr.internal.ad;

public class Ad {
}
