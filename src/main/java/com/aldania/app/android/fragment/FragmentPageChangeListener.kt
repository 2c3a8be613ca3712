/*
 * Forwards ViewPager page selections to a MagicIndicator FragmentContainerHelper so the indicator
 * follows the selected page; scroll callbacks keep the empty defaults of
 * SimpleOnPageChangeListener.
 */
package com.aldania.app.android.fragment

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.FragmentContainerHelper

class FragmentPageChangeListener(
    private val fragmentContainerHelper: FragmentContainerHelper
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragmentContainerHelper.handlePageSelected(position)
    }
}
