package com.aldania.app.android.view.layout

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.aldania.app.android.util.dp as utilDp

/** Values for building layouts in code, in the forms callers use. */
val match_parent = ViewGroup.LayoutParams.MATCH_PARENT
val wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT

val Int.dp: Int get() = utilDp

@JvmName("dpOf") fun getDp(value: Int) = value.dp
@JvmName("dpOfEx") fun Int.getDp() = dp
@JvmName("wrapContent") fun getWrap_content() = wrap_content
fun getGravity_center() = Gravity.CENTER
fun getGravity_center_vertical() = Gravity.CENTER_VERTICAL

private val layoutIds = HashMap<String, Int>()

/** A view id for the name, the same one for every call. */
fun String.toLayoutId() = layoutIds.getOrPut(this) { View.generateViewId() }
