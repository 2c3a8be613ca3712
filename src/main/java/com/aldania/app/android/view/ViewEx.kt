/*
 * Holds extensions for clicks, visibility, text watching and BaseQuickAdapter binding, plus forms
 * that forward to Common and CommonKt. @JvmName gives same-named functions distinct JVM names so
 * that they can share this file's class.
 */
package com.aldania.app.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.util.SimpleTextWatcher
import com.aldania.app.android.util.Common.parseTwo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.math.BigDecimal

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.show(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun TextView.textChange(action: (String) -> Unit) = addTextChangedListener(object : SimpleTextWatcher() {
    // Runs on every change with the whole new text; a null text arrives as "null".
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s.toString())
})

/** Binds the adapter; with an empty layout, shows it (with the text and icon given) while the list is empty. */
fun RecyclerView.bindAdapter(adapter: BaseQuickAdapter<*, *>, emptyLayoutId: Int = 0, emptyText: Int = 0, emptyIcon: Int = 0) {
    adapter.bindToRecyclerView(this)
    // Without a layout id, only the adapter is bound and no empty view is set.
    if (emptyLayoutId == 0) return
    // Only direct children are filled: each TextView gets emptyText and each ImageView gets
    // emptyIcon when these are nonzero.
    val empty = LayoutInflater.from(context).inflate(emptyLayoutId, this, false)
    (empty as? ViewGroup)?.let { group ->
        for (i in 0 until group.childCount) when (val child = group.getChildAt(i)) {
            is TextView -> if (emptyText != 0) child.setText(emptyText)
            is ImageView -> if (emptyIcon != 0) child.setImageResource(emptyIcon)
        }
    }
    adapter.setEmptyView(empty)
}

/**
 * Null when there is no adapter or it is not a BaseQuickAdapter; the item type is not checked.
 */
@Suppress("UNCHECKED_CAST")
val RecyclerView.quickAdapter get() = adapter as? BaseQuickAdapter<Any?, BaseViewHolder>

@JvmName("quickAdapterOf")
fun RecyclerView.getQuickAdapter() = quickAdapter

/**
 * The cast to T is unchecked, so a wrong type fails only where the result is used.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("quickAdapterAs")
fun <T> RecyclerView.getQuickAdapter() = adapter as T?

fun formatTwo(value: Int) = value.parseTwo()

@JvmName("formatTwoEx")
fun Int.formatTwo() = parseTwo()

// Top-level forms of CommonKt members that callers import from this package.
fun isPhoneValid(phone: String?) = CommonKt.isPhoneValid(phone)

@JvmName("isPhoneValidEx")
fun String?.isPhoneValid() = CommonKt.isPhoneValid(this)

fun isSmsCodeValid(code: String?) = CommonKt.isSmsCodeValid(code)

@JvmName("isSmsCodeValidEx")
fun String?.isSmsCodeValid() = CommonKt.isSmsCodeValid(this)

fun scaleFormat(value: BigDecimal, scale: Int, isForceZero: Boolean = false) = CommonKt.run { value.scaleFormat(scale, isForceZero) }

@JvmName("scaleFormatEx")
fun BigDecimal.scaleFormat(scale: Int, isForceZero: Boolean = false) = scaleFormat(this, scale, isForceZero)

fun String?.parseBigDecimal() = CommonKt.run { this@parseBigDecimal.parseBigDecimal() }
