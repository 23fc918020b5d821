// Stand-in for React Native's ReactHost (new-architecture host): gives the running React context.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactHost {
    ReactContext getCurrentReactContext();
}
