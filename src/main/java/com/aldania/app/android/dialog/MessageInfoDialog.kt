/*
 * Shows a centered, non-dismissable message popup whose title, body, buttons and close icon are
 * set through the nested Builder. Builder.build creates the dialog and an XPopup builder that
 * ignores back presses and outside touches. The caller's block can then adjust that XPopup builder
 * before asCustom attaches the dialog. In onCreate the dialog binds its views and hides any title
 * or button that has no text. It then caps the scroll area once, after the first layout pass, so
 * the whole popup fits within 80% of the screen height.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.allen.library.SuperButton
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.util.getDp2px

class MessageInfoDialog(private val builder: Builder): CenterPopupView(builder.context) {
    private lateinit var closeBtn : ImageView
    private lateinit var agreemnetText: TextView
    private lateinit var cancleBtn: SuperButton
    private lateinit var okBtn: SuperButton
    /**
     * Public but assigned only in onCreate, so reading it before the popup is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleText:TextView

    class Builder(val context: Context){
        var title: String? = null
        /**
         * Shown only when contentSpan is null; the empty default gives a blank body.
         */
        var content: String = ""
        var contentSpan: Spanned ?= null
        var gravity: Int ?= null
        var btnText: String ?= null
        var btnAction : (() -> Unit)? = null
        var okText: String ?= null
        var okBackgroudColor: Int ?= null
        var okAction : (() -> Unit)? = null
        /**
         * False by default, so the close icon stays hidden unless closeShow(true) is called.
         */
        var closeShow  : Boolean = false

        fun title(title: String) : Builder {
            this.title = title
            return this
        }

        fun content(content: String) : Builder {
            this.content = content
            return this
        }

        fun contentSpan(contentSpan: Spanned) : Builder {
            this.contentSpan = contentSpan
            return this
        }

        fun closeShow(isShow: Boolean) : Builder {
            this.closeShow = isShow
            return this
        }

        fun cancleText(cancleText: String) : Builder {
            this.btnText = cancleText
            return this
        }

        fun cancleClick(action : () -> Unit) : Builder {
            this.btnAction = action
            return this
        }

        fun okText(okText: String) : Builder {
            this.okText = okText
            return this
        }

        fun okBackgroupColor(color: Int) : Builder {
            this.okBackgroudColor = color
            return this
        }

        fun okClick(action : () -> Unit) : Builder {
            this.okAction = action
            return this
        }

        fun gravity(gravity: Int) : Builder {
            this.gravity = gravity
            return this
        }

        /**
         * The block runs after the back-press and outside-touch defaults are set, so it can
         * override either of them before the dialog is attached.
         */
        fun build(block: (XPopup.Builder.() -> Unit)? = null): MessageInfoDialog {
            val dialog = MessageInfoDialog(this)
            val builder = dialog.run {
                val builder = XPopup.Builder(context).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                block?.invoke(builder)
                builder
            }
            // The cast relies on asCustom handing back the same dialog instance it was given.
            return builder.asCustom(dialog) as MessageInfoDialog
        }
    }

    override fun getImplLayoutId(): Int {
        // Picks the two-button layout only when both texts are non-empty. For example, okText "OK"
        // with no cancel text uses the single-button layout.
        return if (builder.btnText.isNullOrEmpty() || builder.okText.isNullOrEmpty()){
            R.layout.dialog_message_info
        }else{
            R.layout.dialog_message_info_two_btn
        }
    }

    override fun onCreate() {
        super.onCreate()
        closeBtn = findViewById(R.id.closeBtn)
        agreemnetText = findViewById(R.id.agreemnetText)
        cancleBtn = findViewById(R.id.cancleBtn)
        okBtn = findViewById(R.id.okBtn)
        titleText = findViewById(R.id.titleText)
        closeBtn.visibility = if (builder.closeShow) View.VISIBLE else View.GONE
        closeBtn.setOnClickListener {
            dismiss()
        }
        titleText.text = builder.title
        if (builder.title.isNullOrEmpty()){
            titleText.visibility = View.GONE
        }
        val bottomView = findViewById<View>(R.id.bottomSpace)
        val scrollView = findViewById<View>(R.id.scrollView)
        // Limit the scroll area so the whole dialog stays within 80% of the screen height
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                (scrollView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    val maxHeight = (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()
                    val topHeight = if (titleText.visibility == View.VISIBLE) {
                        titleText.height + titleText.top + 16.getDp2px()
                    } else scrollView.top
                    it.matchConstraintMaxHeight = maxHeight - topHeight  - (scrollView.parent as View).height +  bottomView.bottom
                    scrollView.layoutParams = it
                }
                // Removing the listener keeps the constraint from being recomputed, because the
                // layoutParams change above triggers another layout pass.
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        builder.gravity?.let {
            agreemnetText.gravity = it
        }
        // Needed so taps on ClickableSpan links inside contentSpan are delivered.
        agreemnetText.movementMethod = LinkMovementMethod()
        // contentSpan takes priority over plain content when both are set.
        agreemnetText.text = if (builder.contentSpan != null) builder.contentSpan else builder.content
        if (builder.btnText.isNullOrEmpty()){
            cancleBtn.visibility = View.GONE
        }else {
            cancleBtn.visibility = View.VISIBLE
            cancleBtn.text = builder.btnText
            cancleBtn.setOnClickListener {
                // The callback runs before dismiss, while the dialog is still showing.
                builder.btnAction?.invoke()
                dismiss()
            }
        }

        if (builder.okText.isNullOrEmpty()){
            okBtn.visibility = View.GONE
        }else {
            okBtn.visibility = View.VISIBLE
            okBtn.text = builder.okText
            // Without a colour, the button keeps the background defined in its layout.
            builder.okBackgroudColor ?. let {
                okBtn.setShapeSolidColor(it).setUseShape()
            }

            okBtn.setOnClickListener {
                builder.okAction?.invoke()
                dismiss()
            }
        }
    }
    /**
     * 90% of the screen width; for example, 1080 px gives 972 px.
     */
    override fun getPopupWidth() = (XPopupUtils.getScreenWidth(context) * 0.9f).toInt()

    /**
     * Uses the same 80% screen-height cap as the scroll-area calculation in onCreate.
     */
    override fun getMaxHeight() = (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()
    override fun getPopupHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

}
