/*
 * A base class that ties side work to the fragment's life: EventBus registration on request in
 * onCreate, and in onDestroy unregistering, cancelling OkGo requests tagged with this fragment and
 * disposing added Rx subscriptions. It also wraps a view in a status layout that switches between
 * loading, content, empty and error views, and a tap on the empty, error or custom view retries
 * through fetchPageInfo. The other status calls do nothing until showLoadingView has built the
 * manager.
 */
package com.aldania.app.android.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.aldania.app.android.view.status.OnStatusChildClickListener
import com.aldania.app.android.view.status.StatusLayoutManager
import com.lzy.okgo.OkGo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {
    /**
     * Not assigned here; BaseLazyLoadFragment stores its created view in it.
     */
    var rootView: View? = null

    /**
     * Null while the fragment is not attached, as Fragment.getContext() returns.
     */
    val mContext: Context? get() = context

    /**
     * After onDestroy disposes it, any disposable added later is disposed at once instead of kept.
     */
    private val compositeDisposable = CompositeDisposable()

    private var statusLayoutManager: StatusLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check avoids a double registration; a subclass returning true needs at
        // least one @Subscribe method or EventBus throws.
        if (isHaveEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters whenever registered, even if isHaveEventBus now returns false.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Only requests tagged with this fragment are cancelled.
        OkGo.getInstance().cancelTag(this)
        compositeDisposable.dispose()
    }

    /**
     * Override to return true to receive events.
     */
    open fun isHaveEventBus(): Boolean = false

    /**
     * Loads the page; also the retry action for the status views.
     */
    open fun fetchPageInfo() {}

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /** Built on the first call; empty, error and custom clicks retry through fetchPageInfo. */
    open fun showLoadingView(wrapperView: View, emptyText: String = "暂无数据", emptyImageResId: Int = 0) {
        // The wrapper, text and image from the first call stay fixed; later calls with other
        // arguments only show loading again.
        if (statusLayoutManager == null) {
            statusLayoutManager = StatusLayoutManager.Builder(wrapperView)
                .setDefaultEmptyText(emptyText)
                .apply { if (emptyImageResId != 0) setDefaultEmptyImg(emptyImageResId) }
                .setDefaultEmptyClickViewVisible(false)
                .setDefaultErrorClickViewVisible(false)
                .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                    override fun onEmptyChildClick(view: View) = fetchPageInfo()
                    override fun onErrorChildClick(view: View) = fetchPageInfo()
                    override fun onCustomerChildClick(view: View) = fetchPageInfo()
                })
                .build()
        }
        statusLayoutManager?.showLoadingLayout()
    }

    fun hideLoadingView() {
        statusLayoutManager?.showSuccessLayout()
    }

    fun showEmptyView() {
        statusLayoutManager?.showEmptyLayout()
    }

    fun showErrorView(errorText: String? = "网络错误") {
        statusLayoutManager?.showErrorLayout(errorText)
    }
}
