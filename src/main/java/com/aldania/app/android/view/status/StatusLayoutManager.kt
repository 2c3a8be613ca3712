/*
 * Builds a status panel (spinner, image, text, button) once, on the first show call, and inserts
 * it into the target's parent right after the target. From then on it only toggles visibility
 * between the panel and the target. The target is the content view, or the highest wrapper reached
 * by walking up through refresh layouts and scroll views. Texts, the empty image, button
 * visibility and the click listener are read from the Builder on each show.
 */
package com.aldania.app.android.view.status

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Shows a loading, empty or error view in place of a content view (which is hidden, not removed), or the
 * content again. The status view is built in code and placed beside the content with a copy of its layout
 * params; inside a refresh layout or a scroll view, that container is swapped instead.
 */
class StatusLayoutManager private constructor(content: View, private val builder: Builder) {

    class Builder(internal val contentView: View) {
        internal var emptyText = "暂无数据"
        internal var emptyImg = 0
        internal var emptyClickVisible = true
        internal var errorClickVisible = true
        internal var listener: OnStatusChildClickListener? = null

        fun setDefaultEmptyText(text: String) = apply { emptyText = text }
        fun setDefaultEmptyImg(resId: Int) = apply { emptyImg = resId }
        fun setDefaultEmptyClickViewVisible(visible: Boolean) = apply { emptyClickVisible = visible }
        fun setDefaultErrorClickViewVisible(visible: Boolean) = apply { errorClickVisible = visible }
        fun setOnStatusChildClickListener(listener: OnStatusChildClickListener) = apply { this.listener = listener }
        fun build() = StatusLayoutManager(contentView, this)
    }

    /**
     * Example: a list inside a NestedScrollView inside a RefreshLayout yields the RefreshLayout; a
     * view with no parent is its own target.
     */
    private val target: View = generateSequence(content) { it.parent as? View }.first {
        it.parent !is RefreshLayout && it.parent !is ScrollView && it.parent !is NestedScrollView
    }
    private var statusView: LinearLayout? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    private lateinit var button: Button

    fun showLoadingLayout() = show(LOADING, "加载中...")

    fun showEmptyLayout(text: String = builder.emptyText) = show(EMPTY, text)

    fun showErrorLayout(text: String? = null) = show(ERROR, text ?: "网络错误")

    fun showSuccessLayout() {
        statusView?.visibility = View.GONE
        target.visibility = View.VISIBLE
    }

    private fun show(kind: Int, text: String) {
        // If the target has no ViewGroup parent, create returns null and the call does nothing.
        val view = statusView ?: create() ?: return
        progressBar.visibility = if (kind == LOADING) View.VISIBLE else View.GONE
        imageView.visibility = if (kind == EMPTY && builder.emptyImg != 0) View.VISIBLE else View.GONE
        // The image is loaded on every show but is only visible for the empty kind.
        if (builder.emptyImg != 0) imageView.setImageResource(builder.emptyImg)
        textView.text = text
        button.visibility = if (kind == EMPTY && builder.emptyClickVisible || kind == ERROR && builder.errorClickVisible) View.VISIBLE else View.GONE
        // The listener is replaced each time with the current kind; only the empty and error
        // callbacks are reached from here.
        button.setOnClickListener { if (kind == EMPTY) builder.listener?.onEmptyChildClick(it) else builder.listener?.onErrorChildClick(it) }
        target.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    private fun create(): LinearLayout? {
        val parent = target.parent as? ViewGroup ?: return null
        val context = target.context
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Clickable, so touches on the panel are consumed rather than reaching views beneath
            // it.
            isClickable = true
        }
        progressBar = ProgressBar(context)
        imageView = ImageView(context)
        textView = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            setPadding(0, 24, 0, 24)
        }
        button = Button(context).apply { text = "重新加载" }
        // -2 is WRAP_CONTENT for both width and height.
        listOf(progressBar, imageView, textView, button).forEach { view.addView(it, LinearLayout.LayoutParams(-2, -2)) }
        val lp = target.layoutParams
        // A copy of the same concrete type keeps parent-specific attributes such as constraints,
        // weight, gravity or rules, and keeps two children from sharing one params object.
        val copy = when (lp) {
            is ConstraintLayout.LayoutParams -> ConstraintLayout.LayoutParams(lp)
            is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(lp)
            is FrameLayout.LayoutParams -> FrameLayout.LayoutParams(lp)
            is RelativeLayout.LayoutParams -> RelativeLayout.LayoutParams(lp)
            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(lp)
            else -> ViewGroup.LayoutParams(lp)
        }
        // Inserted right after the target, so within a linear parent it takes the target's slot
        // once the target is GONE.
        parent.addView(view, parent.indexOfChild(target) + 1, copy)
        statusView = view
        return view
    }

    private companion object {
        const val LOADING = 0
        const val EMPTY = 1
        const val ERROR = 2
    }
}
