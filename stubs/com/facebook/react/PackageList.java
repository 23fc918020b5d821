// Stand-in for React Native's generated PackageList (autolinking output): no library is autolinked
// here, so it lists no package.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // The real generated list always starts with MainReactPackage, the core modules; here it
        // is empty.
        return new ArrayList<>();
    }
}
