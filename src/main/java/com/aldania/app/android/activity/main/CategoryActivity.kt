/*
 * Hosts CategoryFragment for one category outside the home screen. start puts the category id and
 * business type into the intent. setupArguments reads them back, and initView passes them to the
 * fragment under its own keys, with the home flag set to false.
 */
package com.aldania.app.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.fragment.CategoryFragment

class CategoryActivity : BaseActivity() {
    companion object {
        /**
         * id may be null and is passed along as is; businessType defaults to the retail type when
         * omitted.
         */
        fun start(context: Context, id: String?, businessType: String = Constants.BusinessType.RETAIL) {
            val intent = Intent(context, CategoryActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("businessType", businessType)
            context.startActivity(intent)
        }
    }

    private var categoryId: String? = null
    private var businessType: String = Constants.BusinessType.RETAIL

    override fun getLayoutId() = R.layout.activity_category

    override fun getPageType(): Int = 3

    override fun setupArguments(bundle: Bundle?) {
        categoryId = bundle?.getString("id")
        // A missing or null value yields the retail default, so businessType never becomes null.
        bundle?.getString("businessType", Constants.BusinessType.RETAIL)?.let { businessType = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The intent's id and businessType are renamed to the fragment's choose_category_id and
        // choose_business_type keys here.
        addFragment(
            supportFragmentManager,
            CategoryFragment::class.java,
            R.id.contentLayout,
            Bundle().apply {
                putBoolean("is_home_key", false)
                putString("choose_category_id", categoryId)
                putString("choose_business_type", businessType)
            })
    }
}
