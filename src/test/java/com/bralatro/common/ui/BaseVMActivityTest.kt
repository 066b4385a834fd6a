/*
 * Drives a minimal BaseVMActivity subclass through its lifecycle. It checks that the base builds
 * and binds the views, toasts network changes only while the screen is resumed, and registers its
 * connectivity callback on resume and drops it on pause.
 */
package com.bralatro.common.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bralatro.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** The README's example of a screen on BaseVMActivity. */
class NetworkStatusActivity : BaseVMActivity<NetworkStatusActivity.Binding, Any>() {
    /**
     * A hand-made binding whose root is its only view, so the screen's content is that TextView.
     */
    class Binding(val status: TextView) : ViewBinding {
        override fun getRoot(): View = status
    }

    override fun createBinding() = Binding(TextView(this))

    override fun bindViews(binding: Binding) {
        binding.status.text = "Watching the network"
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseVMActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun screenShowsItsBindingAndToastsConnectivityChangesWhileInFront() {
        val screen = Robolectric.buildActivity(NetworkStatusActivity::class.java).setup()
        // The binding's root is the first child of the content frame, which shows that
        // createBinding and bindViews both ran.
        val content = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals("Watching the network", (content as TextView).text)

        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() fails unless exactly one callback is registered after setup: the resumed
        // screen's callback.
        val callback = shadowOf(manager).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        // Calling the callback directly stands for the system reporting the network; each report
        // replaces the latest toast text.
        callback.onAvailable(network)
        assertEquals(app.getString(R.string.base_network_connected), ShadowToast.getTextOfLatestToast())
        callback.onLost(network)
        assertEquals(app.getString(R.string.base_network_disconnected), ShadowToast.getTextOfLatestToast())

        screen.pause()
        // The paused screen still gets a report on its old callback; the count staying at two
        // proves it shows nothing.
        callback.onAvailable(network)
        assertEquals(2, ShadowToast.shownToastCount())
        screen.destroy()
    }

    @Test
    fun pausedScreenLeavesTheConnectivityManagerAndRejoinsItOnResume() {
        val screen = Robolectric.buildActivity(NetworkStatusActivity::class.java).setup()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        screen.pause()
        assertEquals(0, shadowOf(manager).networkCallbacks.size)
        screen.resume()
        assertEquals(1, shadowOf(manager).networkCallbacks.size)
        screen.pause().destroy()
    }
}
