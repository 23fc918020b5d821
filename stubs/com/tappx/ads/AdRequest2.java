// Stand-in for the Tappx SDK's ad request (not served): it carries nothing.
package com.tappx.ads;

public class AdRequest2 {
}
