/*
 * Pull-up footer for the category product list that replaces the classic footer's texts with a
 * title chosen by a bottom-page flag. The owner sets that flag with setIsBottomPage, and each
 * later refresh-state change rewrites the title and shows, hides or rotates the arrow. The
 * release, animator and finish hooks are emptied, so none of the base footer's handling for them
 * runs.
 */
package com.aldania.app.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * description:商品分类列表，上拉加载footer view
 */
class CategoryRefreshFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ClassicsFooter(context, attrs) {

    /**
     * Picks the bottom-page title or the next-category title. It is false until setIsBottomPage is
     * called.
     */
    private var isBottomPage = false

    /**
     * 设置数据
     * @param isBottom :是否为底页
     */
    fun setIsBottomPage(isBottom: Boolean) {
        // Takes effect at the next state change, because only onStateChanged reads the flag.
        isBottomPage = isBottom
    }

    private fun getTitle(): String {
        return if (isBottomPage) "已经到低了" else "查看下个分类"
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

    /**
     * Returns 0 without calling super, so the base footer's own finish handling is skipped.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        val arrowView = mArrowView
        // While the base footer is in no-more-data mode, every state is ignored and its texts are
        // left unchanged.
        if (!mNoMoreData) {
            when (newState) {
                RefreshState.None -> {
                    // The arrow is hidden on the bottom page and shown otherwise. PullUpToLoad
                    // turns it to 180 degrees and ReleaseToLoad turns it back to 0.
                    arrowView.visibility = if (isBottomPage) View.GONE else View.VISIBLE
                    mTitleText.text = getTitle()
                }
                RefreshState.PullUpToLoad -> {
                    arrowView.visibility = if (isBottomPage) View.GONE else View.VISIBLE
                    mTitleText.text = getTitle()
                    arrowView.animate().rotation(180f)
                }
                RefreshState.Refreshing -> {
                    mTitleText.text = getTitle()
                    // Refreshing hides the arrow even off the bottom page. The next None or
                    // PullUpToLoad state brings it back.
                    arrowView.visibility = View.GONE
                }
                RefreshState.ReleaseToLoad -> {
                    mTitleText.text = getTitle()
                    arrowView.animate().rotation(0f)
                }
                RefreshState.Loading, RefreshState.LoadReleased -> {
                    mTitleText.text = getTitle()
                }
                else -> {
                }
            }
        }
    }


}
