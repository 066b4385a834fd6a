/*
 * Shows a two-tab pager of image and video lists built by MediaManager and runs a selection mode
 * over them. In selection mode a second header and a bottom PopupWindow with download, share and
 * delete actions appear. Selection state lives in a MediaViewModel scoped to the host activity:
 * its selectedPaths drive the bottom buttons and the count title, and allSelectedState drives the
 * select-all label. Actions read selectedPaths, do file work on Dispatchers.IO through
 * lifecycleScope, then switch to Main to leave selection mode. Child lists hear about select-all
 * and refreshes through EventBus events tagged with the current tab index.
 */
package filemanage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.bralatro.filemanage.FileManageActivity
import com.bralatro.filemanage.R
import com.bralatro.modulebase.event.AllMediaSelectStatusEvent
import com.bralatro.modulebase.event.UpdateMediaStatusEvent
import com.bralatro.widget.CustomViewPager
import utils.AlbumSaver
import utils.FragmentPagerFactory
import utils.StorageUtils
import util.ToastUtils
import utils.ViewUtils
import base.BaseFragment
import listener.TabSelectListener
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Registers the fragment with the router under this path, so it can be created by path instead of
 * by class reference.
 */
@Route(path = "/fileManage/FileManageFragment")
class FileManageFragment : BaseFragment(), ViewPager.OnPageChangeListener, TabSelectListener {

    private lateinit var llTopNormal: LinearLayout
    private lateinit var llTitleLeft: LinearLayout
    private lateinit var stlMain: SlidingTabLayout
    private lateinit var tvSelectedTitle: TextView
    private lateinit var vpMain: CustomViewPager
    /**
     * Exactly one of the two headers is visible at a time, and toggleSelectMode reads this
     * header's visibility to decide which way to switch.
     */
    private lateinit var llTopSelected: LinearLayout
    private lateinit var tvSelectedAll: AppCompatTextView
    /**
     * Holds the bottom action bar; toggleSelectMode shows it at the bottom of vpMain when entering
     * selection mode and dismisses it when leaving.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var llManageBottom: LinearLayout
    /**
     * These three come from the popup's own layout rather than the fragment's, so they exist only
     * after createBottomBar has run.
     */
    private lateinit var ivDownload: ImageView
    private lateinit var ivShare: ImageView
    private lateinit var ivDelete: ImageView

    override fun getLayoutId(): Int = R.layout.filemanage_fragment_filemanage

    /**
     * Only 0 builds the tabs; any other value leaves the pager empty, hides select-all, share and
     * delete, and makes download do nothing.
     */
    private var mediaType = 0
    private lateinit var mMediaViewModel: MediaViewModel

    override fun initView() {
        // The host activity is added to MediaManager.activities(). onDestroy takes it off again.
        MediaManager.activities().add(hostActivity())
        Log.e("文件管理：", "添加Activity" + MediaManager.activities().size)

        llTopNormal = findView(R.id.ll_top_normal) as LinearLayout
        llTitleLeft = findView(R.id.ll_title_left) as LinearLayout
        stlMain = findView(R.id.stl_main) as SlidingTabLayout
        stlMain.setOnTabSelectListener(this)
        tvSelectedTitle = findView(R.id.tv_selected_title) as TextView
        vpMain = findView(R.id.vp_main) as CustomViewPager
        vpMain.addOnPageChangeListener(this)
        llTopSelected = findView(R.id.ll_top_selected) as LinearLayout
        tvSelectedAll = findView(R.id.tv_selected_all) as AppCompatTextView

        // setupViewPager uses vpMain, stlMain and tvSelectedAll, so it must follow the lookups
        // above, and createPopupWindow must run before setupViewModel so the observers find the
        // bottom buttons.
        setupViewPager(0)
        setupListeners()
        createPopupWindow()
        setupViewModel()
    }

    /**
     * 创建底部PopupWindow视图
     */
    private fun createBottomBar(): View {
        // Inflated with no parent because the PopupWindow, not the fragment's layout, hosts this
        // bar.
        val rootView =
            hostActivity().layoutInflater.inflate(R.layout.filemanage_bottom_local, null)

        llManageBottom = rootView.findViewById(R.id.ll_manage_bottom)
        ivDownload = rootView.findViewById(R.id.iv_download)
        ivShare = rootView.findViewById(R.id.iv_share)
        ivDelete = rootView.findViewById(R.id.iv_delete)

        // All three actions start disabled; updateBottomButtons enables them once selectedPaths
        // holds at least one path.
        ViewUtils.setViewEnabled(ivDownload, false)
        ViewUtils.setViewEnabled(ivShare, false)
        ViewUtils.setViewEnabled(ivDelete, false)

        rootView.findViewById<View>(R.id.iv_download).setOnClickListener {
            onDownloadClicked(it)
        }
        rootView.findViewById<View>(R.id.iv_share).setOnClickListener {
            onShareClicked(it)
        }
        rootView.findViewById<View>(R.id.iv_delete).setOnClickListener {
            onDeleteClicked(it)
        }

        return rootView
    }
    private fun onDownloadClicked(view: View) {
        //图片或者视频 保存到本地相册
        onSaveDownloadClick()
    }
    private fun onShareClicked(view: View) {
        // Tab 0 is images and tab 1 is videos, in the order setupViewPager adds them, and the
        // choice also sets the MIME type of the share intent.
        if (vpMain.currentItem == 0) {
            shareImages()
        } else {
            shareVideos()
        }
    }
    private fun onDeleteClicked(view: View) {
        onDeleteFilesClick()
    }
    /**
     * 创建PopupWindow
     */
    private fun createPopupWindow() {
        // Spans the full width at a fixed dp_50 height and is not outside-touchable, so a tap
        // elsewhere does not close it; only toggleSelectMode dismisses it.
        mPopupWindow = PopupWindow(
            createBottomBar(),
            ViewGroup.LayoutParams.MATCH_PARENT,
            hostActivity().resources.getDimensionPixelOffset(R.dimen.dp_50)
        )
        mPopupWindow.isOutsideTouchable = false
    }

    /**
     * 设置ViewModel
     */
    private fun setupViewModel() {
        val contextRef = requireActivity()
        mMediaViewModel = ViewModelProvider(contextRef, MediaViewModelFactory()).get(MediaViewModel::class.java)
            
        // The first observer touches only the shared selection and lives as long as the activity;
        // the two that update this fragment's views go with its view. The view model is shared
        // with anything that requests it from the same activity.
        mMediaViewModel.selectModeChanged().observe(contextRef) {
            //清空选择状态
            MediaManager.activeSelection().clear()
        }
        
        // After a tap on select-all, the label changes to unselect-all, so the next tap in
        // onSelectAllClicked inverts the state again.
        mMediaViewModel.allSelectedState().observe(viewLifecycleOwner) { isAll ->
            if (isAll) {
                tvSelectedAll.setText(R.string.mc_unselect_all)
            } else {
                tvSelectedAll.setText(R.string.mc_select_all)
            }
        }
        
        // Each new path list re-enables or disables the bottom actions and refreshes the count in
        // the title.
        mMediaViewModel.selectedPaths().observe(viewLifecycleOwner) { list ->
            updateBottomButtons(list)
        }
    }

    /**
     * 设置ViewPager和TabLayout
     */
    private fun setupViewPager(mediaType: Int) {
        this.mediaType = mediaType
        
        val titles = ArrayList<String>()
        titles.add(hostActivity().getString(R.string.mc_picture_tupian))
        titles.add(hostActivity().getString(R.string.mc_lu_zhi))
        
        // The current page is saved before the adapter is replaced and restored afterwards, so a
        // rebuild keeps the tab the user was on; on the first call it is 0.
        val currentPosition = vpMain.currentItem
        val fragments = ArrayList<Fragment>()
        
        if (mediaType == 0) {
            fragments.add(MediaManager.createFragment(MediaManager.imageSource()))
            fragments.add(MediaManager.createFragment(MediaManager.videoSource()))
        }
        
        tvSelectedAll.visibility = if (this.mediaType == 0) View.VISIBLE else View.GONE
        
        vpMain.adapter =
            FragmentPagerFactory.create(childFragmentManager, fragments, titles)
        // The limit equals the page count, so with two tabs neither list is destroyed while the
        // other is shown.
        vpMain.offscreenPageLimit = fragments.size
        vpMain.currentItem = currentPosition
        stlMain.setViewPager(vpMain)
    }

    /**
     * 删除选中的文件
     */
    private fun onDeleteFilesClick() {
        // The storage check runs before the confirmation; if it fails, only a toast is shown and
        // selection mode stays on.
        if (!StorageUtils.isSdCardAvailable()) {
            ToastUtils.showToast(getString(R.string.mc_common_message_sdcard_full))
            return
        }

        // Deletion starts only when confirmDelete invokes this callback.
        MediaManager.confirmDelete(hostActivity()) {
            // 启动协程切换到IO线程执行耗时操作
            lifecycleScope.launch(Dispatchers.IO) {
                // The list is read on the IO thread at the time of deletion; if it is null, both
                // the deletion and the mode switch are skipped.
                val selectedPaths = mMediaViewModel.selectedPaths().value
                if (selectedPaths != null) {
                    MediaManager.deleteFiles(selectedPaths)
                    // 切换回主线程执行UI操作
                    withContext(Dispatchers.Main) {
                        // The toggle and the event touch views, so they run on Main; the event
                        // carries the current tab index so the matching list can reload.
                        toggleSelectMode()
                        EventBus.getDefault()
                            .post(UpdateMediaStatusEvent(vpMain.currentItem))
                    }
                }
            }
        }
    }

    /**
     * Each branch updates the header, pager swiping, the view model's mode flag and the popup
     * together, so these always agree.
     */
    private fun toggleSelectMode() {
        val bottomPlaceholder = findView(R.id.view_bottom_placeholder)
        
        if (llTopSelected.visibility == View.VISIBLE) {
            // Currently in selection mode, switch to normal mode
            vpMain.setNoScroll(false)
            llTopSelected.visibility = View.GONE
            llTopNormal.visibility = View.VISIBLE
            mMediaViewModel.setSelectMode(false)
            if (mPopupWindow.isShowing) {
                mPopupWindow.dismiss()
            }
            tvSelectedAll.setText(R.string.mc_select_all)
            // Leaving clears the shared selection and publishes the empty list; the selectedPaths
            // observer then disables the buttons and resets the title.
            MediaManager.activeSelection().clear()
            mMediaViewModel.setSelectedPaths(MediaManager.activeSelection())
            bottomPlaceholder.visibility = View.GONE
        } else {
            // Switch to selection mode
            vpMain.setNoScroll(true)
            llTopSelected.visibility = View.VISIBLE
            llTopNormal.visibility = View.GONE
            mMediaViewModel.setSelectMode(true)
            // Entering always starts with select-all off, so the label reads select-all.
            mMediaViewModel.setAllSelected(false)
            if (!mPopupWindow.isShowing) {
                mPopupWindow.showAtLocation(vpMain, Gravity.BOTTOM, 0, 0)
            }
            // The placeholder is made visible only inside FileManageActivity, while leaving
            // selection mode hides it in any host.
            if (hostActivity() is FileManageActivity) {
                bottomPlaceholder.visibility = View.VISIBLE
            }
            ivShare.visibility = if (mediaType == 0) View.VISIBLE else View.GONE
            ivDelete.visibility = if (mediaType == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Saving applies only when mediaType is 0 and, like delete, first checks storage.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun onSaveDownloadClick() {
        if (!StorageUtils.isSdCardAvailable()) {
            ToastUtils.showToast(getString(R.string.mc_common_message_sdcard_full))
            return
        }
        if (mediaType == 0) {
            showLoading()
            lifecycleScope.launch(Dispatchers.IO) {
                val selectedPaths = mMediaViewModel.selectedPaths().value
                if (selectedPaths != null) {
                    // The loop walks a copy of the list, so changes to the view model's list
                    // during the save do not affect it; each path is saved as an image or a video
                    // according to the tab shown.
                    val copiedList = ArrayList(selectedPaths)
                    for (source in copiedList) {
                        if (vpMain.currentItem == 0) {
                            AlbumSaver.saveImageToAlbum(hostActivity(), source)
                        } else {
                            AlbumSaver.saveVideoToAlbum(hostActivity(), source)
                        }
                    }
                    ToastUtils.showToastRes(R.string.mc_saved_to_album)
                    // 切换回主线程执行UI操作
                    withContext(Dispatchers.Main) {
                        // The action is reachable only from selection mode, so this toggle leaves
                        // it once the saves finish.
                        toggleSelectMode()
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * 分享图片
     */
    private fun shareImages() {
        // Each selected path becomes a content URI from the FileProvider authority. Both SDK
        // branches build the same URIs; on N and later the VM policy is also replaced with a
        // default one before each URI.
        val shareImageUri = ArrayList<Uri>()
        val selectedPaths = mMediaViewModel.selectedPaths().value
        if (selectedPaths != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (i in selectedPaths.indices) {
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    shareImageUri.add(
                        FileProvider.getUriForFile(
                            hostActivity(), "com.bralatro.filemanage.provider",
                            File(selectedPaths[i])
                        )
                    )
                }
            } else {
                for (i in selectedPaths.indices) {
                    shareImageUri.add(
                        FileProvider.getUriForFile(
                            hostActivity(), "com.bralatro.filemanage.provider",
                            File(selectedPaths[i])
                        )
                    )
                }
            }

            // One URI goes out with ACTION_SEND and a single EXTRA_STREAM. Otherwise it goes as a
            // list with ACTION_SEND_MULTIPLE: for example, 3 selected photos produce one chooser
            // carrying 3 streams.
            if (shareImageUri.size == 1) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri[0])
                startActivity(Intent.createChooser(shareIntent, "Share"))
            } else {
                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.type = "image/*"
                shareIntent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    shareImageUri
                )
                startActivity(Intent.createChooser(shareIntent, "Share"))
            }
        }
    }

    /**
     * 分享视频
     */
    private fun shareVideos() {
        val shareVideoUri = ArrayList<Uri>()
        val selectedPaths = mMediaViewModel.selectedPaths().value
        if (selectedPaths != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (i in selectedPaths.indices) {
                    val path = selectedPaths[i]
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    shareVideoUri.add(
                        FileProvider.getUriForFile(
                            hostActivity(), "com.bralatro.filemanage.provider",
                            File(path)
                        )
                    )
                }
            } else {
                for (i in selectedPaths.indices) {
                    val path = selectedPaths[i]
                    shareVideoUri.add(
                        FileProvider.getUriForFile(
                            hostActivity(), "com.bralatro.filemanage.provider",
                            File(path)
                        )
                    )
                }
            }

            if (shareVideoUri.size == 1) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "video/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri[0])
                startActivity(Intent.createChooser(shareIntent, "Share"))
            } else {
                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.type = "video/*"
                shareIntent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    shareVideoUri
                )
                startActivity(Intent.createChooser(shareIntent, "Share"))
            }
        }
    }
    /**
     * 设置点击监听器
     */
    private fun setupListeners() {
        // The back control is shown only inside FileManageActivity, where it finishes that
        // activity; in other hosts it is hidden.
        val isOpenFromFileManageActivity = hostActivity() is FileManageActivity
        if (isOpenFromFileManageActivity) {
            llTitleLeft.setVisibility(View.VISIBLE)
        } else {
            llTitleLeft.setVisibility(View.GONE)
        }
        llTitleLeft.setOnClickListener { onBackClicked(it) }
        // The select control and the edit icon both call toggleSelectMode, so either one enters
        // selection mode and also leaves it.
        findView(R.id.ll_selected_right).setOnClickListener {
            onSelectClicked(
                it
            )
        }
        findView(R.id.iv_edit).setOnClickListener { onEditClicked(it) }
        tvSelectedAll.setOnClickListener { onSelectAllClicked(it) }
    }

    /**
     * 处理返回按钮点击
     */
    private fun onBackClicked(view: View) {
        hostActivity().finish()
    }

    /**
     * 处理选择按钮点击
     */
    private fun onSelectClicked(view: View) {
        toggleSelectMode()
    }

    /**
     * 处理编辑按钮点击
     */
    private fun onEditClicked(view: View) {
        toggleSelectMode()
    }

    /**
     * 处理全选按钮点击
     */
    private fun onSelectAllClicked(view: View) {
        // A null state counts as not all selected, so the first tap selects everything.
        val currentAllSelected = mMediaViewModel.allSelectedState().value ?: false
        val newSelectedState = !currentAllSelected
        mMediaViewModel.setAllSelected(newSelectedState)
        
        // 通知所有Fragment全选状态变化
        val currentPosition = stlMain.currentTab
        // The event carries the tab index and the new state for the lists; the view model update
        // above changes the label through its observer.
        EventBus.getDefault().post(AllMediaSelectStatusEvent(currentPosition, newSelectedState))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * 更新底部按钮状态
     */
    private fun updateBottomButtons(list: ArrayList<*>) {
        // A list with zero entries disables every action and leaves the title without a count.
        val hasSelection = list.size > 0
        // 底部栏尚未创建时不处理
        if (!::ivDownload.isInitialized) {
            // Skips updates that arrive before createBottomBar has set the button fields.
            return
        }
        ViewUtils.setViewEnabled(ivDownload, hasSelection)
        ViewUtils.setViewEnabled(ivShare, hasSelection)
        ViewUtils.setViewEnabled(ivDelete, hasSelection)
        
        if (!hasSelection) {
            tvSelectedTitle.setText(R.string.mc_file_select_count)
        } else {
            // With 3 paths selected, the title reads the count string followed by (3); with none,
            // it is the bare string.
            val title = hostActivity().getString(R.string.mc_file_select_count) + "(" + list.size + ")"
            tvSelectedTitle.text = title
        }
    }

    override fun isSwipeEnabled(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the add in initView, so MediaManager.activities() no longer holds this host.
        MediaManager.activities().remove(hostActivity())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onTabSelect(position: Int) {
        // Keeps the tab strip and the pager on the same position when a tab is tapped.
        stlMain.setCurrentTab(position)
        vpMain.setCurrentItem(position)
    }

    override fun onTabReselect(position: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for either request code ends in a selection-mode toggle, as the action buttons
        // do after their work.
        if (requestCode == 1001 || requestCode == 1002) {
            toggleSelectMode()
        }
    }
}
