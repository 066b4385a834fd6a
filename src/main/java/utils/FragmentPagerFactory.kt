/*
 * Wraps the fragments and their titles in a MainPagerAdapter and hands it back as a plain
 * PagerAdapter.
 */
package utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import ui.MainPagerAdapter

object FragmentPagerFactory {
    /** A pager adapter over the pages, with their titles for a tab strip. */
    @JvmStatic
    fun create(fragmentManager: FragmentManager, fragments: List<Fragment>, titles: List<String>): PagerAdapter =
        MainPagerAdapter(fragmentManager, fragments, titles)
}
