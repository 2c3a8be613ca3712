/*
 * An OptionPicker that sets its initially selected index and shows itself in one call.
 */
package com.aldania.app.android.dialog

import android.app.Activity
import com.github.gzuliyujiang.wheelpicker.OptionPicker

class CustomerWheelDialog(context: Activity) : OptionPicker(context) {

  fun showDefaultPosition(position: Int) {
    setDefaultPosition(position)
    show()
  }

}
