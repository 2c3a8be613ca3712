/*
 * Shows a paged coupon list with a header in a pull-to-refresh RecyclerView, under a toolbar that
 * fades in as the list scrolls. A lazily built SimpleOnRefreshLoadMoreListener delegate runs
 * loadPage for each page and sends the results or the error back through its callbacks. An
 * ExchangeCouponEvent from EventBus asks that delegate to refresh. A scroll listener keeps a
 * running scroll offset and passes it to scrollAlpha, which sets the toolbar and title alpha
 * through setTitleBackgroud.
 */
package com.aldania.app.android.activity.my

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyGradeExchangeAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.CouponDto
import com.aldania.app.android.entity.ExchangeCouponEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.getDp
import com.aldania.app.android.view.bindAdapter
import kotlin.math.abs
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponCenterActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_coupon_center

    override fun isStatusWhiteModel(): Boolean = true

    private val smartRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.smartRefreshLayout) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val tvBarTitle: TextView by lazy { findViewById(R.id.tv_bar_title) }
    private val ivBarBack: AppCompatImageView by lazy { findViewById(R.id.iv_bar_back) }
    private lateinit var mAdapter: MyGradeExchangeAdapter
    /**
     * Built on first use in initView. loadPage passes the requested page to both callbacks, so the
     * delegate can tell which page succeeded or failed.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@CouponCenterActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<Any>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {

                // Tagged with this activity so OkGo can find the request by tag. Page size and
                // page number go as query parameters.
                OkGo.get<LzyResponse<List<CouponDto>>>("http://203.0.113.10:8585/app/coupon/storeCoupon/list")
                    .tag(this@CouponCenterActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .params("type", 1)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<CouponDto>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<CouponDto>>) {
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            // The base error handling runs first, then the page and message go
                            // back to the delegate.
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }
    private var isStatusWhiteText: Boolean = true
    private val offsetHeight = getDp(100f)

    override fun isHaveEventBus(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("领券中心")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fd3f3f))
        ivBarBack.imageTintList = ContextCompat.getColorStateList(this, R.color.white)
        tvBarTitle.setTextColor(Color.WHITE)

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyGradeExchangeAdapter(MyGradeExchangeAdapter.exchange_coupon)
        recyclerView.bindAdapter(mAdapter)
        mAdapter.addHeaderView(
            layoutInflater.inflate(
                R.layout.item_coupon_center_header,
                recyclerView,
                false
            )
        )
        // Keeps the header visible even when the empty view is showing.
        mAdapter.setHeaderAndEmpty(true)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)

        // Starts with a fully transparent toolbar and title, matching a scroll offset of zero. The
        // background colour set above is what gets faded.
        setTitleBackgroud(0, 0)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Running sum of dy since the listener was attached. Nothing here resets it when the
            // list refreshes.
            var totalScrolledDistance = 0
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                totalScrolledDistance += dy
                scrollAlpha(totalScrolledDistance)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ExchangeCouponEvent) {
        refreshLayoutDelegate.requestRefresh()
    }

    private fun scrollAlpha(scrollY: Int) {
        // Below the threshold, alpha is proportional to the offset. With offsetHeight 300 and
        // scrollY 150: 150 / 300 * 255 = 127.5, which rounds to 128. abs keeps a negative running
        // sum from giving a negative alpha.
        if (scrollY <= offsetHeight) {
            setTitleBackgroud(
                0,
                (abs(scrollY).toFloat() / offsetHeight * 255f).roundToInt()
            )
            //白->白
            if (!isStatusWhiteText) {
                isStatusWhiteText = true
            }

        } else {
            //白->黑
            if (isStatusWhiteText) {
                // Sets full opacity only once per crossing, guarded by the flag. Scrolling back
                // under the threshold returns to proportional alpha.
                setTitleBackgroud(1, 0)
                isStatusWhiteText = false
            }

        }
    }

    private fun setTitleBackgroud(type: Int, alpha: Int) {
        if (type == 0) {
            // mutate() lets this drawable's alpha change without touching other users of the same
            // drawable state. The title alpha uses the same ratio on a 0 to 1 scale.
            toolbar.background.mutate().alpha = alpha
            tvBarTitle.alpha = (alpha / 255f)
        } else {
            toolbar.background.mutate().alpha = 255
            tvBarTitle.alpha = 1f
        }
    }
}
