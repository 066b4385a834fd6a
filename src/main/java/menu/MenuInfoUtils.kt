/*
 * Builds the main screen's tab data. For each page, in list order, it makes a tab entry, the
 * routed fragment and its title. The three lists share indexes, so the tab strip and
 * MainPagerAdapter line up.
 */
package menu

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.bralatro.main.R
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * The main screen's tabs: each is a routed page, reached through ARouter by its path.
 */
object MenuInfoUtils {

    class TabEntity(
        private val title: String,
        private val selectedIcon: Int,
        private val unselectedIcon: Int
    ) : CustomTabEntity {
        override fun getTabTitle(): String = title
        override fun getTabSelectedIcon(): Int = selectedIcon
        override fun getTabUnselectedIcon(): Int = unselectedIcon
    }

    class MenuInfo(
        val tabEntities: ArrayList<CustomTabEntity>,
        val fragments: List<Fragment>,
        val titles: List<String>
    )

    private class Page(val path: String, val title: Int, val selectedIcon: Int, val unselectedIcon: Int)

    /**
     * The order here is the tab order. Each path must match a route registered with ARouter, since
     * the navigation result is cast to Fragment.
     */
    private val pages = listOf<Page>(
        Page("/usb/USBHomePageFragment", R.string.main_tab_device, R.mipmap.main_tab_device_s, R.mipmap.main_tab_device_n),
        Page("/fileManage/FileManageFragment", R.string.main_tab_files, R.mipmap.main_tab_files_s, R.mipmap.main_tab_files_n),
    )

    fun getMianMenuInfo(context: Context): MenuInfo {
        val tabEntities = ArrayList<CustomTabEntity>()
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        for (page in pages) {
            // The same title text serves both the tab entry and the pager's page title.
            val title = context.getString(page.title)
            tabEntities.add(TabEntity(title, page.selectedIcon, page.unselectedIcon))
            // Each call creates new fragment instances, so calling getMianMenuInfo twice gives
            // separate pages.
            fragments.add(ARouter.getInstance().build(page.path).navigation(context) as Fragment)
            titles.add(title)
        }
        return MenuInfo(tabEntities, fragments, titles)
    }
}
