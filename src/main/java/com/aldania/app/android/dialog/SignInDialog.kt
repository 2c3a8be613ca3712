/*
 * Bottom popup that shows the user's weekly sign-in status and lets them sign in. On creation it
 * binds its views, requests the sign-in info and renders the streak, total points, button state
 * and a row of daily point cells. A successful sign-in post reloads that info. The exchange button
 * opens the grade screen with argument 1 and closes the popup. The page-info request is tagged
 * with the dialog so that detaching can cancel it.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.MyGradeActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.SignWeekDto
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.layout.dp
import com.aldania.app.android.view.onClick
import me.grantland.widget.AutofitTextView
import java.util.Locale

class SignInDialog(context: Context) : BottomPopupView(context) {

    private lateinit var continueDayTxt: TextView
    private lateinit var totalScoreTxt: TextView
    private lateinit var exchangeBtn: SuperButton
    private lateinit var signRecyclerView: LinearLayout
    private lateinit var signInBtn: SuperButton

    /**
     * Looks up views inside the popup's own inflated layout, so it only works once the layout has
     * been created, which is why onCreate calls it.
     */
    private fun initViews(view: View) {
        continueDayTxt = view.findViewById(R.id.continueDayTxt)
        totalScoreTxt = view.findViewById(R.id.totalScoreTxt)
        exchangeBtn = view.findViewById(R.id.exchangeBtn)
        signRecyclerView = view.findViewById(R.id.signRecyclerView)
        signInBtn = view.findViewById(R.id.signInBtn)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_sign_in
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before fetchPageInfo and the click handlers, since they read the lateinit
        // fields and would throw if these were unassigned.
        initViews(this)
        fetchPageInfo()
        signInBtn.onClick {
            OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/sign/add")
                .tag(this)
                .execute(object :
                    SimpleHttpCallback<LzyResponse<Any>>(activity = context as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        Toaster.show("签到成功")
                        // Reloading after success lets the server's answer disable the button and
                        // update the streak and points.
                        fetchPageInfo()
                    }
                })
        }
        exchangeBtn.onClick {
            MyGradeActivity.start(context, 1)
            dismiss()
        }
    }

    fun fetchPageInfo() {
        OkGo.get<LzyResponse<SignWeekDto>>("http://203.0.113.10:8585/app/sign/selectSignInfo")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<SignWeekDto>>(false) {
                override fun onCallSuccess(response: LzyResponse<SignWeekDto>) {
                    loadPageInfo(response.data)
                }
            })
    }

    private fun loadPageInfo(response: SignWeekDto?) {
        // A response without data leaves whatever the views already show.
        if (response == null)
            return
        continueDayTxt.text = String.format(
            Locale.getDefault(), "已连续签到%d天", response.nonStopSign
        )
        // A null flag counts as not signed in today, so the button stays enabled.
        val toDaySignin = response.isToDaySignin == true
        signInBtn.isEnabled = !toDaySignin
        signInBtn.text = if (toDaySignin) "已签到" else "签到"
        totalScoreTxt.text = String.format(
            "总积分：%s", Common.parseEmpty(response.totalPoint, "0")
        )
        val signRecordVoList = response.signRecordVoList
        // Clearing happens before the empty check, so a refresh that returns no records still
        // removes the previous cells.
        signRecyclerView.removeAllViews()
        if (signRecordVoList.isNullOrEmpty()) {
            return
        }
        // Every item gets a separator line on each side that faces another item
        signRecordVoList.forEachIndexed { index, dto ->
            if (index != 0)
                signRecyclerView.addView(buildSegmentLine())
            val textView: AutofitTextView = buildSignItem()
            textView.text = Common.parseEmpty(dto.pointsEarned, "0")
            // A record with a non-empty id is marked activated. The cell's text color and
            // background come from selector resources.
            textView.isActivated = !dto.id.isNullOrEmpty()
            signRecyclerView.addView(textView)
            if (index != signRecordVoList.size - 1)
                signRecyclerView.addView(buildSegmentLine())
        }
    }

    private fun buildSegmentLine(): View {
        val sizeH = 3.dp
        val view = View(signRecyclerView.context)
        // Width 0 with weight 1 makes the lines share the row's leftover width equally. These
        // params are replaced below by LinearLayout params that keep the same size.
        view.layoutParams = ViewGroup.MarginLayoutParams(0, sizeH)
        view.setBackgroundColor(Color.parseColor("#F7F7F7"))
        view.layoutParams = LinearLayout.LayoutParams(
            view.layoutParams.width,
            view.layoutParams.height
        ).apply {
            weight = 1f
            gravity = Gravity.CENTER_VERTICAL
        }
        return view
    }

    private fun buildSignItem(): AutofitTextView {
        val textView = AutofitTextView(signRecyclerView.context)
        // Each cell is a fixed 24dp square, so long point values rely on autofit rather than
        // growing the cell.
        textView.layoutParams = ViewGroup.MarginLayoutParams(24.dp, 24.dp)
        textView.setPadding(4.dp, textView.paddingTop, 4.dp, textView.paddingBottom)
        textView.gravity = Gravity.CENTER
        textView.setTextSize(12f)
        // Text starts at 12 and shrinks down to 9 to stay on one line inside the 16dp of width
        // left after padding.
        textView.setSizeToFit(true)
        textView.setMinTextSize(9)
        textView.setSingleLine(true)
        textView.setTextColor(
            ContextCompat.getColorStateList(
                textView.context, R.color.selector_sign_in_txt_color
            )
        )
        textView.setBackgroundResource(R.drawable.selector_sign_in_item_bg)
        return textView
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops requests tagged with this dialog so their callbacks do not update views of a popup
        // that is no longer shown.
        OkGo.getInstance().cancelTag(this)
    }
}
