/*
 * After the base class handles each scroll change, calls every registered listener in the order
 * added with the view, the new left and top, and the old left and top.
 */
package com.aldania.app.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView that reports every scroll change to its listeners.
 */
class NestedObservableScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private val listeners = mutableListOf<(NestedObservableScrollView, Int, Int, Int, Int) -> Unit>()

    fun addOnScrollChangedListener(listener: (NestedObservableScrollView, Int, Int, Int, Int) -> Unit) {
        listeners.add(listener)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listeners.forEach { it(this, l, t, oldl, oldt) }
    }
}
