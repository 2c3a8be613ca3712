/*
 * Click handler that opens FeedBackActivity from the product detail screen, unless the activity's
 * toLogin() returns true, in which case the click does nothing more.
 */
package com.aldania.app.android.activity.product

import android.view.View
import com.aldania.app.android.activity.my.FeedBackActivity
import com.aldania.app.android.manager.toLogin
import com.aldania.app.android.util.messenger.ActivityMessenger

class FeedbackFloatClickListener(private val activity: ProductDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (activity.toLogin()) return
        ActivityMessenger.startActivity(activity, FeedBackActivity::class)
    }
}
