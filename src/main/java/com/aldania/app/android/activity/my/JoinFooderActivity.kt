/*
 * Runs the screen where a user applies for supplier certification by entering shop name, contact
 * name, phone and an SMS code, and picking three images: ID front, ID back and business license.
 * The optional FooderInfo passed through start is read in setupArguments and then used by initView
 * to prefill the form and show a rejection notice. On confirm, the inputs are checked in a fixed
 * order, the three MediaInfo objects are uploaded, and submit posts the form. Scrolling fades the
 * toolbar background in through scrollAlpha and setTitleBackgroud, with isStatusWhiteText
 * recording the current status-bar text mode so that mode is switched only when it changes.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.FooderInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.CountDownTextView
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show
import com.xw.repo.XEditText

import kotlin.math.abs
import kotlin.math.roundToInt

class JoinFooderActivity : BaseActivity() {
    companion object {
        /**
         * The info extra is added only when non-null, so a caller without prior data opens an
         * empty form.
         */
        fun start(context: Context, info: FooderInfo? = null) {
            val intent = Intent(context, JoinFooderActivity::class.java)
            if (info != null) {
                intent.putExtra("info", info)
            }
            context.startActivity(intent)
        }
    }

    private val layoutId: Int = R.layout.activity_join_fooder
    /**
     * Holds previously submitted data; it is only assigned in setupArguments, and initView
     * prefills the form only if that has already run.
     */
    private var fooderInfo: FooderInfo? = null

    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val scrollView: NestedObservableScrollView by lazy { findViewById(R.id.scrollView) }

    private val okBtn: SuperButton by lazy { findViewById(R.id.okBtn) }
    private val bottomImage: ImageView by lazy { findViewById(R.id.bottomImage) }
    private val topImage: ImageView by lazy { findViewById(R.id.topImage) }
    private val cardImage: ImageView by lazy { findViewById(R.id.cardImage) }

    private val phoneEt: XEditText by lazy { findViewById(R.id.phoneEt) }
    private val nameEt: XEditText by lazy { findViewById(R.id.nameEt) }
    private val shopNameEt: XEditText by lazy { findViewById(R.id.shopNameEt) }
    private val codeEt: XEditText by lazy { findViewById(R.id.codeEt) }
    private val sendOtpBtn: CountDownTextView by lazy { findViewById(R.id.sendOtpBtn) }

    private val statusLayout: View by lazy { findViewById(R.id.statusLayout) }
    private val statusDescText: TextView by lazy { findViewById(R.id.statusDescText) }

    /**
     * These stay null until an image is picked or prefilled, and the confirm handler refuses to
     * upload while any of them is null.
     */
    private var topMediaInfo: MediaInfo? = null
    private var bottomMediaInfo: MediaInfo? = null
    private var cardMediaInfo: MediaInfo? = null

    /** 是否是白色文字 */
    private var isStatusWhiteText = true

    /** 渐变的偏移高度 */
    private val offsetHeight = 100f.dp

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("餐饮采购商认证")

        // Each picker keeps only the first selected item and returns early when the selection is
        // empty, so an earlier choice is not overwritten.
        topImage.onClick {
            CommonKt.albumPick(this) {
                if (it.isEmpty()) return@albumPick
                topMediaInfo = MediaInfo(safeGet(it, 0)?.path)
                topImage.showImage(safeGet(it, 0)?.path)
            }
        }
        bottomImage.onClick {
            CommonKt.albumPick(this) {
                if (it.isEmpty()) return@albumPick
                bottomMediaInfo = MediaInfo(safeGet(it, 0)?.path)
                bottomImage.showImage(safeGet(it, 0)?.path)
            }
        }
        cardImage.onClick {
            CommonKt.albumPick(this) {
                if (it.isEmpty()) return@albumPick
                cardMediaInfo = MediaInfo(safeGet(it, 0)?.path)
                cardImage.showImage(safeGet(it, 0)?.path)
            }
        }
        // Only the vertical offset matters, because scrollAlpha alone decides the toolbar alpha
        // and the status-bar mode.
        scrollView.addOnScrollChangedListener { scrollView, x, y, oldX, oldY ->
            scrollAlpha(scrollView.scrollY)
        }
        // Sets the toolbar background to fully transparent before any scroll, which matches
        // scrollY 0 in scrollAlpha.
        setTitleBackgroud(0,0)

        // The phone number is checked for emptiness and then for format before an SMS request is
        // sent.
        sendOtpBtn.onClick {
            if (phoneEt.text.toString().isEmpty()) {
                Toaster.show("请输入手机号")
                return@onClick
            }
            if (CommonKt.isPhoneValid(phoneEt.text.toString()).not()) {
                Toaster.show("请输入正确的手机号")
                return@onClick
            }
            OkGo.get<LzyResponse<String>>("http://203.0.113.10:8585/common/sms/sendSms")
                .params(mapOf("phonenumber" to phoneEt.textEx, "smsType" to "6"))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                    // The countdown starts only after the server reports success, so a failed
                    // request leaves the button usable.
                    override fun onCallSuccess(response: LzyResponse<String>) {
                        sendOtpBtn.startCountDown()
                    }
                })
        }
        // The checks run in this order and stop at the first failure; for the text fields, the
        // field's own hint is shown as the message.
        okBtn.onClick {
            if (shopNameEt.textEx.isNullOrEmpty()) {
                Toaster.show(shopNameEt.hint)
                return@onClick
            }
            if (nameEt.textEx.isNullOrEmpty()) {
                Toaster.show(nameEt.hint)
                return@onClick
            }
            if (phoneEt.textEx.isNullOrEmpty()) {
                Toaster.show(phoneEt.hint)
                return@onClick
            }
            if (codeEt.textEx.isNullOrEmpty()) {
                Toaster.show(codeEt.hint)
                return@onClick
            }
            if (bottomMediaInfo == null || topMediaInfo == null) {
                Toaster.show("请上传身份证")
                return@onClick
            }
            if (cardMediaInfo == null) {
                Toaster.show("请上传上传营业执照")
                return@onClick
            }
            // The loading dialog opens here and is hidden in submit's success callback.
            showLoadingDialog()
            // The list order is ID front, ID back, license, and submit runs only from the callback
            // once uploadFile calls back.
            CommonKt.uploadFile(this, arrayOf(topMediaInfo!!, bottomMediaInfo!!, cardMediaInfo!!).toList()) {
                submit()
            }
        }

        // Prefilled images are wrapped in MediaInfo with extra flags, so the confirm checks pass
        // without picking the images again.
        fooderInfo?.apply {
            shopNameEt.setText(enterpriseName)
            nameEt.setText(contactName)

            phoneEt.setText(contactPhone)

            if (businessLicense.isNullOrEmpty().not()) {
                cardMediaInfo = MediaInfo(businessLicense, true, true)
                cardImage.showImage(businessLicense, R.mipmap.ic_food_yinye_card_icon)
            }
            if (idCardFront.isNullOrEmpty().not()) {
                topMediaInfo = MediaInfo(idCardFront, true, true)
                topImage.showImage(idCardFront, R.mipmap.ic_real_name_top_icon)
            }
            if (idCardBack.isNullOrEmpty().not()) {
                bottomMediaInfo = MediaInfo(idCardBack, true, true)
                bottomImage.showImage(idCardBack, R.mipmap.ic_real_name_bottom_icon)
            }
            // 审核拒绝
            if (auditStatus == Constants.FooderAuditStatus.reject) {
                // The notice is shown only for a rejected status and uses auditRemark, or fixed
                // text when that is empty.
                statusLayout.show(true)
                statusDescText.text = Common.parseEmpty(
                    auditRemark,
                    "抱歉，您提交的资料不符合平台规范，未通过平台审核，请修改后重新提交。"
                )
            }

        }

    }

    /**
     * 提交
     */
    fun submit() {
        // Each image field sends the mediaPath of its MediaInfo, and each text field sends the
        // current field text.
        OkGo.post<LzyResponse<String>>("http://203.0.113.10:8585/app/enterprise/certificate/add").paramEx(
            mapOf(
                "idCardFront" to topMediaInfo?.mediaPath,
                "idCardBack" to bottomMediaInfo?.mediaPath,
                "contactName" to nameEt.textEx,
                "contactPhone" to phoneEt.textEx,
                "enterpriseName" to shopNameEt.textEx,
                "contactPhoneCode" to codeEt.textEx,
                "businessLicense" to cardMediaInfo?.mediaPath
            )
        ).tag(this).execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this) {
            // On success the dialog's button closes the activity, so the user returns to the
            // previous screen.
            override fun onCallSuccess(response: LzyResponse<String>) {
                hideLoadingDialog()
                MessageInfoDialog.Builder(this@JoinFooderActivity).title("提交成功")
                    .content("请静心等待，我们将在3个工作日内给予您回复").okText("我知道了")
                    .okClick { finish() }
                    .build().show()
            }
        })
    }

    override fun setupArguments(args: Bundle?) {
        // The safe cast leaves fooderInfo null when the extra is missing or is not a FooderInfo.
        fooderInfo = args?.getSerializable("info") as? FooderInfo
    }

    /**
     * 处理滚动关系
     */
    private fun scrollAlpha(scrollY: Int) {
        // At or below offsetHeight the alpha follows the scroll; for example, with offsetHeight at
        // 300 px and scrollY at 150, scale is 0.5 and alpha is round(127.5), which is 128.
        if (scrollY <= offsetHeight) {
            val scale: Float = abs(scrollY).toFloat() / offsetHeight
            val alpha = (255 * scale).roundToInt()
            setTitleBackgroud(0, alpha)

            // Entering the fade zone switches the status bar back, but only once per crossing, as
            // isStatusWhiteText records.
            if (isStatusWhiteText == false) {
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        } else {
            //是黑色文字
            if (isStatusWhiteText == false) {
                // Once past the threshold with the mode already switched, further scrolling does
                // nothing, which avoids repeated status-bar calls.
                return
            }
            // Past the threshold the toolbar becomes fully opaque and the light status-bar mode is
            // applied.
            setTitleBackgroud(1, 0)
            UIStatusBarHelper.setStatusBarLightMode(this)
            isStatusWhiteText = false
        }
    }

    /**
     * 设置trilebar背景色
     */
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        // Mode 0 applies the given alpha; any other mode ignores alpha and uses 255.
        when (mode) {
            0 -> {
                // mutate() gives this toolbar its own drawable state, so changing alpha does not
                // affect other views that share the same background resource.
                toolbar.background.mutate().alpha = alpha
            }
            else -> {
                toolbar.background.mutate().alpha = 255
            }
        }
    }


}
