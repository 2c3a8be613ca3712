/*
 * Shows one bargaining record: its product, the progress counts, the list of helpers, a countdown
 * and one action button whose meaning depends on whether the viewer owns the bargain or is helping
 * with someone else's. The companion entry points either start a new bargain on the server or open
 * an existing one by id. `setupArguments` reads the id and helper flag, and `initView` then builds
 * a list whose header holds all the record views. The refresh delegate pages a product list below
 * that header and, on page one, also calls `fetchPageInfo`, which reloads the detail that
 * `loadProduct` writes into the header. Scrolling fades the toolbar background in over the first
 * 100dp.
 */
package com.aldania.app.android.activity.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.SubmitOrderActivity
import com.aldania.app.android.adapter.BargainRecordAdapter
import com.aldania.app.android.adapter.BargainingAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.constant.Constants.BargainingStatus
import com.aldania.app.android.dialog.BargainingSuccessDialog
import com.aldania.app.android.dialog.ChooseProductSpecificationDialog
import com.aldania.app.android.dialog.ShareDialog
import com.aldania.app.android.entity.BargainingRecordInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProductInfo
import com.aldania.app.android.entity.SubmitOrderIntent
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.bindAdapter
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.count.CountdownView
import kotlin.math.abs
import kotlin.math.roundToInt

class BargainingDetailActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen from a product by first creating a bargain on the server. Nothing
         * happens when `toLogin` returns true. Products that `needChoose` show the specification
         * dialog first, and only the chosen sku id and remarks are passed on. Other products use
         * `productSkuIdVal` with empty remarks.
         */
        fun start(context: Context, product: ProductInfo) {
            if (UserManager.toLogin(context)) {
                return
            }
            if (product.needChoose()) {
                XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .asCustom(ChooseProductSpecificationDialog(context).apply {
                        handleType = 2
                        setShowProductInfo(product)
                        okAction = { _, sku, remarks, num ->
                            startBargaining(context, sku.id, remarks)
                        }
                    })
                    .show()
            } else {
                startBargaining(context, product.productSkuIdVal(), "")
            }
        }

        /**
         * A null or empty sku id shows a toast and sends no request. The callback gets the
         * activity only when `context` is a `BaseActivity`; otherwise it gets null.
         */
        private fun startBargaining(context: Context, skuId: String?, remarks: String) {
            if (skuId.isNullOrEmpty()) {
                Toaster.show("请选择商品")
                return
            }
            OkGo.get<LzyResponse<String>>("http://203.0.113.10:8585/app/activity/bargainUser/initiate")
                .params("productSkuId", skuId)
                .params("specRemarks", remarks)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = context as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        val id = response.data
                        // The server answers with the new bargain id. An empty id counts as
                        // failure; otherwise the detail screen opens as the owner, because
                        // `isOther` defaults to false.
                        if (id.isNullOrEmpty()) {
                            Toaster.show("发起砍价失败")
                        } else {
                            start(context, id)
                        }
                    }
                })
        }

        /**
         * The extra keys "id" and "isOther" must match the ones read back in `setupArguments`.
         */
        fun start(context: Context, id: String, isOther: Boolean = false) {
            if (UserManager.toLogin(context)) {
                return
            }
            val intent = Intent(context, BargainingDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isOther", isOther)
            context.startActivity(intent)
        }
    }

    private val layoutId = R.layout.activity_start_bargaining

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val bargainRecyclerView by lazy { findViewById<RecyclerView>(R.id.bargainRecyclerView) }
    private val mTvBarTitle by lazy { findViewById<TextView>(R.id.tv_bar_title) }
    private val mIvBarBack by lazy { findViewById<AppCompatImageView>(R.id.iv_bar_back) }
    /**
     * Assigned in `initView`, before any refresh or header update can read it.
     */
    private lateinit var mAdapter: BargainingAdapter
    private lateinit var recordAdapter: BargainRecordAdapter

    /**
     * Inflated against `bargainRecyclerView` without attaching, so it gets the parent's layout
     * params and is then added to `mAdapter` as a header. Every `findHeaderViewById` lookup
     * searches inside this view, not the activity layout.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.item_bargaining_detail_header,
            bargainRecyclerView,
            false
        )
    }
    private fun <T : View> findHeaderViewById(id: Int): T = headerView.findViewById(id)
    /**
     * Set in `setupArguments`. The detail and help requests read it, so they must not run before
     * that.
     */
    private lateinit var bargainingId: String
    private var isOtherBargaining: Boolean = false

    private val productInfoLayout by lazy { findHeaderViewById<View>(R.id.productInfoLayout) }
    private val helpBargainingTitleIcon by lazy { findHeaderViewById<View>(R.id.helpBargainingTitleIcon) }
    private val bargainRecordRecyclerView by lazy { findHeaderViewById<RecyclerView>(R.id.bargainRecordRecyclerView) }
    private val inviteBtn by lazy { findHeaderViewById<SuperButton>(R.id.inviteBtn) }
    private val countdownView by lazy { findHeaderViewById<CountdownView>(R.id.countdownView) }
    private val bargainNumTxt by lazy { findHeaderViewById<TextView>(R.id.bargainNumTxt) }
    private val successInviteNumTxt by lazy { findHeaderViewById<TextView>(R.id.successInviteNumTxt) }
    private val normalPriceTxt by lazy { findHeaderViewById<TextView>(R.id.normalPriceTxt) }
    private val priceTxt by lazy { findHeaderViewById<TextView>(R.id.priceTxt) }
    private val nameTxt by lazy { findHeaderViewById<TextView>(R.id.nameTxt) }

    private val productImageView by lazy { findHeaderViewById<ImageView>(R.id.productImageView) }

    private val countDownLayout by lazy { findHeaderViewById<View>(R.id.countDownLayout) }
    private val stepImageView by lazy { findHeaderViewById<ImageView>(R.id.stepImageView) }


    /**
     * Holds the last detail loaded by `fetchPageInfo`. The invite button does nothing while this
     * is still null.
     */
    private var product: BargainingRecordInfo? = null

    /**
     * Pages the product list by `Constants.PAGE_SIZE`. The page number and result go back through
     * `actionSuccess` or `actionError`.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block(this@BargainingDetailActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>) -> Unit,
                actionError: (Int, String) -> Unit
            ) {
                OkGo.get<LzyResponse<List<ProductInfo>>>("http://203.0.113.10:8585/app/product/bargain")
                    .tag(this@BargainingDetailActivity)
                    .params("pageSize", Constants.PAGE_SIZE)
                    .params("pageNum", page)
                    .execute(object :
                        SimpleHttpCallback<LzyResponse<List<ProductInfo>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<ProductInfo>>) {
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
                // Fired right after the list request is queued, without waiting for it. A refresh
                // (page 1) therefore runs the list and detail requests at the same time, while
                // loading more pages leaves the header alone.
                if (page == 1) fetchPageInfo()
            }
        }
    }

    /**
     * The first `onResume` is skipped. Later resumes, such as returning from the order or share
     * flow, request a full refresh.
     */
    private var isFirstResume: Boolean = true

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        mTvBarTitle.setTextColor(Color.WHITE)
        mIvBarBack.imageTintList = ContextCompat.getColorStateList(this, R.color.white)
        toolbar.setBackgroundColor(Color.parseColor("#FF7E62"))

        // The distance is the running sum of `dy` deltas, not a measured offset. For example,
        // scrolling down 150px and then up 30px gives 120.
        bargainRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var totalScrolledDistance = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalScrolledDistance += dy

                scrollAlpha(totalScrolledDistance)
            }
        })
        // Starts with the toolbar background fully transparent, matching a scroll position of
        // zero.
        setTitleBackgroud(0, 0)

        bargainRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BargainingAdapter()
        // The header is added before the adapter is attached. `setHeaderAndEmpty(true)` lets the
        // header stay visible when the product list is empty.
        mAdapter.addHeaderView(headerView)
        mAdapter.setHeaderAndEmpty(true)
        bargainRecyclerView.adapter = mAdapter

        recordAdapter = BargainRecordAdapter()
        bargainRecordRecyclerView.layoutManager = LinearLayoutManager(this)
        bargainRecordRecyclerView.bindAdapter(recordAdapter)
        // For a helper, it calls the help endpoint; on success it refreshes and shows the success
        // dialog. For the owner, an ongoing bargain opens the share dialog with the record, and
        // any other status goes to order submission with the bargaining id. The states where
        // `loadProduct` disables the button never reach this handler.
        inviteBtn.onClick {
            product?.let {
                if (isOtherBargaining) {
                    OkGo.get<LzyResponse<String>>("http://203.0.113.10:8585/app/activity/bargainUser/help")
                        .params("id", bargainingId)
                        .tag(this)
                        .execute(object :
                            SimpleHttpCallback<LzyResponse<String>>(activity = this@BargainingDetailActivity) {
                            override fun onCallSuccess(response: LzyResponse<String>) {
                                // The refresh reloads page 1, which also reloads the detail, so
                                // the helper counts and button state update.
                                refreshLayoutDelegate.requestRefresh()
                                XPopup.Builder(this@BargainingDetailActivity)
                                    .isDestroyOnDismiss(true)
                                    .asCustom(BargainingSuccessDialog(this@BargainingDetailActivity))
                                    .show()
                            }
                        })
                } else {
                    if (it.status == BargainingStatus.doing) {
                        XPopup.Builder(this@BargainingDetailActivity)
                            .isDestroyOnDismiss(true)
                            .asCustom(ShareDialog(this@BargainingDetailActivity).apply {
                                shareBargin = it
                            })
                            .show()
                    } else {
                        SubmitOrderActivity.start(
                            this@BargainingDetailActivity,
                            SubmitOrderIntent().setBargainingId(it.id)
                        )
                    }
                }
            }

        }

        // The header variant is chosen once, here. A helper gets the other step image and a title
        // icon instead of the product block.
        if (isOtherBargaining) {
            stepImageView.setImageResource(R.mipmap.ic_help_barga_step_icon)
            productInfoLayout.visibility = View.GONE
            helpBargainingTitleIcon.visibility = View.VISIBLE
        } else {
            productInfoLayout.visibility = View.VISIBLE
            helpBargainingTitleIcon.visibility = View.GONE
        }

        // When the countdown ends, the detail is reloaded so the status the server now reports
        // replaces `doing`.
        countdownView.setOnCountdownEndListener {
            fetchPageInfo()
        }

        // Connects the delegate to the refresh layout and list. After this, pull-to-refresh and
        // load-more call `loadPage`.
        refreshLayoutDelegate.init(refreshLayout, bargainRecyclerView)
    }

    /**
     * Loads the bargaining detail by `bargainingId`. A null `data` is ignored, leaving the header
     * as it was.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<BargainingRecordInfo>>("http://203.0.113.10:8585/app/activity/bargainUser/detail")
            .params("id", bargainingId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<BargainingRecordInfo>>() {
                override fun onCallSuccess(response: LzyResponse<BargainingRecordInfo>) {
                    response.data?.let { loadProduct(it) }
                }
            })
    }

    /**
     * Stores the record for the click handler and fills the header. Amounts fall back to "0". For
     * example, `bargainAmount` 12.5 and `amount` 30 show "12.5/30 元", and `currNum` 3 with `num` 5
     * shows "3/5 人".
     */
    private fun loadProduct(product: BargainingRecordInfo) {
        this.product = product

        productImageView.showImage(product.productSkuImage)
        nameTxt.text = Common.parseEmpty(product.productSkuName)
        priceTxt.text = Common.parseEmpty(product.productSkuPrice)
        normalPriceTxt.text = "￥%s".format(Common.parseEmpty(product.productSkuMarketPrice))
        successInviteNumTxt.text = "%d/%d 人".format(product.currNum, product.num)
        bargainNumTxt.text = "%s/%s 元".format(
            Common.parseEmpty(product.bargainAmount, "0"),
            Common.parseEmpty(product.amount, "0")
        )

        recordAdapter.setNewData(product.bargainRecordVos)

        // Hidden first so that every status except `doing` ends without a countdown, even after an
        // earlier load showed one.
        countDownLayout.visibility = View.GONE

        // Sets the owner's view: title, button text and enabled state per status. A status outside
        // these three leaves the button as it was.
        when (product.status) {
            BargainingStatus.doing -> {
                setActivityTitle("发起砍价")
                countDownLayout.visibility = View.VISIBLE
                // The timestamp is multiplied by 1000, so `finishTimestamp` is treated as seconds
                // and converted to milliseconds.
                countdownView.startByEndTime(product.finishTimestamp.times(1000L))
                inviteBtn.setText("邀请朋友")
                inviteBtn.isEnabled = true
            }
            BargainingStatus.finished -> {
                setActivityTitle("砍价完成")
                if (product.buyFlag == 1) {
                    inviteBtn.setText("已购买")
                    inviteBtn.isEnabled = false
                } else {
                    inviteBtn.setText("立即购买")
                    inviteBtn.isEnabled = true
                }
            }
            BargainingStatus.unvalid -> {
                setActivityTitle("砍价失败")
                inviteBtn.setText("已失效")
                inviteBtn.isEnabled = false
            }
            else -> {

            }
        }

        // Runs after the owner mapping and overrides it for helpers: the title is cleared and the
        // button is relabelled. A finished bargain is disabled for helpers whatever `buyFlag`
        // says.
        if (isOtherBargaining) {
            setActivityTitle("")
            when (product.status) {
                BargainingStatus.doing -> {
                    inviteBtn.setText("帮TA助力")
                    inviteBtn.isEnabled = true
                }
                BargainingStatus.finished -> {
                    inviteBtn.setText("砍价已成功")
                    inviteBtn.isEnabled = false
                }
                BargainingStatus.unvalid -> {
                    inviteBtn.setText("砍价已结束")
                    inviteBtn.isEnabled = false
                }
                else -> {

                }
            }
        }

    }

    /**
     * Left empty, so the base loading view never appears on this screen.
     */
    override fun showLoadingView(wrapperView: View, emptyText: String) {
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstResume) {
            refreshLayoutDelegate.requestRefresh()
        } else {
            isFirstResume = false
        }
    }

    /**
     * A missing id becomes an empty string, so `bargainingId` is always set once this has run.
     */
    override fun setupArguments(args: Bundle?) {
        bargainingId = args?.getString("id") ?: ""
        isOtherBargaining = args?.getBoolean("isOther", false) ?: false
    }

    /**
     * The scroll distance in pixels over which the toolbar goes from transparent to opaque.
     */
    private val offsetHeight = getDp(100F)
    /**
     * True while the scroll position is inside the fade range. It stops `setTitleBackgroud(1, 0)`
     * from being called again on every scroll past the range.
     */
    private var isStatusWhiteText: Boolean = true

    /**
     * 处理透明度变化
     *
     * @param scrollY 相对于顶部的距离
     */
    private fun scrollAlpha(scrollY: Int) {
        // Inside the range, the alpha is `scrollY` divided by `offsetHeight`, times 255. With
        // `offsetHeight` at 300px, `scrollY` 150 gives 127.5, which rounds to 128. Past the range,
        // the background is made opaque once and the flag is cleared. `abs` keeps a negative
        // running sum from producing a negative alpha.
        when {
            scrollY <= offsetHeight -> { //根据滑动距离，动态计算透明度值
                setTitleBackgroud(0, (abs(scrollY).toFloat() / offsetHeight * 255).roundToInt())
                if (!isStatusWhiteText) {
                    isStatusWhiteText = true
                }
            }
            isStatusWhiteText -> {
                setTitleBackgroud(1, 0)
                isStatusWhiteText = false
            }
            else -> {
            }
        }
    }

    /**
     * 设置标题栏背景
     *
     * @param type  类型 0：透明度渐变 其他：纯色
     * @param value 透明度
     */
    private fun setTitleBackgroud(type: Int, value: Int) {
        // `mutate()` gives the toolbar its own drawable state, so changing the alpha does not
        // affect other views that share the same background resource.
        if (type == 0) {
            //透明度渐变
            toolbar.background.mutate().alpha = value

        } else {
            //纯色
            toolbar.background.mutate().alpha = 255
        }
    }

    /**
     * Always reports white status-bar text, which suits the coloured toolbar set in `initView`.
     */
    override fun isStatusWhiteModel(): Boolean = true

}
