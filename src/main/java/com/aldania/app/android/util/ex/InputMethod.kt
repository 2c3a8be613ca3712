/*
 * Asks the input method manager, with no flags, to hide the soft keyboard for this EditText's
 * window.
 */
package com.aldania.app.android.util.ex

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.hideInputMethod() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
