/*
 * Hosts FileManageFragment in the activity's container and is reached through the route that
 * PhotoAlbum.open builds.
 */
package com.bralatro.filemanage

import com.alibaba.android.arouter.facade.annotation.Route
import com.bralatro.modulebase.base.BaseActivity
import filemanage.FileManageFragment

/**
 * The saved photos and videos on a screen of their own: the file manager with its back button.
 */
@Route(path = "/fileManage/FileManageActivity")
class FileManageActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.filemanage_activity_filemanage

    override fun initViews() {
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, FileManageFragment()).commit()
        }
    }
}
