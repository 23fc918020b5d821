// Stand-in for AATKit's impression price precision (not served): no impression is ever reported.
package com.taltator.addapptr;

public enum ImpressionPricePrecisionType {
}
