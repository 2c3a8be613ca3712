/*
 * Serves one page per fragment in fragments. When tabTitles is given, its entry at the same index
 * is the page title, otherwise the titles are null.
 */
package com.aldania.app.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    var fragments: List<Fragment>,
    var tabTitles: List<String>? = null
) : FragmentPagerAdapter(fm) {
    override fun getPageTitle(position: Int) = tabTitles?.get(position)

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
