/*
 * Opens the shopping cart screen, which hosts ShopCartFragment in the content layout. start
 * returns without launching when UserManager.toLogin returns true, so the screen only opens when
 * that check passes.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.fragment.ShopCartFragment
import com.aldania.app.android.manager.UserManager

class ShopCartActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            if (UserManager.toLogin(context)) return
            val intent = Intent(context, ShopCartActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_category

    override fun initView(savedInstanceState: Bundle?) {
        val args = Bundle()
        // The fragment receives is_home_key as false for this standalone screen.
        args.putBoolean("is_home_key", false)
        addFragment(supportFragmentManager, ShopCartFragment::class.java, R.id.contentLayout, args)
    }
}
