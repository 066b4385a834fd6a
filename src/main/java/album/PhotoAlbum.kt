package album

import com.alibaba.android.arouter.launcher.ARouter
import util.AppContext

/**
 * The app's album: the file manager's screen of saved photos and videos.
 */
object PhotoAlbum {
    /** Opens the saved-photos screen through its route. */
    @JvmStatic
    fun open() {
        // The app registers no route interceptors, so the route skips ARouter's interceptor pass.
        ARouter.getInstance().build("/fileManage/FileManageActivity").greenChannel().navigation(AppContext.context)
    }
}
