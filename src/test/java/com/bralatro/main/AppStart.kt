/*
 * Order matters: the module and the update settings are in place before the launcher starts, and
 * the view dump runs only after the main looper has been driven until the link is up or time runs
 * out.
 */
package com.bralatro.main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralatro.modulebase.update.USBServiceManager
import event.EventCenter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CameraModule
import standin.UpdateServer
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app in its host, Robolectric. It plugs in the camera module
 * stand-in (this app already allowed to use it), starts the manifest's launcher activity, prints the
 * views on screen (class, id name, text) and saves a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        CameraModule().plugIn(app, permitted = true)
        // The cloud update server stand-in, with the app's update settings pointed at it.
        val server = UpdateServer("start-access", "start-secret")
        // commit writes before returning, so the settings are stored before the launcher starts.
        app.getSharedPreferences(USBServiceManager.SETTINGS, 0).edit().putString("Release.UVCCloudUpdate", server.url)
            .putString("access_key", "start-access").putString("secret_key", "start-secret").commit()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // The device page connects to the module in the background; the screen is looked at once
        // the link is up (or after ten seconds).
        val end = System.currentTimeMillis() + 10_000
        // Each pass advances the main looper by 10 ms and runs what is due, then sleeps so
        // background threads can progress; a null state counts as not connected.
        while (EventCenter.connectState().value != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // Runs whatever is still queued, so the dump sees the latest state.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        println("Started ${launcher.name}")
        printViews(root, 0)
        // The bitmap takes the decor view's laid-out size; the configured screen is 360 × 760 dp
        // at 3 pixels per dp, which is 1080 × 2280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window saved to ${out.absolutePath}")
        server.stop()
    }

    /**
     * Prints one line per visible view, indented two spaces per level; a hidden or gone view is
     * skipped with its whole subtree.
     */
    private fun printViews(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // An id with no resource entry, such as a generated one, throws on lookup, so it prints no
        // name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }
}
