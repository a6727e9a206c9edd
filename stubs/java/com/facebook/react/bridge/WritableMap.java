// Stand-in for the React Native bridge: its Android build needs native libraries that do not load on the JVM.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
