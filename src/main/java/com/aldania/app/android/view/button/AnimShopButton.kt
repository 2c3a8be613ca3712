/*
 * A quantity stepper of three equal-width cells: a minus cell, the count and a plus cell. Taps on
 * plus or minus go through change, which drops targets outside 0..maxCount, lets the listener
 * veto, stores the value through setCount and then reports whether it rose or fell. update keeps
 * the shown text and visibility in step with mCount after every store.
 */
package com.aldania.app.android.view.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Cart stepper: "−  count  +". At 0 only "+" shows. A tap asks the listener's checkCount first, then changes
 * the count (within 0..maxCount) and reports it.
 */
class AnimShopButton(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var mCount = 0
    private var maxCount = Int.MAX_VALUE
    private var listener: IOnAddDelListener? = null

    private val delBtn = cell("−")
    private val countTxt = cell("0")
    private val addBtn = cell("+")

    val count: Int get() = mCount

    init {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        listOf(delBtn, countTxt, addBtn).forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
        addBtn.setOnClickListener { change(mCount + 1) }
        delBtn.setOnClickListener { change(mCount - 1) }
        countTxt.setTextColor(Color.parseColor("#333333"))
        update()
    }

    private fun cell(label: String) = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        textSize = 16f
        setTextColor(Color.parseColor("#45B64C"))
    }

    private fun change(newCount: Int) {
        // Range is checked before the listener is asked, so checkCount never sees -1 or maxCount +
        // 1.
        if (newCount < 0 || newCount > maxCount) return
        val old = mCount
        if (listener?.checkCount(old, newCount) == false) return
        setCount(newCount)
        // Callbacks run after setCount, so count already returns the new value inside them.
        if (newCount > old) listener?.onAddSuccess(newCount) else listener?.onDelSuccess(newCount)
    }

    /**
     * Stores any value as given, with no range check and no listener calls.
     */
    fun setCount(count: Int) {
        mCount = count
        update()
    }

    fun setMaxCount(maxCount: Int): View {
        this.maxCount = maxCount
        return this
    }

    fun setOnAddDelListener(listener: IOnAddDelListener?) {
        this.listener = listener
    }

    private fun update() {
        countTxt.text = mCount.toString()
        // INVISIBLE keeps the cells' space, so the plus cell stays put when the count drops to 0.
        val visibility = if (mCount > 0) View.VISIBLE else View.INVISIBLE
        delBtn.visibility = visibility
        countTxt.visibility = visibility
    }
}
