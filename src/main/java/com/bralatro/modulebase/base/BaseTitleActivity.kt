/*
 * Wraps each subclass layout beneath a shared title bar. onCreate loads the title frame, inflates
 * getLayoutId() into its ll_normalView container, and then calls initViews. The title bar's left
 * button finishes the activity.
 */
package com.bralatro.modulebase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bralatro.modulebase.R
import com.bralatro.widget.TitleBar

abstract class BaseTitleActivity : PFBaseActivity() {

    protected lateinit var mTitleBar: TitleBar
    protected lateinit var llNormalView: LinearLayout

    private fun initTitleLayout() {
        super.setContentView(R.layout.super_base_title)
        llNormalView = findViewById(R.id.ll_normalView)
        mTitleBar = findViewById(R.id.tb_title)
        mTitleBar.visibility = View.VISIBLE
        mTitleBar.setLeftBtnListener { v ->
            onLeftButtonClick(v)
        }
        // Passing llNormalView as root attaches the subclass views inside the container, so
        // findViewById in initViews finds them within the combined hierarchy.
        LayoutInflater.from(this).inflate(getLayoutId(), llNormalView)
    }

    private fun onLeftButtonClick(view: View) {
        mActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleLayout()
        initViews()
    }
}
