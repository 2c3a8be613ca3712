/*
 * Collects a distributor application and submits it. The form takes a name, a phone number, an
 * area chosen in an address picker, a scope radio choice and two ID images picked from the album.
 * Pressing the OK button checks the fields in order, uploads both images, then calls submit from
 * the upload callback. submit posts the form and, on success, shows a dialog that closes the
 * screen. Separately, scrolling fades the toolbar background in and switches the status bar text
 * style once the content passes a fixed height.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.allen.library.SuperButton
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.MediaInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.util.showImage
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.view.MultiLineRadioGroup
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.CommonKt.albumPick
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.CommonKt.uploadFile
import com.xw.repo.XEditText
import kotlin.math.abs
import kotlin.math.roundToInt

class JoinDistributorActivity : BaseActivity() {

    /**
     * Set only by the album pick callbacks. The OK button requires both images before uploading,
     * and submit sends their mediaPath values as cert1 and cert2.
     */
    private var topMediaInfo: MediaInfo? = null
    private var bottomMediaInfo: MediaInfo? = null
    /**
     * Holds the province, city and county codes from the last address pick. They are sent as-is in
     * submit, and stay null if the picker was never used.
     */
    private var addressCodes: Triple<String, String, String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_join_partner
    }

    private val toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }
    private val scrollView by lazy {
        findViewById<NestedObservableScrollView>(R.id.scrollView)
    }
    private val okBtn by lazy {
        findViewById<SuperButton>(R.id.okBtn)
    }

    private val bottomImage by lazy {
        findViewById<ImageView>(R.id.bottomImage)
    }
    private val topImage by lazy {
        findViewById<ImageView>(R.id.topImage)
    }
    private val radioGroup by lazy {
        findViewById<MultiLineRadioGroup>(R.id.radioGroup)
    }
    private val areaTxt by lazy {
        findViewById<TextView>(R.id.areaTxt)
    }
    private val phoneEt by lazy {
        findViewById<XEditText>(R.id.phoneEt)
    }
    private val nameEt by lazy {
        findViewById<XEditText>(R.id.nameEt)
    }

    private val addressPicker by lazy {
        AddressPicker(this).also {
            it.setAddressMode(0)
            // Each pick overwrites the stored codes and shows the three names joined with no
            // separator.
            it.setOnAddressPickedListener { province, city, county ->
                addressCodes = Triple(province.code, city.code, county.code)
                areaTxt.text = String.format("%s%s%s", province.name, city.name, county.name)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        topImage.onClick {
            albumPick {
                // A cancelled or empty pick leaves the previous image and MediaInfo in place.
                if (it.isEmpty()) return@albumPick
                topMediaInfo = MediaInfo(it.safeGet(0)?.path)
                topImage.showImage(it.safeGet(0)?.path)
            }
        }
        bottomImage.onClick {
            albumPick {
                if (it.isEmpty()) return@albumPick
                bottomMediaInfo = MediaInfo(it.safeGet(0)?.path)
                bottomImage.showImage(it.safeGet(0)?.path)
            }
        }
        scrollView.addOnScrollChangedListener { scrollView, x, y, oldX, oldY ->
            scrollAlpha(scrollView.scrollY)
        }
        // Starts the toolbar background fully transparent to match scroll position 0.
        setTitleBackgroud(0, 0)
        // Checks run in order and stop at the first failure, showing that field's hint as the
        // toast. The area check tests the displayed text, not addressCodes.
        okBtn.onClick {
            val nickName = nameEt.textEx
            if (nickName.isNullOrEmpty()) {
                Toaster.show(nameEt.hint)
                return@onClick
            }
            val phone = phoneEt.textEx
            if (phone.isNullOrEmpty()) {
                Toaster.show(phoneEt.hint)
                return@onClick
            }
            if (areaTxt.text.isNullOrEmpty()) {
                Toaster.show(areaTxt.hint)
                return@onClick
            }
            // -1 means no radio button is checked, so submit's scope mapping never sees that case.
            if (radioGroup.checkedRadioButtonId == -1) {
                Toaster.show("请选择想要负责的范围")
                return@onClick
            }
            if (topMediaInfo == null || bottomMediaInfo == null) {
                Toaster.show("请上传身份证")
                return@onClick
            }
            // submit reads the same MediaInfo objects after the upload callback fires.
            showLoadingDialog()
            uploadFile(listOf(topMediaInfo!!, bottomMediaInfo!!)) {
                submit()
            }
        }
        areaTxt.onClick {
            addressPicker.show()
        }
    }

    /**
     * Scope maps radio1 to 1 and radio2 to 2. Any other checked button maps to 3. The request is
     * tagged with this activity.
     */
    fun submit() {
        OkGo.post<LzyResponse<String>>("http://203.0.113.1:8585/app/dealer/apply/add")
            .paramEx(
                mapOf(
                    "cert1" to topMediaInfo?.mediaPath,
                    "cert2" to bottomMediaInfo?.mediaPath,
                    "nickName" to nameEt.textEx,
                    "phone" to phoneEt.textEx,
                    "province" to addressCodes?.first,
                    "city" to addressCodes?.second,
                    "county" to addressCodes?.third,
                    "scope" to when(radioGroup.checkedRadioButtonId){
                        R.id.radio1->1
                        R.id.radio2->2
                        else->3
                    }
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<String>>(false, this@JoinDistributorActivity) {
                // Hides the loading dialog shown before the upload. Confirming the dialog finishes
                // the activity.
                override fun onCallSuccess(response: LzyResponse<String>) {
                    hideLoadingDialog()
                    MessageInfoDialog.Builder(this@JoinDistributorActivity)
                        .title("提交成功")
                        .content("请静心等待，我们将在3个工作日内给予您回复")
                        .okText("我知道了")
                        .okClick {
                            finish()
                        }
                        .build().show()
                }
            })
    }

    /**
     * The scroll distance in pixels over which the toolbar fades from transparent to opaque.
     */
    private val offsetHeight = getDp(100f)
    /**
     * Tracks the current status bar style, so the helper is called only when scrolling crosses the
     * threshold, not on every scroll event.
     */
    private var isStatusWhiteText = true;

    /**
     * Past the threshold, the toolbar is forced opaque and light mode is set once. At or below it,
     * alpha is set on every call.
     */
    private fun scrollAlpha(scrollY: Int) {
        when {
            scrollY > offsetHeight -> {
                if (isStatusWhiteText) {
                    setTitleBackgroud(1, 0)
                    UIStatusBarHelper.setStatusBarLightMode(this@JoinDistributorActivity)
                    isStatusWhiteText = false
                }
            }
            scrollY <= offsetHeight -> {
                val distance: Int = abs(scrollY)
                // Alpha grows linearly with scroll. With offsetHeight 300, scrollY 60 gives
                // 60/300*255 = 51, and scrollY 300 gives 255.
                val alpha = (distance / offsetHeight.toFloat() * 255).roundToInt()
                setTitleBackgroud(0, alpha)
                if (!isStatusWhiteText) {
                    UIStatusBarHelper.setStatusBarDarkMode(this@JoinDistributorActivity)
                    isStatusWhiteText = true
                }
            }
        }
    }

    /**
     * Mode 0 applies the given alpha. Any other mode ignores alpha and uses 255.
     */
    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        when (mode) {
            0 -> {
                // mutate() lets the alpha change apply to this toolbar's drawable without altering
                // other views that share the same drawable state.
                toolbar.background.mutate().alpha = alpha
            }
            else -> {
                toolbar.background.mutate().alpha = 255
            }
        }
    }

}
