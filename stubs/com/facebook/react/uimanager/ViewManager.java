// Stand-in for React Native's ViewManager (native views for JS; this app has none).
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
