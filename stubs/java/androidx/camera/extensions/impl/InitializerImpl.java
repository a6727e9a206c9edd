/*
 * Stand-in for a device's camera extensions vendor library (androidx.camera.extensions.impl), which
 * only a phone maker ships. The JVM verifies camera-extensions' ExtensionsManager against these two
 * callback types, so they must exist; with no ExtensionVersionImpl here, CameraX sees no vendor
 * extensions, as on a device without them.
 */
package androidx.camera.extensions.impl;

public class InitializerImpl {
    public interface OnExtensionsInitializedCallback {
        void onSuccess();

        void onFailure(int error);
    }

    public interface OnExtensionsDeinitializedCallback {
        void onSuccess();

        void onFailure(int error);
    }
}
