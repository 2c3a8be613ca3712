package com.aldania.app.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.LinearLayout

/**
 * LinearLayout that knows from the window insets whether the soft keyboard is open and tells its listeners
 * when it opens.
 */
open class KeyboardAwareLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnKeyboardShownListener {
        fun onKeyboardShown()
    }

    private val shownListeners = mutableListOf<OnKeyboardShownListener>()

    var isKeyboardOpen = false
        private set

    fun addOnKeyboardShownListener(listener: OnKeyboardShownListener) {
        shownListeners.add(listener)
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val open = insets.isVisible(WindowInsets.Type.ime())
        if (open && !isKeyboardOpen) shownListeners.forEach { it.onKeyboardShown() }
        isKeyboardOpen = open
        return super.onApplyWindowInsets(insets)
    }
}
