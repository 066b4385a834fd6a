/*
 * Counts started activities in startedActivities through lifecycle callbacks. Only the step from 0
 * to 1 posts AppStatusEvent(true), and only the step from 1 to 0 posts AppStatusEvent(false), so
 * one event goes out per change however many screens are open.
 */
package com.bralatro.main

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$fileManage`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$usb`
import com.bralatro.base.event.AppStatusEvent
import org.greenrobot.eventbus.EventBus
import util.AppContext

/**
 * Sets up what the screens read before any of them starts: the app context and ARouter with the
 * app's route groups. It also posts AppStatusEvent when the app comes to the foreground or leaves it.
 */
class MainApplication : Application() {
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        AppContext.context = this
        // ARouter has to be initialised before getInstance is used to add the route groups below.
        ARouter.init(this)
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$fileManage`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$usb`())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment tests the old value: going from 0 to 1 posts true, while
                // starting a second screen over the first (1 to 2) posts nothing.
                if (startedActivities++ == 0) EventBus.getDefault().post(AppStatusEvent(true))
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) EventBus.getDefault().post(AppStatusEvent(false))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
