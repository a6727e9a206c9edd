/*
 * Plays the JavaScript side against the native modules on Robolectric's application. It builds the
 * package's modules on a ReactApplicationContext, prints their names, picks the single
 * FaceNetModule and PalmDetectionModule, and runs the image calls before the screen calls. The
 * screen calls need a resumed host activity on the context, so the order is: grant permissions,
 * resume the host, call, then take and launch each intent the host recorded.
 */
package com.mitenor.example

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.mitenor.FaceNetModule
import com.mitenor.MitenorPackage
import com.mitenor.PalmDetectionModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Does React Native's part, with Robolectric as the Android host: registers the package, then calls
 * each @ReactMethod as JavaScript would and prints what its promise receives. Run it as the README
 * says; -Dexample.images=a.png,b.png names other pictures.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Prints every promise outcome as one line, labelled by the call text, so results from
     * different calls can be told apart.
     */
    private class PrintingPromise(private val call: String) : Promise {
        override fun resolve(value: Any?) = println("$call resolved: $value")
        override fun reject(code: String?, throwable: Throwable?) = println("$call rejected: $code ($throwable)")
        override fun reject(code: String?, message: String?) = println("$call rejected: $code ($message)")
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val context = ReactApplicationContext(app)
        val modules = MitenorPackage().createNativeModules(context)
        println("Registered modules: ${modules.map { it.name }}")
        // single() throws unless the package built exactly one module of that type.
        val faceNet = modules.filterIsInstance<FaceNetModule>().single()
        val palm = modules.filterIsInstance<PalmDetectionModule>().single()

        // A comma-separated list; each entry is resolved against the working directory into an
        // absolute path before it reaches the module.
        val images = System.getProperty("example.images", "example/face1.png,example/face2.png")
            .split(",").map { File(it).absolutePath }
        for (image in images) {
            faceNet.getFaceVector(image, PrintingPromise("getFaceVector(${File(image).name})"))
        }
        // The first image is compared with every image, itself included; with the two defaults
        // that is face1 against face1, then face1 against face2.
        for (other in images) {
            val call = "compareFaces(${File(images[0]).name}, ${File(other).name})"
            faceNet.compareFaces(images[0], other, PrintingPromise(call))
        }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Makes the host the context's current activity. Without it, navigateToPalmCamera's ?.
        // skips startActivity, and nextStartedActivity would hand null to show.
        context.onHostResume(host)
        faceNet.navigateToCamera(PrintingPromise("navigateToCamera"))
        // nextStartedActivity takes the oldest intent the host recorded and removes it, so the
        // second read gets the palm call's intent.
        show(shadowOf(host).nextStartedActivity)
        palm.navigateToPalmCamera(PrintingPromise("navigateToPalmCamera"))
        show(shadowOf(host).nextStartedActivity)
    }

    private fun show(intent: android.content.Intent) {
        // The class comes from the intent's explicit component; asSubclass throws if it is not a
        // FragmentActivity.
        val activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className).asSubclass(FragmentActivity::class.java), intent
        ).setup().get()
        // Lets posted work, such as fragment transactions, run before the fragments are read.
        ShadowLooper.idleMainLooper()
        // Looks one level under the first fragment; if either level is empty, only the activity
        // name is printed.
        val shown = activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.firstOrNull()
        println("Opened ${activity.javaClass.simpleName}" + (shown?.let { ", showing ${it.javaClass.simpleName}" } ?: ""))
    }
}
