package com.aldania.app.android.view.layout

import android.view.View
import android.view.ViewGroup
import com.aldania.app.android.util.dp as utilDp

/** Values for building layouts in code, in the forms callers use. */
val match_parent = ViewGroup.LayoutParams.MATCH_PARENT
val wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT

val Int.dp: Int get() = utilDp

@JvmName("dpOf") fun getDp(value: Int) = value.dp
@JvmName("dpOfEx") fun Int.getDp() = dp

private val layoutIds = HashMap<String, Int>()

/** A view id for the name, the same one for every call. */
fun String.toLayoutId() = layoutIds.getOrPut(this) { View.generateViewId() }
