/*
 * Test helper shared by the Robolectric tests. It resets the global connect state, optionally
 * binds ConnectService, and records bus events in a queue that tests read with next. SendDataEvent
 * is the one event it does not queue: it goes to the bound service, or is dropped when no service
 * is bound. idle and await drive the main looper, await repeating it in real time while the app's
 * own threads work. Tests call reset before anything else and close after the test.
 */
package com.bralatro.usbinfo

import android.os.Looper
import com.bralatro.base.event.BaseEventBus
import com.bralatro.modulebase.event.SendDataEvent
import com.bralatro.usbinfo.activity.ConnectService
import connect.ConnectParams
import event.EventCenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import standin.CameraModule
import util.AppContext
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The tests' side of the USB link to the stand-in [module], driven the way the device page drives it:
 * [reset] starts with no module, not connected; [bindService] binds ConnectService and hands it the
 * screens' SendDataEvent; [connect] plugs the module in and waits for the link; [await] waits in real
 * time for the app's threads, running the main looper.
 */
class ModuleLink(
    val module: CameraModule,
    /** How far each [idle] moves the main looper's clock; null runs only what is due. */
    private val clockStep: Duration? = null,
    /** How long, in real time, [await] waits before the test fails. */
    private val timeout: Duration = Duration.ofSeconds(10),
) {
    private val app = RuntimeEnvironment.getApplication()

    /** The events on the bus since [listen], in order, all but the screens' commands. */
    val events = LinkedBlockingQueue<BaseEventBus>()

    /** The ConnectService [bindService] bound, as the device page binds it. */
    lateinit var service: ServiceController<ConnectService>

    /** EventCenter and AppContext outlive a test: start as the page does with no module, not connected. */
    fun reset() {
        // The connect state and request are reset first, then the attach flags; the final idle
        // runs whatever these changes posted to the main thread.
        EventCenter.setConnectState(false)
        EventCenter.requestConnect(ConnectParams(0, 0, -1))
        AppContext.usbAttached = false
        AppContext.usbConnected = false
        idle()
    }

    /** Binds ConnectService as the device page does, and [listen]s. */
    fun bindService() {
        // create then bind runs onCreate and onBind; no client receives the binder, so tests reach
        // the service through service.get().
        service = Robolectric.buildService(ConnectService::class.java).create().bind()
        listen()
    }

    /** Hears the bus from now on, until [close]. */
    fun listen() = EventBus.getDefault().register(this)

    /** The device page's part: it hands SendDataEvent to the service it bound; the screens get the rest. */
    @Subscribe
    fun onEvent(event: BaseEventBus) {
        // A SendDataEvent with no bound service matches neither branch and is dropped, leaving the
        // page under test to carry it.
        when {
            event !is SendDataEvent -> events.add(event)
            ::service.isInitialized -> service.get().sendData(event.byte)
        }
    }

    /** Plugs the module in, already permitted, asks ConnectService for it and waits for the link. */
    fun connect() {
        module.plugIn(app, permitted = true)
        EventCenter.requestConnect(ConnectParams(module.device.deviceId, 0, 115200))
        // Waits for both the app's state flows and the module's own open flag, so a test begins
        // only once both sides agree.
        await { EventCenter.connectState().value == true && EventCenter.deviceAttached.value == true && module.isOpen }
    }

    /** The next event on the bus, within [seconds]; it must be a [T]. */
    inline fun <reified T : BaseEventBus> next(seconds: Long = 5): T {
        // poll returns null on timeout, and null as? T is null too, so a missing event fails with
        // "got null".
        val event = events.poll(seconds, SECONDS)
        return event as? T ?: throw AssertionError("expected ${T::class.simpleName}, got $event")
    }

    /** Runs the main looper's tasks due now, or with a [clockStep] those due as its clock moves that far. */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        // Without a step the clock stays put and only due tasks run. With 10 ms, each call runs
        // another 10 ms of delayed tasks, so a task posted 500 ms ahead needs fifty calls.
        if (clockStep == null) looper.idle() else looper.idleFor(clockStep)
    }

    /** Idles until [condition] holds; fails after [timeout], naming the latest toast. */
    fun await(condition: () -> Boolean) {
        // This is a wall-clock deadline: with the default 10 s and 10 ms sleeps, it allows
        // somewhat under a thousand passes.
        val end = System.currentTimeMillis() + timeout.toMillis()
        while (true) {
            // Idling before each check lets main-thread updates from worker threads reach the
            // views the condition reads.
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out; toast: ${ShadowToast.getTextOfLatestToast()}" }
            // Sleeping hands time to the app's worker threads between passes.
            Thread.sleep(10)
        }
    }

    /** Stops hearing the bus and destroys the bound service, if any. */
    fun close() {
        EventBus.getDefault().unregister(this)
        // Tests that only listen have no service, so the isInitialized check avoids touching an
        // unset lateinit.
        if (::service.isInitialized) service.destroy()
    }
}
