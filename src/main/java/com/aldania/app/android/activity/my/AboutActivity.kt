/*
 * Shows the about screen. initView sets the title and fills the version label from the installed
 * package's versionName. Tapping the copy button passes the customer_phone string resource to
 * Common.copy.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.onClick

class AboutActivity : BaseActivity() {
    private val layoutId: Int = R.layout.activity_about_us

    private val versionNameTxt by lazy { findViewById<TextView>(R.id.versionNameTxt) }
    private val copyPhoneBtn by lazy { findViewById<View>(R.id.copyPhoneBtn) }

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("关于我们")

        // The version name is read from the package manager for this app's own package and
        // prefixed with "V", so a versionName of 2.1.0 shows as V2.1.0.
        versionNameTxt.text = String.format("V%s", packageManager.getPackageInfo(packageName, 0).versionName)
        copyPhoneBtn.onClick {
            Common.copy(getString(R.string.customer_phone))
        }
    }
}
