/*
 * Collects a supplier application, including company name, address, a picked date, a contact name
 * and phone, and up to 12 images shown in a three-column grid, then uploads the images and posts
 * the form. The toolbar fades from transparent to opaque as the page scrolls, and the status bar
 * style flips once the scroll passes a threshold. mData backs the image adapter and always ends
 * with a placeholder item while below the limit; currentImage, the picker callback and the delete
 * handler all keep that placeholder in step. A successful post shows a dialog whose button closes
 * the screen.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.FeedbackImageAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.formatTwo
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 入驻供应商
 */
class JoinSupplierActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_join_supplier

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val scrollView by lazy { findViewById<NestedObservableScrollView>(R.id.scrollView) }
    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }
    private val imageRecyclerView by lazy { findViewById<RecyclerView>(R.id.imageRecyclerView) }
    private val personPhoneEt by lazy { findViewById<XEditText>(R.id.personPhoneEt) }
    private val personNameEt by lazy { findViewById<XEditText>(R.id.personNameEt) }
    private val areaTxt by lazy { findViewById<TextView>(R.id.areaTxt) }
    private val companyAddressEt by lazy { findViewById<XEditText>(R.id.companyAddressEt) }
    private val companyNameEt by lazy { findViewById<XEditText>(R.id.companyNameEt) }

    /**
     * Upper bound on selected images; reaching it removes the add placeholder from the grid.
     */
    private val maxImageCount = 12

    /**
     * Placeholder item matched by identity in contains and remove, so this single instance must be
     * the one kept in mData.
     */
    private val addImageData = MediaInfo()
    private lateinit var mAdapter: FeedbackImageAdapter
    private val mData = arrayListOf<MediaInfo>()

    /**
     * Created on first tap; the range runs from 100 years back to today, and the picked value is
     * written into areaTxt as year-month-day separated by hyphens.
     */
    private val datePicker by lazy {
        DatePicker(this@JoinSupplierActivity).apply {
            wheelLayout.setRange(DateEntity.yearOnFuture(-100), DateEntity.today())
            wheelLayout.setDateMode(0)
            wheelLayout.setDefaultValue(DateEntity.today())
            setOnDatePickedListener { year, month, day ->
                areaTxt.text = String.format(
                    Locale.getDefault(), "%d-%s-%s",
                    year, formatTwo(month), Common.parseTwo(day)
                )
            }
        }
    }

    private var isStatusWhiteText = true
    private val offsetHeight = getDp(100f)

    /**
     * Alpha scales linearly up to offsetHeight, e.g. with offsetHeight 300 px and scrollY 150 the
     * alpha is 150/300*255 = 127.5, rounded to 128.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) { // 设置标题的背景颜色
            val alpha = (Math.abs(scrollY).toFloat() / offsetHeight * 255).roundToInt()
            setTitleBackgroud(0, alpha)
            if (!isStatusWhiteText) {
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else {
            // isStatusWhiteText makes the opaque background and light status bar apply only once
            // per crossing, not on every scroll event.
            if (!isStatusWhiteText) return
            setTitleBackgroud(1, 0)
            UIStatusBarHelper.setStatusBarLightMode(this)
            isStatusWhiteText = false
        }
    }

    /**
     * Mode 0 uses the given alpha and any other mode forces 255; mutate keeps the change from
     * affecting other users of the same drawable state.
     */
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) //设置透明度
            toolbar.background.mutate().alpha = alpha
        else
            toolbar.background.mutate().alpha = 255
    }

    override fun initView(savedInstanceState: Bundle?) {
        scrollView.addOnScrollChangedListener { view, _, _, _, _ ->
            scrollAlpha(view.scrollY)
        }
        // Starts fully transparent to match scroll position 0 before any scroll event arrives.
        setTitleBackgroud(0, 0)


        // Resets to just the placeholder so the grid shows only the add button.
        mData.clear()
        mData.add(addImageData)
        imageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mAdapter = FeedbackImageAdapter(mData)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.addImageBtn) {
                // Requests only the free slots, e.g. with 5 images already chosen it allows up to
                // 7 more.
                CommonKt.albumPick(this, 0, maxImageCount - currentImage) {
                    // Inserting at index 0 keeps the placeholder at the end of the list.
                    mData.addAll(0, it.map { s -> MediaInfo(s.path) })
                    if (currentImage >= maxImageCount) {
                        mData.remove(addImageData)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            } else if (view.id == R.id.deleteBtn) {
                // After a removal the count is below the limit, so the placeholder is restored at
                // the end if it was dropped.
                val item = mAdapter.getItem(position)
                mData.remove(item)
                if (!mData.contains(addImageData)) {
                    mData.add(addImageData)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
        imageRecyclerView.adapter = mAdapter

        areaTxt.onClick {
            datePicker.show()
        }

        okBtn.onClick {
            // Fields are checked in order and only the first empty one reports its hint as a
            // toast; nothing is sent until all are filled.
            when {
                companyNameEt.textEx.isNullOrEmpty() -> Toaster.show(companyNameEt.hint)
                companyAddressEt.textEx.isNullOrEmpty() -> Toaster.show(companyAddressEt.hint)
                areaTxt.text.isNullOrEmpty() -> Toaster.show(areaTxt.hint)
                personNameEt.textEx.isNullOrEmpty() -> Toaster.show(personNameEt.hint)
                personPhoneEt.textEx.isNullOrEmpty() -> Toaster.show(personPhoneEt.hint)
                else -> {
                    showLoadingDialog()
                    // Drops items reporting isAddImageType, leaving only chosen images.
                    val uploadFiles = mData.filter { !it.isAddImageType() }
                    // With no images the form is posted directly and "urls" is sent as null.
                    if (uploadFiles.isEmpty()) {
                        submit(null)
                    } else {
                        CommonKt.uploadFile(this, uploadFiles) {
                            submit(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Image count excluding the placeholder, e.g. [a, b, placeholder] gives 2 while 12 images with
     * no placeholder gives 12.
     */
    private val currentImage: Int
        get() = if (mData.contains(addImageData)) {
            mData.size - 1
        } else {
            mData.size
        }

    /**
     * Sends the form fields with the uploaded image results; areaTxt's picked date goes as
     * "uptime", and the request is tagged with this activity.
     */
    fun submit(images: List<String>?) {
        OkGo.post<LzyResponse<String>>("http://203.0.113.1:8585/app/provider")
            .paramEx(
                mapOf(
                    "urls" to images,
                    "companyName" to companyNameEt.textEx,
                    "registerAddr" to companyAddressEt.textEx,
                    "uptime" to areaTxt.text,
                    "legalName" to personNameEt.textEx,
                    "legalPhone" to personPhoneEt.textEx
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                // Only this path hides the loading dialog here; the confirmation's OK button
                // finishes the activity.
                override fun onCallSuccess(response: LzyResponse<String>) {
                    hideLoadingDialog()
                    MessageInfoDialog.Builder(this@JoinSupplierActivity)
                        .title("提交成功")
                        .content("请静心等待，我们将在3个工作日内给予您回复")
                        .okText("我知道了")
                        .okClick {
                            finish()
                        }
                        .build()
                        .show()
                }
            })
    }
}
