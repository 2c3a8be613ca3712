/*
 * Lets the user rate an order: the courier gets one of five scores and each product gets its own
 * rating, text, labels and images. setupArguments stores the order id, and initView ends by
 * calling fetchPageInfo, which loads the order. loadPageInfo fills the product adapter and the
 * courier header. Tapping okBtn checks that the courier and every product have a rating. It then
 * uploads any selected images through CommonKt.uploadFile before submit posts the whole rating and
 * closes the screen.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.RateProductAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.AndroidBug5497Workaround
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.SimpleTextWatcher
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.MultiLineRadioGroup
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import java.util.Locale

class RateOrderActivity : BaseActivity() {


    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }
    private val deliverNumTxt by lazy { findViewById<TextView>(R.id.deliverNumTxt) }
    private val deliverEt by lazy { findViewById<XEditText>(R.id.deliverEt) }
    private val deliverRadioGroup by lazy { findViewById<MultiLineRadioGroup>(R.id.deliverRadioGroup) }
    /**
     * The five courier score views, in order. A view's list index plus one becomes the
     * deliveryScore that submit sends, so the third view means score 3.
     */
    private val deliverRatingBar by lazy {
        listOf(
            findViewById<View>(R.id.rateImage1),
            findViewById<View>(R.id.rateImage2),
            findViewById<View>(R.id.rateImage3),
            findViewById<View>(R.id.rateImage4),
            findViewById<View>(R.id.rateImage5),
        )
    }

    private val productRecyclerView by lazy { findViewById<RecyclerView>(R.id.productRecyclerView) }
    private val deliverAvatar by lazy { findViewById<ImageView>(R.id.deliverAvatar) }
    private val deliverName by lazy { findViewById<TextView>(R.id.deliverName) }
    private val deliverDesc by lazy { findViewById<TextView>(R.id.deliverDesc) }

    private val productNumTxt by lazy { findViewById<TextView>(R.id.productNumTxt) }

    private val oneKeyGoodBtn by lazy { findViewById<View>(R.id.oneKeyGoodBtn) }
    private val oneKeyGoodHintBtn by lazy { findViewById<View>(R.id.oneKeyGoodHintBtn) }
    // 上次选中的骑手评分下标
    private var lastDeliveryRatingIndex: Int? = null

    companion object {

        /**
         * The id goes under the key "id", which is the key setupArguments reads back into orderId.
         */
        fun start(context: Context, id: String?) {
            val starter = Intent(context, RateOrderActivity::class.java)
            starter.putExtra("id", id)
            context.startActivity(starter)
        }

        @JvmField
        val addImageData = MediaInfo()

        val maxImageCount = 12
        val maxLength = 200
    }

    // 列表adapter
    private val mAdapter = RateProductAdapter()

    // 订单id
    private var orderId: String? = null

    override fun getLayoutId() = R.layout.activity_rate_order

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("评价")


        deliverEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Recounted on every text change, so 15 typed characters show "15/200". Only the
                // counter uses maxLength here.
                deliverNumTxt.text = String.format(
                    Locale.getDefault(), "%d/%d", deliverEt.textEx.length, maxLength
                )
            }
        })

        // 初始化可以评价的商品列表
        productRecyclerView.layoutManager = LinearLayoutManager(this)
        productRecyclerView.adapter = mAdapter

        //配送人员 初始化评价
        deliverRatingBar.forEachIndexed { index, imageView ->
            val view = imageView.parent as View
            // The listener sits on the score view's parent, so a tap anywhere in that container
            // selects the score.
            view.setOnClickListener {
                // Tapping the already selected score does nothing, so once a score is chosen it
                // can be changed but never cleared. The previous view is deactivated first, which
                // keeps at most one score view activated.
                if (lastDeliveryRatingIndex == null || lastDeliveryRatingIndex != index) {
                    if (lastDeliveryRatingIndex != null) {
                        deliverRatingBar[lastDeliveryRatingIndex!!].isActivated = false
                    }
                    imageView.isActivated = true
                    lastDeliveryRatingIndex = index
                }
            }
        }

        // 一键好评说明
        oneKeyGoodHintBtn.onClick() {
            MessageInfoDialog.Builder(this)
                .content("一键好评：快速对商品进行五星评价，分享您的满意体验！")
                .okText("确认")
                .build()
                .show()
        }

        // 一键好评
        oneKeyGoodBtn.onClick() {
            // Sets every product's rating to 5. Text, labels and images stay as they are, and
            // notifyDataSetChanged redraws all rows to show the new ratings.
            mAdapter.data.forEach {
                it.rating = 5
            }
            mAdapter.notifyDataSetChanged()
        }

        okBtn.onClick {
            // The property is copied to a local so the null check can smart-cast it, and so the
            // value captured at tap time is the one passed to submit, even after an asynchronous
            // upload.
            val deliveryRatingIndex = lastDeliveryRatingIndex
            if (deliveryRatingIndex == null) {
                Toaster.show("请对骑手的评价")
                return@onClick
            }

            // 调用接口 对列表信息进行评价
            // check 商品项的评价
            val unratedProduct = mAdapter.data.find { it.rating == 0 }
            // A rating of 0 means not yet rated, and the first such product blocks submission.
            if (unratedProduct != null) {
                Toaster.show("请对商品的评价")
                return@onClick
            }

            // Gathers the media of all products into one list. The filter below then drops
            // add-image entries before upload.
            val uploadList = mAdapter.data.flatMap { it.data }
            showLoadingDialog()
            uploadList
                .filter { !it.isAddImageType }
                .let {
                    // With nothing to upload, submit runs at once. Otherwise it runs only from the
                    // upload callback.
                    if (it.isEmpty()) {
                        submit(deliveryRatingIndex)
                    } else {
                        CommonKt.uploadFile(this@RateOrderActivity, it) {
                            submit(deliveryRatingIndex)
                        }
                    }
                }
        }


        // 设置加载页
        val contentLayout = findViewById<View>(R.id.contentLayout)
        // The loading view covers contentLayout until loadPageInfo hides it or an error view
        // replaces it.
        showLoadingView(contentLayout)
        // 初始化数据
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // Requests the order detail for orderId. tag(this) ties the request to this activity's
        // tag.
        OkGo.get<LzyResponse<OrderInfo>>("http://203.0.113.10:8585/app/product/order/detail")
            .params("id", orderId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<OrderInfo>>(false) {
                override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
                    // The payload may be null, and loadPageInfo treats that as a failure.
                    loadPageInfo(response.data)
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    private fun loadPageInfo(orderInfo: OrderInfo?) {
        // Shows the error view only when orderInfo is null. The return below then stops before the
        // loading view is hidden.
        orderInfo ?: showErrorView("获取失败")

        // 没有数据 不再继续
        if (orderInfo == null) {
            return
        }

        // 隐藏加载
        hideLoadingView()

        // 初始化数据
        mAdapter.setNewData(orderInfo.products)
        // A null product list counts as 0, so the title reads "商品评价（0）".
        productNumTxt.text = String.format("商品评价（%d）", orderInfo.products?.count() ?: 0)

        // 设置骑手头像和昵称
        deliverAvatar.showImage(orderInfo.deliveryUserIno?.userAvatarUrl)
        deliverName.text = Common.parseEmpty(orderInfo.deliveryUserIno?.nickName)
        // deliveryTime passes through Common.parseEmpty, with "--" given as the second argument.
        deliverDesc.text = String.format("%s 为您送达", Common.parseEmpty(orderInfo.deliveryTime, "--"))
    }

    fun submit(deliveryRatingIndex: Int) {
        // Sends the courier score (selected index plus one), the courier text, and the text of
        // every checked courier label. It also sends one map per product, whose imgUrls keep only
        // items that are not the add-image type and whose isRemote is true.
        OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/comment")
            .paramEx(
                mapOf(
                    "orderId" to orderId,
                    "deliveryScore" to (deliveryRatingIndex + 1),
                    "deliveryContent" to deliverEt.textEx,
                    "deliveryLabels" to deliverRadioGroup.checkedRadioButtons.map { it.text.toString() },
                    "productComments" to mAdapter.data.map {
                        mapOf(
                            "productId" to it.productId,
                            "productSkuId" to it.productSkuId,
                            "score" to it.rating,
                            "content" to it.inputContent,
                            "labels" to it.chooseLables,
                            "imgUrls" to it.data.filter { !it.isAddImageType && it.isRemote }
                                .map { it.mediaPath },
                        )
                    },
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = this@RateOrderActivity) {
                override fun onCallSuccess(response: LzyResponse<Any>) {
                    Toaster.show("提交成功")

                    // Finishes only after the server reports success.
                    this@RateOrderActivity.finish()
                }
            })
    }


    override fun setupArguments(args: Bundle?) {
        // orderId stays null when no arguments or no "id" extra are present.
        orderId = args?.getString("id")
    }
}
