/*
 * Shared base for the app's screens. onCreate restores arguments from the saved state or else the
 * launching intent, sets the layout chosen by the subclass, registers with EventBus when asked,
 * wires the back button, calls initView, styles the status bar and reports a page view over HTTP.
 * Intent extras are copied into the saved state so that setupArguments sees the same keys after
 * recreation. The loading dialog, status layout manager, weakly held tagged objects and Rx
 * subscriptions are kept per activity and released in onStop and onDestroy, together with OkGo
 * requests tagged with this activity.
 */
package com.aldania.app.android.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.dialog.LoadingDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.view.status.OnStatusChildClickListener
import com.aldania.app.android.view.status.StatusLayoutManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(){

    /**
     * Values are held through WeakReference, so an entry can read back as null once nothing else
     * holds the object; the map is created on first use.
     */
    private val tagInstances by lazy { hashMapOf<String, WeakReference<Any>>() }

    /**
     * Created by the first showLoadingDialog and then reused, so the message given to later calls
     * is not applied.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Created by the first addDisposable and disposed in onDestroy.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Built only by the first showLoadingView; until then hideLoadingView, showEmptyView and
     * showErrorView do nothing.
     */
    private var statusLayoutManager: StatusLayoutManager? = null

    /**
     * Applied in attachBaseContext, so text size does not follow the system font size setting.
     */
    private val fontScale: Float = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //切换到竖屏模式下
        // A saved state wins over the intent, since onSaveIntent copied the extras into it; on
        // first launch the extras are passed, which may be null.
        if (savedInstanceState != null) {
            setupArguments(savedInstanceState)
        } else {
            if (intent != null) {
                setupArguments(intent.extras)
            }
        }
        // The content must be set before the back button lookup, initView and status bar styling
        // below, which all search it for views.
        loadContentView()
        //事件总线
        if (isHaveEventBus()) {
            // The check avoids a second register, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
        //左侧返回按钮
        findViewById<View>(R.id.iv_bar_back)?.setOnClickListener {
            onBackBtnClick()
        }
        initView(savedInstanceState)
        //初始化状态栏显示颜色
        onStatusBarColor()
        //记录进入activity
        recordPage()
    }


    //全屏状态下是标题状态栏会占用空间
    protected open fun isFullscreenStatus(): Boolean = true

    //是否白色状态下
    protected open fun isStatusWhiteModel(): Boolean = false

    protected open fun onStatusBarColor() {
        if (isFullscreenStatus()) {
            //可设置偏移
            findViewById<View>(R.id.toolbar)?.let {
                UIStatusBarHelper.setStatusBarPaddingAndHeight(it)
            }
            UIStatusBarHelper.translucent(this)
        } else {
            UIStatusBarHelper.setStatusbarBackground(this, ContextCompat.getColor(this, R.color.white))
        }
        if (isStatusWhiteModel()) {
            UIStatusBarHelper.setStatusBarDarkMode(this) //修改状态栏为灰色
        } else {
            UIStatusBarHelper.setStatusBarLightMode(this) //修改状态栏为白色
        }
    }

    /**
     * 设置标题
     */
    protected fun setActivityTitle(titleRes: Int) {
        setActivityTitle(getString(titleRes))
    }

    protected fun setActivityTitle(titleStr: String) {
        findViewById<TextView>(R.id.tv_bar_title)?.run {
            text = titleStr
        }
    }

    /**
     * 保存Intent参数，在setupArguments中进行恢复数据
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveIntent(outState)
    }

    /**
     * 存储数据
     */
    protected open fun onSaveIntent(savedInstanceState: Bundle) {
        // Each extra is saved with the matching typed setter; an Int of 3 goes through putInt(key,
        // 3). The boxed types come before Parcelable and Serializable because String and the boxed
        // primitives are Serializable too, and any value matching no branch is stored as its
        // toString text, so it is read back as a String.
        if (intent != null) {
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    // Keys holding null are skipped, so they are absent after restore.
                    val obj = bundle[key] ?: continue
                    when (obj) {
                        is String -> savedInstanceState.putString(key, obj)
                        is Int -> savedInstanceState.putInt(key, obj)
                        is Boolean -> savedInstanceState.putBoolean(key, obj)
                        is Float -> savedInstanceState.putFloat(key, obj)
                        is Long -> savedInstanceState.putLong(key, obj)
                        is Parcelable -> savedInstanceState.putParcelable(key, obj)
                        is Serializable -> savedInstanceState.putSerializable(key, obj)
                        else -> savedInstanceState.putString(key,obj.toString())
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // On recreation onCreate has already passed this same bundle to setupArguments, so
        // overrides run twice and must give the same result when repeated.
        setupArguments(savedInstanceState)
    }

    /**
     * 重新获取Intent传递的参数，在这里进行恢复数据
     */
    protected open fun setupArguments(args: Bundle?) {

    }

    override fun onStop() {
        // The dialog is only dismissed here and kept for reuse by the next showLoadingDialog.
        hideLoadingDialog()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        //事件总线
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        //取消以当前页面为tag的请求
        OkGo.getInstance().cancelTag(this)
        destroyDisposable()
    }

    override fun attachBaseContext(base: Context) {
        // The base context's configuration object is changed in place before a new context is
        // built from it, so every resource lookup of this activity uses the fixed scale.
        val configuration = base.resources.configuration
        configuration.fontScale = this.fontScale
        super.attachBaseContext(base.createConfigurationContext(configuration))
    }

    protected open fun addFragment(manager: FragmentManager, aClass: Class<out Fragment>, containerId: Int, args: Bundle? = null) : Fragment?{
        // The class name is the tag, so this method adds at most one instance of each fragment
        // class to a manager.
        val tag: String = aClass.name
        var newInstance: Fragment? = manager.findFragmentByTag(tag)
        val transaction: FragmentTransaction = manager.beginTransaction()
        // An absent fragment is created and added, an added one is shown if hidden, and one known
        // to the manager but not added is added again.
        if (newInstance == null) {
            try {
                // Reflection needs a public no-argument constructor; if it fails the error is
                // printed, nothing is committed and null is returned.
                newInstance = aClass.newInstance()
                transaction.add(containerId, newInstance, tag)
            }catch (e : Exception) {
                e.printStackTrace()
            }
        } else if(newInstance.isAdded) {
            if(newInstance.isHidden) {
                transaction.show(newInstance)
            }
        } else {
            transaction.add(containerId, newInstance, tag)
        }
        // Arguments are replaced even when args is null, and the other fragments are hidden in the
        // same transaction; commitAllowingStateLoss lets this run after the state is saved, though
        // the change can then be lost on restore.
        if(newInstance != null) {
            newInstance.arguments = args
            hideBeforeFragment(manager, transaction ,newInstance)
            transaction.commitAllowingStateLoss()
        }
        return newInstance
    }

    protected fun hideBeforeFragment(manager: FragmentManager, transaction: FragmentTransaction, currentFragment: Fragment) {
        // Every fragment the manager holds is checked, not only those in containerId, so fragments
        // in other containers are hidden too.
        val fragments: List<Fragment> = manager.getFragments()
        for (fragment in fragments) {
            if (fragment != currentFragment && !fragment.isHidden()) {
                transaction.hide(fragment)
            }
        }
    }

    protected open fun loadContentView() {
        // A positive layout id wins; with 0 or less getContentView is tried, and if that also
        // returns null no content is set.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        } else {
            val contentView: View? = getContentView()
            if (contentView != null) {
                setContentView(contentView)
            }
        }
    }

    protected open fun getContentView(): View? {
        return null
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(savedInstanceState: Bundle?)

    @Suppress("UNCHECKED_CAST")
    fun <T> getTagInstances(index: String): T ?{
        // Returns null when the key is missing or the object was collected; the cast is unchecked,
        // so a wrong T fails only where the caller uses the value.
        return tagInstances[index]?.get() as T ?
    }

    fun saveTagInstances(index: String, value: Any) {
        tagInstances[index] = WeakReference(value)
    }

    open fun showLoadingView(wrapperView: View, emptyText: String = "暂无数据") {
        // The wrapper view and empty text of the first call are kept; later calls with another
        // view reuse the first manager.
        if (statusLayoutManager == null) {
            statusLayoutManager = newStatusLayoutManager(wrapperView, emptyText)
        }
        statusLayoutManager?.showLoadingLayout()
    }

    fun hideLoadingView() {
        statusLayoutManager?.showSuccessLayout()
    }

    open fun showEmptyView(emptyText:String = "暂无数据"){
        statusLayoutManager?.showEmptyLayout(emptyText)
    }
    fun showErrorView(errorText:String? = "网络错误"){
        statusLayoutManager?.showErrorLayout(errorText)
    }

    open fun fetchPageInfo(){

    }

    protected open fun isHaveEventBus(): Boolean = false

    /**
     * All three child clicks call fetchPageInfo, which does nothing unless a subclass overrides
     * it.
     */
    protected fun newStatusLayoutManager(wrapperView: View, emptyText: String = "暂无数据") : StatusLayoutManager {
        return StatusLayoutManager.Builder(wrapperView)
                .setDefaultEmptyText(emptyText)
                .setDefaultEmptyClickViewVisible(false)
                .setDefaultErrorClickViewVisible(false)
                .setOnStatusChildClickListener(object: OnStatusChildClickListener {
                    override fun onEmptyChildClick(view: View) {
                        fetchPageInfo()
                    }
                    override fun onErrorChildClick(view: View) {
                        fetchPageInfo()
                    }
                    override fun onCustomerChildClick(view: View) {
                        fetchPageInfo()
                    }
                })
                .build()
    }

    /**
     * 左侧点击事件
     */
    protected open fun onBackBtnClick(){
        finish()
    }


    /**
     * 1为Activity
     */
    protected open fun getPageType() : Int {
       // Sent as the type parameter by recordPage.
       return 1
    }

    private fun recordPage() {
        // Sent once per onCreate and tagged with this activity, so onDestroy cancels it if still
        // pending; the success callback ignores the response.
        OkGo.get<LzyResponse<Any>>("http://203.0.113.10:8585/app/pageView/add")
                .params("type", getPageType())
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false){
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        //do nothing
                    }
                })
    }

    /**
     * 显示加载对话框
     */
    fun showLoadingDialog(message: String = "加载中..") {
        // Any exception from creating or showing the dialog is printed and swallowed.
        try {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this,message)
            }
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐藏加载对话框
     */
    fun hideLoadingDialog() {
        try {
            progressDialog?.let {
                if(it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 容器添加网络请求任务
     */
    fun addDisposable(disposable: Disposable) {
        // The container is not reset after onDestroy disposes it, and a disposed
        // CompositeDisposable disposes anything added to it right away.
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    /**
     * 销毁网络请求任务
     */
    private fun destroyDisposable() {
        compositeDisposable?.let {
            if(!it.isDisposed) {
                it.dispose() //终止网络请求
            }
        }
    }
}
