/*
 * Shows a help screen with a title-only bar and an image, switching to the English image unless
 * the device language is Chinese, and closes when the back view is clicked.
 */
package com.bralatro.usbinfo.activity

import android.view.View
import android.widget.ImageView
import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.usbinfo.R
import java.util.Locale

class ConnectHelpActivity : BaseTitleActivity() {

    private lateinit var ivConnectHelp : ImageView

    override fun getLayoutId(): Int = R.layout.activity_connect_help

    override fun initViews() {
        mTitleBar.setTitleOnly(R.string.mc_lian_jie_help)
        mTitleBar.hideLeftBtn()
        mTitleBar.hideRightBtn()
        ivConnectHelp=findViewById(R.id.iv_connect_help)
        // Any other language code, such as fr, gets the English image, while zh keeps the image
        // the layout sets.
        if (Locale.getDefault().language != "zh") {
            ivConnectHelp.setImageResource(R.mipmap.mc_connectionhelp01_en)
        }

        findViewById<View>(R.id.back).setOnClickListener { finish() }

    }
}
