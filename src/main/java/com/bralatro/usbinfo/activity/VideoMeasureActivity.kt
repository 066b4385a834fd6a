/*
 * Shows a fixed list of four animal choices and keeps the chosen row's index in AppSettings. A tap
 * highlights the row and saves its position at once. When the screen opens, the saved index is
 * highlighted again.
 */
package com.bralatro.usbinfo.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.usbinfo.R
import app.camera.AppSettings
import logic.VideoMeasureAdapter

class VideoMeasureActivity : BaseTitleActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: VideoMeasureAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_video_measure
    }

    override fun initViews() {
        mTitleBar.setTitleWithLeft(R.string.video_measure)

        recyclerView = findViewById(R.id.rv_content)
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = VideoMeasureAdapter()
        recyclerView.adapter = adapter

        // The list order defines the index saved by AppSettings. Reordering it changes what
        // saved indices mean.
        val strings = ArrayList<Int>()
        strings.add(R.string.home_setting_wolf)
        strings.add(R.string.deer)
        strings.add(R.string.wildboar)
        strings.add(R.string.home_setting_rabbit)
        adapter.submitList(strings)

        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedPosition(position)
            // Saved on every tap, with no confirm step, so leaving the screen keeps the last
            // choice.
            AppSettings.setVideoMeasureIndex(position)
        }
        // Restores the highlight from the stored index when the screen opens.
        adapter.setSelectedPosition(AppSettings.getVideoMeasureIndex())
    }
}
