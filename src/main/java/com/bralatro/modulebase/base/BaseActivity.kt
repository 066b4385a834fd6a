/*
 * Sets the subclass layout as the content view after base setup, then calls initViews.
 */
package com.bralatro.modulebase.base

import android.os.Bundle

abstract class BaseActivity : PFBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }
}
