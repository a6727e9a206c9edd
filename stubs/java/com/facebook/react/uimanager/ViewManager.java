// Stand-in for the React Native bridge: its Android build needs native libraries that do not load on the JVM.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
