/*
 * Stores a normal and a selected text size, both 16 by default. On each selection change the base
 * class blends the colours first, then the typeface and size are switched.
 */
package com.aldania.app.android.view

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Tab title whose colour blends while scrolling; the selected title is bold and may use its own text size.
 */
class ColorTransitionAndBoldPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
    private var normalTextSize = 16f
    private var selectedTextSize = 16f

    fun setNormalTextSize(size: Float) {
        normalTextSize = size
        // The size is applied at once as well as stored, so an unselected title shows it right
        // away. The selected size takes effect only at the next onSelected.
        textSize = size
    }

    fun setSelectedTextSize(size: Float) {
        selectedTextSize = size
    }

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        typeface = Typeface.DEFAULT_BOLD
        textSize = selectedTextSize
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        typeface = Typeface.DEFAULT
        textSize = normalTextSize
    }
}
