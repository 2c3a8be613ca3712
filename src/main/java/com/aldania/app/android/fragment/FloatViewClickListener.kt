/*
 * Click handler that opens CouponCenterActivity through ActivityMessenger, using the context of
 * the given HomeFragment.
 */
package com.aldania.app.android.fragment

import android.view.View
import com.aldania.app.android.activity.my.CouponCenterActivity
import com.aldania.app.android.util.messenger.ActivityMessenger

class FloatViewClickListener(
    private val fragment: HomeFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // requireContext throws if the fragment is no longer attached when the click arrives.
        ActivityMessenger.startActivity(fragment.requireContext(), CouponCenterActivity::class.java)
    }
}
