/*
 * Shows a swipeable pager of local image files whose paths and starting index arrive as intent
 * extras, with buttons to show file details, save to the album, share and delete the image on
 * screen. mPosition follows the selected page through onPageSelected, and every action reads
 * mPaths[mPosition]. A delete runs on the IO dispatcher, then updateView on the main thread drops
 * the path and rebuilds the adapter after a short delay. Rotation swaps between a portrait layout
 * with title and bottom bars and a full-screen landscape layout. finish posts the last viewed
 * index on EventBus.
 */
package com.bralatro.filemanage

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Build
import android.os.StrictMode
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import bean.InfoItem
import com.bralatro.modulebase.base.BaseTitleActivity
import com.bralatro.modulebase.event.MediaDeviceType
import com.bralatro.modulebase.event.MediaLocalItemPreviewBackEvent
import com.bralatro.widget.seekbarzoom.DpUtil
import com.bralatro.widget.viewpager.JazzyViewPager
import dialog.InfoDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ImageListPagerAdapter
import filemanage.MediaManager
import org.greenrobot.eventbus.EventBus
import utils.AlbumSaver
import statusbar.StatusBarUtils
import utils.StorageUtils
import util.ToastUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class ImageListActivity : BaseTitleActivity(), ViewPager.OnPageChangeListener {
    /**
     * Index into mPaths of the page on screen; set from the "index" extra, then by onPageSelected
     * and updateView.
     */
    private var mPosition: Int = 0
    /**
     * The activity's own list of paths; each adapter gets a copy, so removing from this list does
     * not change the pager until a new adapter is built.
     */
    private var mPaths: ArrayList<String> = ArrayList<String>()
    private lateinit var jvpMain: JazzyViewPager
    private lateinit var mImageListPagerAdapter: ImageListPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.filemanage_activity_imagelist
    }

    override fun initViews() {
        mTitleBar.setTitleWithLeft(R.string.mc_picture_tupian)

        // Must run before the adapter setup below, which copies mPaths and needs mPosition.
        readIntentExtras()
        jvpMain = findViewById<JazzyViewPager>(R.id.jvp_main)
        jvpMain.setFadeEnabled(true)
        jvpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack)

        mImageListPagerAdapter = ImageListPagerAdapter()
        mImageListPagerAdapter.setup(mActivity, ArrayList(mPaths), jvpMain)
        jvpMain.setAdapter(mImageListPagerAdapter)
        jvpMain.setOnPageChangeListener(this)
        jvpMain.setCurrentItem(mPosition)
        // Unlike the other buttons, the details button is made visible here rather than taken as
        // the layout's default.
        findViewById<View?>(R.id.iv_detail).visibility = View.VISIBLE
        setupClickListeners()
    }

    override fun finish() {
        // Posted on every finish, including the one from updateView after the last file is
        // deleted, so subscribers receive the index last viewed.
        EventBus.getDefault().post(
            MediaLocalItemPreviewBackEvent(
                MediaDeviceType.IMAGE,
                mPosition
            )
        )
        super.finish()
    }

    private fun setupClickListeners() {
        findViewById<View?>(R.id.iv_detail).setOnClickListener({ v: View? -> this.onDetailClick(v) })
        findViewById<View?>(R.id.iv_download).setOnClickListener({ v: View? -> this.onDownloadClick(v) })
        findViewById<View?>(R.id.iv_share).setOnClickListener({ v: View? -> this.onShareClick(v) })
        findViewById<View?>(R.id.iv_delete).setOnClickListener({ v: View? -> this.onDeleteClick(v) })
        findViewById<View?>(R.id.ll_left_back).setOnClickListener({ v: View? -> this.onBackClick(v) })
    }

    private fun onDetailClick(v: View?) {
        showImageInfo()
    }

    private fun onDownloadClick(v: View?) {
        saveImageToAlbum()
    }

    private fun onShareClick(v: View?) {
        shareImage()
    }

    private fun onDeleteClick(v: View?) {
        onDeleteFilesClick()
    }

    /**
     * Does not close the screen: it forces portrait, and the button is shown only in landscape
     * (see updateBarsVisibility).
     */
    private fun onBackClick(v: View?) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The only place a swipe updates mPosition; every action reads the current path through this
     * value.
     */
    override fun onPageSelected(position: Int) {
        mPosition = position
    }


    private fun showImageInfo() {
        val path = mPaths[mPosition]
        val file = File(path)
        val name = file.getName()
        // The first 14 characters once ".jpg"/".png" is removed; a shorter name is padded with
        // spaces, which the name line drops.
        val fname = name.replace(".jpg", "").replace(".png", "").padEnd(14).substring(0, 14)
        val size = DpUtil.formatFileSize(file.length())
        // Shown as is when the file cannot be opened and the IOException is caught.
        var reso = "640 x 512"
        try {
            var options: BitmapFactory.Options
            FileInputStream(file).use { fis ->
                // 使用 BitmapFactory 的 decodeStream 方法解码图片
                // 首先，设置 inJustDecodeBounds 为 true，这样只会获取图片的尺寸信息，而不会加载整个图片
                options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(fis, null, options)
                // Only the size fields are filled, so the pixels are never loaded. For a stream
                // that cannot be decoded, BitmapFactory sets the sizes to -1.
                reso = options.outWidth.toString() + " x " + options.outHeight
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The time is sliced from the name, not read from the file: "12345678901234.jpg" gives
        // "1234-56-78 90:12:34". Padding guarantees 14 characters, so these substrings cannot
        // throw.
        val f1 = fname.substring(0, 4)
        val f2 = fname.substring(4, 6)
        val f3 = fname.substring(6, 8)
        val f4 = fname.substring(8, 10)
        val f5 = fname.substring(10, 12)
        val f6 = fname.substring(12, 14)
        val ftime = f1 + "-" + f2 + "-" + f3 + " " + f4 + ":" + f5 + ":" + f6
        val items: ArrayList<InfoItem> = ArrayList<InfoItem>()
        items.add(InfoItem(R.string.mc_file_name, fname.trimEnd()))
        items.add(InfoItem(R.string.mc_file_size, size))
        items.add(InfoItem(R.string.mc_file_resolution, reso))
        items.add(InfoItem(R.string.mc_file_time, ftime))

        InfoDialog.show(mActivity, R.string.mc_file_attribute, items)
    }

    private fun saveImageToAlbum() {
        if (!StorageUtils.isSdCardAvailable()) {
            ToastUtils.showToast(getString(R.string.mc_common_message_sdcard_full))
            return
        }
        // Saves the image on screen; the storage check above returns early with a toast when it
        // fails.
        if (AlbumSaver.save(mActivity, mPaths.get(mPosition))) {
            ToastUtils.showToast(R.string.mc_saved_to_album)
        } else {
            ToastUtils.showToast(R.string.mc_save_failed)
        }
    }

    private fun shareImage() {
        // Installs a VM policy built from a new, empty builder, replacing any policy set before.
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        val path = mPaths[mPosition]
        // Below Android N nothing is shared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure()

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("image/*")
            shareIntent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    mActivity,
                    "com.bralatro.filemanage.provider", File(path)
                )
            )
            startActivity(Intent.createChooser(shareIntent, "Share"))
        }
    }

    private fun onDeleteFilesClick() {
        MediaManager.confirmDelete(this) {
            lifecycleScope.launch(Dispatchers.IO) {
                val toDeletePaths: MutableList<String> =
                    ArrayList<String>()
                // The path is read inside the IO coroutine, so it is whichever page is current
                // when the coroutine runs.
                toDeletePaths.add(mPaths[mPosition])
                MediaManager.deleteFiles(toDeletePaths)
                // updateView touches views and mPaths, so it is moved back to the main thread.
                withContext(Dispatchers.Main) {
                    updateView()
                }
            }
        }
    }

    /**
     * 删除当前文件后，更新数据列表
     */
    private fun updateView() {
        // Deleting the only image closes the screen instead of leaving an empty pager.
        if (mPaths.size == 1) {
            finish()
            return
        }
        mPaths.removeAt(mPosition)
        // The new index stays put unless the removed path was the last one. Deleting index 2 of
        // [a,b,c] leaves size 2 and pos 1; deleting index 1 keeps pos 1, which now holds c.
        val pos = when (mPosition >= mPaths.size) {
            true -> mPosition - 1
            false -> mPosition
        }
        // Moves the old adapter, which still has the removed page, to a neighbour. Setting
        // currentItem can fire onPageSelected and change mPosition, so the assignment on the next
        // line must come after it.
        jvpMain.currentItem = if (mPosition >= mPaths.size) mPosition - 1 else mPosition + 1
        mPosition = pos
        // 稍后重建适配器以刷新页面
        lifecycleScope.launch(Dispatchers.Main) {
            // Waits before replacing the adapter, so the page switch above is seen before the new
            // pages load.
            delay(120)
            mImageListPagerAdapter = ImageListPagerAdapter()
            mImageListPagerAdapter.setup(mActivity, ArrayList(mPaths), jvpMain)
            jvpMain.setAdapter(mImageListPagerAdapter)
            // Shows the computed index in the rebuilt pager, now one page shorter.
            jvpMain.setCurrentItem(mPosition)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape hides the status and navigation bars with sticky immersive mode; portrait sets
        // only the layout-stable flag, which clears those.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            // 竖屏
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        updateBarsVisibility()
    }

    /**
     * Reads the orientation from resources rather than from a passed configuration, so it works
     * both from onResume and after a rotation.
     */
    private fun updateBarsVisibility() {
        if (isLandscape()) {
            findViewById<View?>(R.id.il_bottom).visibility = View.GONE
            findViewById<View?>(R.id.ll_left_back).visibility = View.VISIBLE
            mTitleBar.visibility = View.GONE
            StatusBarUtils.setFullScreen(mActivity, true)
            // The details dialog is closed on turning to landscape, where the bars holding its
            // button are hidden.
            InfoDialog.dialog?.dismiss()
        } else {
            findViewById<View?>(R.id.il_bottom).visibility = View.VISIBLE
            findViewById<View?>(R.id.ll_left_back).visibility = View.GONE
            mTitleBar.visibility = View.VISIBLE
            StatusBarUtils.setFullScreen(mActivity, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Makes the bars match the current orientation when the screen first appears and on every
        // return to it.
        updateBarsVisibility()
    }

    private fun isLandscape(): Boolean {
        val conf = resources.configuration
        return conf.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun readIntentExtras() {
        // No range check is done: an index outside the list makes the first action's
        // mPaths[mPosition] throw.
        mPosition = intent.getIntExtra("index", 0)
        // The "paths" extra is required; without it the !! throws and the screen cannot start.
        mPaths = intent.getStringArrayListExtra("paths")!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request 1001 runs the same removal as a delete: it drops the current path
        // and rebuilds the pager.
        if (requestCode == 1001) {
            updateView()
        }
    }
}
