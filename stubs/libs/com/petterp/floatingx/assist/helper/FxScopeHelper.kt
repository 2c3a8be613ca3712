// Stand-in for FloatingX 2.x FxScopeHelper: a floating view (inflated from a layout) placed in a container at a
// gravity with an edge offset, forwarding clicks to the listener.
package com.petterp.floatingx.assist.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.listener.control.IFxScopeControl

class FxScopeHelper private constructor(private val builder: Builder) {

    fun toControl(container: ViewGroup): IFxScopeControl = object : IFxScopeControl {
        private var view: View? = null

        override fun show() {
            val shown = view ?: LayoutInflater.from(container.context).inflate(builder.layoutId, container, false).also {
                // The view is pinned at the gravity with fixed margins and cannot be dragged in
                // this stub, unlike FloatingX, whose floating view can be dragged by default.
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity.value)
                lp.setMargins(builder.edgeOffset, builder.edgeOffset, builder.edgeOffset, builder.edgeOffset)
                it.setOnClickListener(builder.clickListener)
                container.addView(it, lp)
                view = it
            }
            shown.visibility = View.VISIBLE
        }
    }

    class Builder {
        internal var layoutId = 0
        internal var gravity = FxGravity.RIGHT_OR_CENTER
        internal var edgeOffset = 0
        internal var clickListener: View.OnClickListener? = null

        fun setLayout(layoutId: Int) = apply { this.layoutId = layoutId }

        fun setGravity(gravity: FxGravity) = apply { this.gravity = gravity }

        fun setEdgeOffset(edgeOffset: Int) = apply { this.edgeOffset = edgeOffset }

        fun setOnClickListener(clickListener: View.OnClickListener) = apply { this.clickListener = clickListener }

        fun build() = FxScopeHelper(this)
    }
}
