/*
 * Lets the user file an after-sale request or a money refund for an order: they pick a reason,
 * write a remark and attach up to 12 photos. The extras passed to start decide the mode;
 * isRefundMoney is then checked both for the title and again in submit to pick the endpoint and
 * parameters. The photo grid shares mData with its adapter, and a placeholder item stays last
 * while there is room for more photos. On submit the input is checked, the photos are uploaded,
 * and the returned URLs are posted with the chosen reason text.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.FeedbackImageAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.AndroidBug5497Workaround
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.layout.getDp
import com.aldania.app.android.view.layout.match_parent
import com.aldania.app.android.view.layout.toLayoutId
import com.aldania.app.android.view.layout.wrap_content
import com.aldania.app.android.view.onClick

/**
 * 申请售后   申请退款
 */
class ApplyAfterSaleActivity: BaseActivity() {

    companion object {
        fun start(context: Context, id: String?, productIds: ArrayList<String>? = null) {
            val intent = Intent(context, ApplyAfterSaleActivity::class.java)
            intent.putExtra("id", id)
            // productIds is only put when non-empty, so a null or empty list arrives the same as
            // none and the screen opens in after-sale mode.
            if (!productIds.isNullOrEmpty()) {
                intent.putExtra("productIds", productIds)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_apply_after_sale
    private val okBtn by lazy { this.findViewById<SuperButton>(R.id.okBtn) }
    private val cancleBtn by lazy { this.findViewById<SuperButton>(R.id.cancleBtn) }
    private val imageRecyclerView by lazy { this.findViewById<RecyclerView>(R.id.imageRecyclerView) }
    private val editText by lazy { this.findViewById<EditText>(R.id.editText) }
    private val reasonGroup by lazy { this.findViewById<RadioGroup>(R.id.reasonGroup) }

    /**
     * Total photo limit, counted without the add placeholder.
     */
    private val maxImageCount = 12
    /**
     * This instance is found by identity in mData to count, remove and re-add the add tile;
     * isAddImageType filters it out before upload.
     */
    private val addImageData = MediaInfo() // 最后一个添加图标
    private val mData = ArrayList<MediaInfo>()
    private lateinit var mAdapter: FeedbackImageAdapter

    private var orderId: String? = null
    private var productIds: ArrayList<String>? = null


    /**
     * Runs before initView, which needs orderId and productIds to choose the title.
     */
    override fun setupArguments(args: Bundle?) {
        orderId = args?.getString("id")
        (args?.getSerializable("productIds") as? ArrayList<String>)?.let { productIds = it }
    }

    /**
     * Refund mode needs both a non-empty order id and at least one product id; anything else falls
     * back to after-sale.
     */
    private fun isRefundMoney(): Boolean {
        if (orderId.isNullOrEmpty() || productIds.isNullOrEmpty()) {
            return false
        }
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        if (isRefundMoney()) {
            setActivityTitle("申请退款")
        } else {
            setActivityTitle("申请售后")
        }

        cancleBtn.onClick { finish() }

        // 初始化RecyclerView
        mData.clear()
        mData.add(addImageData)
        // Three columns, so 12 photos fill four rows once the add tile is gone.
        imageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mAdapter = FeedbackImageAdapter(mData).apply {
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.addImageBtn) {
                    // Limits the picker to the free slots: with 10 photos, 12 - 10 allows at most
                    // 2 more.
                    CommonKt.albumPick(this@ApplyAfterSaleActivity, multipleCount = (maxImageCount - getCurrentImage())) {
                        // New photos go in at index 0 so the add tile stays last.
                        mData.addAll(0, it.map { item ->  MediaInfo(item.path) })
                        // Once the count reaches 12 the add tile is removed, so the user cannot
                        // ask for more.
                        if (getCurrentImage() >= maxImageCount) {
                            mData.remove(addImageData)
                        }
                        notifyDataSetChanged()
                    }
                } else if (view.id == R.id.deleteBtn) {
                    // 删除
                    val current = getItem(position)
                    mData.remove(current)
                    // With 12 photos the add tile is gone; after a delete, 11 remain and the tile
                    // is put back at the end.
                    if (!mData.contains(addImageData)) {
                        mData.add(addImageData)
                    }
                    notifyDataSetChanged()
                }
            }
        }
        imageRecyclerView.adapter = mAdapter


        // 提交申请
        okBtn.onClick {
            // Checks run in order (reason, remark, at least one photo), and only the first failure
            // shows a message.
            if (reasonGroup.checkedRadioButtonId == -1) {
                Toaster.show("请选择申请原因")
                return@onClick
            }
            if (editText.text.isNullOrEmpty()) {
                Toaster.show("请填写申请说明")
                return@onClick
            }
            // Drops the add tile so only real photos are counted and uploaded.
            val images = mData.filter { !it.isAddImageType() }
            if (images.isEmpty()) {
                Toaster.show("请上传图片")
                return@onClick
            }

            showLoadingDialog()
            // submit gets the uploaded URLs and can only run after the upload callback returns.
            CommonKt.uploadFile(this@ApplyAfterSaleActivity, images) { urls ->
                submit(urls)
            }
        }

        // Loads the reasons after the views are set up, since the callback fills reasonGroup.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<String>>>("http://203.0.113.1:8585/app/product/order/refund/reason")
            .tag(this)
            .execute(object: SimpleHttpCallback<LzyResponse<List<String>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<String>>) {
                    // Clears earlier buttons so a second fetch does not add the reasons twice.
                    reasonGroup.removeAllViews()
                    response.data?.forEachIndexed { index, s ->
                        val v = RadioButton(reasonGroup.context)
                        // RadioGroup tracks the checked button by view id, so each button gets an
                        // id built from its index.
                        v.id = "cause$index".toLayoutId()
                        // 只有正数按 dp 换算，MATCH_PARENT / WRAP_CONTENT 保持原值
                        v.layoutParams = ViewGroup.MarginLayoutParams(
                            if (match_parent > 0) match_parent.getDp() else match_parent,
                            v.layoutParams?.height ?: 0
                        )
                        // Replaces the first params, keeping their width and setting the height to
                        // wrap_content; the top margin is set later on this object.
                        v.layoutParams = ViewGroup.MarginLayoutParams(
                            v.layoutParams?.width ?: 0,
                            if (wrap_content > 0) wrap_content.getDp() else wrap_content
                        )

                        v.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.selector_radio,
                            0, 0, 0
                        )
                        v.compoundDrawablePadding = 12.getDp()
                        // The default radio circle is removed and R.drawable.selector_radio is
                        // shown at the start of the text, 12 dp from it.
                        v.setButtonDrawable(null)
                        v.setBackgroundResource(R.color.transparent)
                        v.text = Common.parseEmpty(s)
                        v.textSize = 14f
                        v.setTextColor(
                            ContextCompat.getColorStateList(
                                v.context,
                                R.color.c_333333
                            )
                        )
                        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                            (if (index == 0) 0 else 24).getDp()
                        // The raw reason string is kept in the tag; submit sends the button's
                        // displayed text.
                        v.tag = s

                        reasonGroup.addView(v)
                    }
                }
            })
    }

    /**
     * 提交申请
     */
    private fun submit(images: List<String>) {
        if (isRefundMoney()) {
            // Refund mode sends the product ids as orderSkuIds.
            val params = mapOf("orderSkuIds" to productIds, "reason" to reasonGroup.findViewById<RadioButton>(reasonGroup.checkedRadioButtonId)?.text.toString(), "remark" to editText.text.toString(), "picUrls" to images)
            OkGo.post<LzyResponse<String>>("http://203.0.113.1:8585/app/product/order/refundSku")
                .paramEx(params)
                .tag(this)
                .execute(object: SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        hideLoadingDialog()
                        Toaster.show("提交成功")
                        finish()
                    }
                })
        } else {
            // After-sale mode sends the order id as id instead of product ids, with the same
            // reason, remark and picUrls.
            val params = mapOf("id" to orderId, "reason" to reasonGroup.findViewById<RadioButton>(reasonGroup.checkedRadioButtonId)?.text.toString(), "remark" to editText.text.toString(), "picUrls" to images)

            OkGo.post<LzyResponse<String>>("http://203.0.113.1:8585/app/product/order/refund")
                .paramEx(params)
                .tag(this)
                .execute(object: SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        hideLoadingDialog()
                        Toaster.show("提交成功")
                        finish()
                    }
                })
        }
    }

    /**
     * Counts only real photos: [a, b, add tile] gives 3 - 1 = 2, and a full list of 12 without the
     * tile gives 12.
     */
    private fun getCurrentImage(): Int {
        return if (mData.contains(addImageData)) {
            mData.size - 1
        } else {
            mData.size
        }
    }
}
