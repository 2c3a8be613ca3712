/*
 * Tracks one attached input panel at a time and swaps it with the keyboard. show hides the
 * keyboard and makes the given panel the only visible one, and showSoftkey hides the panel before
 * raising the keyboard.
 */
package com.aldania.app.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Root of the chat screen: switches between the soft keyboard and an attached input panel (the extension
 * area), never showing both.
 */
class InputAwareLayout(context: Context, attrs: AttributeSet? = null) : KeyboardAwareLinearLayout(context, attrs) {
    private var current: View? = null
    private val imm get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun getCurrentInput(): View? = current

    fun show(imeTarget: EditText, input: View) {
        imm.hideSoftInputFromWindow(imeTarget.windowToken, 0)
        if (current !== input) current?.visibility = View.GONE
        input.visibility = View.VISIBLE
        current = input
    }

    fun showSoftkey(editText: EditText) {
        hideAttachedInput(true)
        editText.requestFocus()
        imm.showSoftInput(editText, 0)
    }

    fun hideAttachedInput(instant: Boolean) {
        current?.visibility = View.GONE
        current = null
    }

    fun hideCurrentInput(editText: EditText) {
        // Closes the keyboard if the inherited keyboard state says it is open and otherwise the
        // attached panel, never both in one call.
        if (isKeyboardOpen) imm.hideSoftInputFromWindow(editText.windowToken, 0) else hideAttachedInput(false)
    }
}
