// Stand-in for FloatingX's FxGravity: where the floating view sits in its container.
package com.petterp.floatingx.assist

import android.view.Gravity

enum class FxGravity(val value: Int) {
    RIGHT_OR_CENTER(Gravity.END or Gravity.CENTER_VERTICAL)
}
