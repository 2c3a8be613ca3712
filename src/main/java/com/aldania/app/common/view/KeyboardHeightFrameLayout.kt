package com.aldania.app.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Container of the chat's extension panel (image, camera).
 */
class KeyboardHeightFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
