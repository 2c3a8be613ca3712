/*
 * Shows a bottom sheet with a title, a close button and an HTML body in a scrollable text view.
 * title and content are read only when onCreate calls initViews, so they must be set before the
 * popup is created; changing them later does not update the views. The sheet is capped at 80% of
 * the screen height. After the first layout, the scroll area is limited to whatever height is left
 * below the divider line.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.dp
import com.aldania.app.android.view.onClick

class QuestionInfoDialog(context: Context) : BottomPopupView(context) {

    private lateinit var titleTxt: TextView
    var title: String = "常见问题"
    private lateinit var closeBtn: ImageView
    private lateinit var headerLayout: AppBarLayout
    private lateinit var line: View
    private lateinit var agreemnetText: TextView
    private lateinit var scrollView: NestedScrollView
    var content: String? = null

    private fun initViews(root: View) {
        titleTxt = root.findViewById(R.id.titleTxt)
        closeBtn = root.findViewById(R.id.close_btn)
        headerLayout = root.findViewById(R.id.headerLayout)
        line = root.findViewById(R.id.line)
        agreemnetText = root.findViewById(R.id.agreemnetText)
        scrollView = root.findViewById(R.id.scrollView)

        // The title is copied into the view only once, here.
        titleTxt.text = title

        // Cap the scroll area so the sheet stays within its max height
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // This runs after layout, when line.top and line.height hold real values. For example,
            // with maxHeight 1600 and the line ending at 200 px, the scroll area is capped at 1600
            // − (200 + 20.dp in pixels).
            override fun onGlobalLayout() {
                (scrollView.layoutParams as? ConstraintLayout.LayoutParams)?.also { layoutParam ->
                    layoutParam.matchConstraintMaxHeight = maxHeight - (line.top + line.height + 20.dp)
                    scrollView.layoutParams = layoutParam
                }
                // The listener removes itself so the cap is computed only once. Setting
                // layoutParams starts another layout pass, which would otherwise call this again.
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        closeBtn.onClick {
            dismiss()
        }

        // content may still be null at this point and is passed to Common.formatHtml unchanged.
        Common.formatHtml(agreemnetText, content)
    }

    override fun onCreate() {
        super.onCreate()
        initViews(this)
    }

    override fun getMaxHeight(): Int {
        // For example, a 2000 px tall screen gives a maximum sheet height of 1600 px.
        return (XPopupUtils.getScreenHeight(context) * 0.8F).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_question_content
    }

    override fun getPopupHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

}
