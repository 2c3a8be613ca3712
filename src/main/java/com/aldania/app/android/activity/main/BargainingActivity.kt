/*
 * Shows a paged list of bargain products from the server in a RecyclerView whose toolbar fades
 * from transparent to opaque as the app bar collapses. Paging runs through refreshLayoutDelegate:
 * both pull gestures on refreshLayout and the adapter's load-more callback go to it, and it calls
 * loadPage with a page number and reports results back through the success or error callbacks.
 * Separately, app bar offset changes drive scrollAlpha, which sets the toolbar background alpha
 * through setTitleBackgroud, with isStatusWhiteText tracking whether the threshold has been
 * passed.
 */
package com.aldania.app.android.activity.main

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.BargainingAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import kotlin.math.abs
import kotlin.math.roundToInt

class BargainingActivity : BaseActivity() {
    private val layoutId = R.layout.activity_bargaining
    override fun getLayoutId() = layoutId
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mTvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val mIvBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    /**
     * Created lazily, so it is first built when initView wires the adapter load-more to it, after
     * the views exist.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block.invoke(this@BargainingActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>?) -> Unit,
                actionError: (Int, String?) -> Unit
            ) {
                // The request is tagged with this activity, and the current page number is sent as
                // pageNum with the shared page size.
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/bargain")
                    .tag(this@BargainingActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(showLoading = false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            // response.data is passed through unchanged, so a null list reaches
                            // the delegate as null with the page it was requested for.
                            actionSuccess.invoke(page, response.data)
                        }

                        override fun onCallError(errorMsg: String?) {
                            // The base handler runs first, then the delegate is told which page
                            // failed.
                            super.onCallError(errorMsg)
                            actionError.invoke(page, errorMsg)
                        }
                    })
            }
        }
    }

    private lateinit var mAdapter: BargainingAdapter
    private var isStatusWhiteText: Boolean = true
    /**
     * Scroll distance at which the toolbar becomes fully opaque; also the divisor in scrollAlpha.
     */
    private val offsetHeight: Int = 50f.dp

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("商品列表")
        // toolbar init
        toolbar.setBackgroundColor(Color.parseColor("#FF7E62"))
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BargainingAdapter()
        recyclerView.adapter = mAdapter
        mTvBarTitle.setTextColor(Color.WHITE)
        mIvBarBack.imageTintList =
            ContextCompat.getColorStateList(this, com.aldania.app.android.R.color.white)
        // Adapter load-more is routed to the same delegate as pull-to-load, so both use one paging
        // path.
        mAdapter.setOnLoadMoreListener({
            refreshLayoutDelegate.onLoadMore(refreshLayout)
        }, recyclerView)
        refreshLayoutDelegate.enableAdapterLoadMore()
        // Starts the toolbar fully transparent before any offset event arrives.
        setTitleBackgroud(0, 0)
        // verticalOffset is zero when expanded and grows negative while collapsing, so negating it
        // gives a non-negative scroll distance.
        appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            scrollAlpha(-verticalOffset)
        }
        refreshLayoutDelegate.init(refreshLayout, recyclerView)
    }

    //偏移量由0-50dp(即0-255),alpha由0-255
    private fun scrollAlpha(scrollY: Int) {
        // Alpha scales linearly up to the threshold: with offsetHeight 50 and scrollY 25,
        // 25/50*255 = 127.5, which rounds to 128; at exactly offsetHeight it is 255.
        if (scrollY <= offsetHeight) {
            setTitleBackgroud(0, (abs(scrollY).toFloat() / offsetHeight * 255).roundToInt())
            // Clearing back to true lets the next crossing past the threshold force full opacity
            // again.
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }
        } else {
            // The flag makes full opacity apply only once per crossing, so further offset events
            // past the threshold change nothing.
            if (isStatusWhiteText) {
                setTitleBackgroud(1, 0)
                isStatusWhiteText = false
            } else {
                return
            }
        }
    }

    //setAlpha的时候，一定要使用toolbar.getBackground().mutate()的方式调用，否则会影响全局
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        // mode 0 applies alpha. Any other value forces full opacity and ignores alpha.
        if (mode == 0) {
            //alpha逐渐变化
            toolbar.background.mutate().alpha = alpha
        } else {
            //最终颜色
            toolbar.background.mutate().alpha = 255
        }
    }

    override fun isStatusWhiteModel(): Boolean {
        return true
    }

}
