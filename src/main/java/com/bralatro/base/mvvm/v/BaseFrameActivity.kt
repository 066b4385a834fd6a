/*
 * Base activity that inflates a view binding, sets it as content, runs ARouter injection,
 * optionally registers with the event bus, attaches a network listener and then calls the subclass
 * hooks in a fixed order. The busRegistered flag carries the registration from onCreate to
 * onDestroy, so only activities that registered will unregister.
 */
package com.bralatro.base.mvvm.v

import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.bralatro.base.R
import com.bralatro.base.utils.network.AutoRegisterNetListener
import com.bralatro.base.utils.network.NetworkEventListener
import com.bralatro.base.utils.network.TransportType
import com.alibaba.android.arouter.launcher.ARouter
import frame.FrameView
import me.jessyan.autosize.AutoSizeCompat
import utils.BindEventBus
import utils.EventBusUtil
import util.ToastUtils

abstract class BaseFrameActivity<VB : ViewBinding, VM> : AppCompatActivity(), FrameView<VB>,
    NetworkEventListener {

    /**
     * Built on the first read of binding. NONE skips locking, so there is no synchronization
     * between threads.
     */
    private val bindingLazy = lazy(LazyThreadSafetyMode.NONE) { createBinding() }
    protected val binding: VB get() = bindingLazy.value

    private var busRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        ARouter.getInstance().inject(this)
        // The check reads the runtime subclass, so annotating a subclass with @BindEventBus opts
        // it in.
        if (this::class.java.isAnnotationPresent(BindEventBus::class.java)) {
            busRegistered = true
            EventBusUtil.register(this)
        }
        initView()
        bindViews(binding)
        registerNetListener()
        afterBind()
        afterCreate()
    }

    /**
     * Re-applies the AutoSize density to the global resources on every main-thread read. Reads
     * from other threads get the resources unchanged.
     */
    override fun getResources(): Resources {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }


    open fun initView() {}

    override fun onDestroy() {
        if (busRegistered) EventBusUtil.unregister(this)
        super.onDestroy()
    }

    private fun registerNetListener() = lifecycle.addObserver(AutoRegisterNetListener(this))

    override fun onNetworkConnectivityChanged(connected: Boolean) {
        ToastUtils.show(
            if (connected) getString(R.string.base_network_connected) else getString(
                R.string.base_network_disconnected
            )
        )
    }

    override fun onNetworkTypeChanged(type: TransportType) {}
}
