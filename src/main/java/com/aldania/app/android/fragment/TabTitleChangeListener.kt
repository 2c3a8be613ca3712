/*
 * Shows tab selection on a tab's layout view through its activated state, so state-list resources
 * can style the selected tab.
 */
package com.aldania.app.android.fragment

import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class TabTitleChangeListener(
    private val tabItemLayout: View
) : CommonPagerTitleView.OnPagerTitleChangeListener {
    override fun onDeselected(index: Int, totalCount: Int) {
        tabItemLayout.isActivated = false
    }

    /**
     * Scroll progress is ignored; only full selection changes alter the view, so the look switches
     * at once rather than gradually.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }

    override fun onSelected(index: Int, totalCount: Int) {
        tabItemLayout.isActivated = true
    }
}
