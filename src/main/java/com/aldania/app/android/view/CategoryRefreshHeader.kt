/*
 * Pull-down header for the category product list that swaps the classic header's texts for a title
 * picked by a top-page flag. The flag is set with setIsTopPage and steers later state changes,
 * which rewrite the title, keep the last-update line hidden, and show, hide or rotate the arrow.
 * The release, animator and finish hooks are emptied, so the base header's handling for them never
 * runs.
 */
package com.aldania.app.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * description：商品分类列表，下拉刷新header view
 */
class CategoryRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ClassicsHeader(context, attrs) {
    /**
     * This initializer runs before the init block below, so the flag effectively starts as true. A
     * new header therefore shows the top-page title until setIsTopPage(false) is called.
     */
    private var isTopPage = false

    init {
        // Turns off the base header's last-update time. That text view is also hidden again on
        // None and Loading.
        setEnableLastTime(false)
        isTopPage = true
    }

    /**
     * 设置数据
     * @param isTopPage :是否为顶页
     */
    fun setIsTopPage(isTopPage: Boolean) {
        this.isTopPage = isTopPage
    }

    private fun getTitle(): String {
        return if (isTopPage) "已经到顶了" else "查看上个分类"
    }

    override fun onReleased(
        refreshLayout: RefreshLayout,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onStartAnimator(
        refreshLayout: RefreshLayout,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        val arrowView = mArrowView
        val lastUpdateText = mLastUpdateText
        // Unlike the footer, this has no no-more-data check, so every listed state updates the
        // views. The arrow rotates to 180 on ReleaseToRefresh and back to 0 on PullDownToRefresh
        // or ReleaseToTwoLevel.
        when (newState) {
            RefreshState.None -> {
                lastUpdateText.visibility = View.GONE
                mTitleText.text = getTitle()
                arrowView.visibility = if (isTopPage) View.GONE else View.VISIBLE
            }
            RefreshState.PullDownToRefresh -> {
                mTitleText.text = getTitle()
                arrowView.visibility = if (isTopPage) View.GONE else View.VISIBLE
                arrowView.animate().rotation(0f)
            }
            RefreshState.Refreshing -> {
                mTitleText.text = getTitle()
                arrowView.visibility = View.GONE
            }
            RefreshState.ReleaseToRefresh -> {
                mTitleText.text = getTitle()
                arrowView.animate().rotation(180f)
            }
            RefreshState.ReleaseToTwoLevel -> {
                mTitleText.text = getTitle()
                arrowView.animate().rotation(0f)
            }
            RefreshState.Loading -> {
                arrowView.visibility = View.GONE
                lastUpdateText.visibility = View.GONE
                mTitleText.text = getTitle()
            }
            RefreshState.RefreshReleased -> {
                mTitleText.text = getTitle()
                // After a release or refresh the arrow stays hidden until None or
                // PullDownToRefresh shows it again on a non-top page.
                arrowView.visibility = View.GONE
            }
            else -> {
            }
        }
    }

}
