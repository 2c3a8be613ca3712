/*
 * Makes taps on a RecyclerView click a parent view kept in the list's tag, using a gesture
 * detector fed from an item touch listener.
 */
package com.aldania.app.android.util

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

object RecyclerviewClickTouchListener {
    /** A tap anywhere on the (nested) list clicks [parent], the view now held in the list's tag. */
    fun setOnParentClickListener(recyclerView: RecyclerView, parent: View) {
        // A null tag marks a list without the listener, so later calls only swap the tag and add
        // no second listener.
        if (recyclerView.tag == null) {
            val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent) = (recyclerView.tag as View).performClick()
            })
            recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = false.also { detector.onTouchEvent(e) }
            })
        }
        recyclerView.tag = parent
    }
}
