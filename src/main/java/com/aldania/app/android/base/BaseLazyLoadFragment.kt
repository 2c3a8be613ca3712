/*
 * Tracks real visibility, meaning resumed, visible to the user by hint and not hidden, and
 * rechecks it on resume, pause, hint changes and hide changes. Only a change acts: becoming
 * visible calls onFragmentResume, becoming invisible calls onFragmentPause, and the first
 * visibility also inflates a deferred layout and calls fetchPageInfo. setupArguments runs in
 * onCreate, before any view exists.
 */
package com.aldania.app.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * Loads its page (fetchPageInfo) the first time it is resumed while visible to the user; with
 * inflateLazy the layout is inflated then too, into an empty frame.
 */
abstract class BaseLazyLoadFragment : BaseFragment() {
    /**
     * Read in onCreateView and on first visibility, so set it before the view is created.
     */
    var inflateLazy = false
    /**
     * This property and setInflateLazy are other ways to read and write inflateLazy; the JvmName
     * annotations give their accessors JVM names that do not clash with inflateLazy's own getter
     * and setter.
     */
    var isInflateLazy: Boolean
        @JvmName("inflateLazyIs") get() = inflateLazy
        @JvmName("inflateLazyIsSet") set(value) { inflateLazy = value }

    /**
     * True until the first visible moment has been handled; hasFirstVisible() returns its
     * negation.
     */
    private var firstResume = true
    /**
     * The last computed visibility, so repeated callbacks without a change do nothing.
     */
    private var visible = false

    @JvmName("inflateLazyOf")
    fun setInflateLazy(lazy: Boolean) {
        inflateLazy = lazy
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initView(view: View) {}

    open fun setupArguments(args: Bundle?) {}

    open fun onFragmentResume(firstResume: Boolean) {}

    open fun onFragmentPause() {}

    fun hasFirstVisible() = !firstResume

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupArguments(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = if (inflateLazy) FrameLayout(inflater.context)
        else inflater.inflate(getLayoutId(), container, false).also { rootView = it; initView(it) }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        checkVisible(true)
    }

    override fun onPause() {
        super.onPause()
        checkVisible(false)
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Passes isResumed, so a hint set before resume only records the hint and the onResume
        // check acts on it.
        checkVisible(isResumed)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Same rule as for the hint: a change while not resumed only records the state.
        checkVisible(isResumed)
    }

    @Suppress("DEPRECATION")
    private fun checkVisible(resumed: Boolean) {
        // A fragment resumed in a pager with its hint false gives false here, so neither callback
        // runs.
        val nowVisible = resumed && userVisibleHint && !isHidden
        if (nowVisible == visible) return
        visible = nowVisible
        // A pause is reported only when the fragment was visible before.
        if (!nowVisible) return onFragmentPause()
        if (firstResume) {
            (rootView as? FrameLayout)?.takeIf { inflateLazy }?.let { frame ->
                initView(layoutInflater.inflate(getLayoutId(), frame, false).also { frame.addView(it) })
            }
            // Runs once per instance, after the view is ready.
            fetchPageInfo()
        }
        // Gets true on the first visibility and false afterwards, since firstResume changes only
        // after this call.
        onFragmentResume(firstResume)
        firstResume = false
    }
}
