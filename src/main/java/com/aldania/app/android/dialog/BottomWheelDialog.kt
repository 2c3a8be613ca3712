/*
 * A fluent builder collects a title, a default position, the item list and a pick callback, then
 * build() turns them into a CustomerWheelDialog. Setters can be called in any order before
 * build().
 */
package com.aldania.app.android.dialog

import android.app.Activity
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.util.getPx2dp

class BottomWheelDialog<T>(val context: Activity) {
    var list: List<T>? = null
    var onItemClick: ((Int, T) -> Unit)? = null
    var titleText:String? = null
    /**
     * The default is 0, so the first item is preselected unless choosePosition is called.
     */
    var position:Int = 0

    fun title(title:String):BottomWheelDialog<T>{
        titleText = title
        return this
    }

    fun choosePosition(position:Int):BottomWheelDialog<T>{
        this.position = position
        return this
    }

    fun contentList(list: List<T>?): BottomWheelDialog<T> {
        this.list = list
        return this
    }

    fun onItemClick(onItemClick: (Int, T) -> Unit): BottomWheelDialog<T> {
        this.onItemClick = onItemClick
        return this
    }

    fun build(): CustomerWheelDialog {
        val customerWheelDialog = CustomerWheelDialog(context)
        customerWheelDialog.setTitle(titleText)
        // The screen width in pixels is converted by getPx2dp before it is given as bodyWidth.
        customerWheelDialog.bodyWidth = getPx2dp(XPopupUtils.getScreenWidth(context))
        customerWheelDialog.setData(list)
        customerWheelDialog.setDefaultPosition(position)
        // The picked item is cast to T without a check. If no onItemClick was set, picking does
        // nothing.
        customerWheelDialog.setOnOptionPickedListener { position, item -> onItemClick?.invoke(position, item as T) }
        return customerWheelDialog
    }
}
