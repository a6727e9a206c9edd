/*
 * Hands React Native two native modules, a FaceNetModule and a PalmDetectionModule, each built on
 * the given context, and no view managers.
 */
package com.mitenor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers the app's modules with React Native. */
class MitenorPackage : ReactPackage {
    /**
     * Building the PalmDetectionModule here also makes it the instance its getInstance returns.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(FaceNetModule(reactContext), PalmDetectionModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> =
        emptyList()
}
