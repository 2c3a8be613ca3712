/*
 * Shows the user's address list and lets them pick one for a caller, open one for editing, or
 * enter a manage mode to change the default or delete several at once. A refresh delegate loads
 * every address into MyAddressAdapter. The isEditMode property switches the adapter's mode and the
 * two buttons' labels, and each button's action depends on that flag. Batch updates and deletes
 * wrap each request in an Observable, merge them, and register the subscription with
 * addDisposable. start opens the screen through a GhostFragment so a picked address reaches a
 * callback, and an AddressChangeEvent triggers a reload.
 */
package com.aldania.app.android.activity.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.MyAddressAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.AddressChangeEvent
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.messenger.GhostFragment
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.onClick
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyAddressActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_my_address

    private val smartRefreshLayout: SmartRefreshLayout by lazy { findViewById(R.id.smartRefreshLayout) }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    val manageBtn: SuperButton by lazy { findViewById(R.id.manageBtn) }
    val createAddressBtn: SuperButton by lazy { findViewById(R.id.createAddressBtn) }

    private lateinit var mAdapter: MyAddressAdapter

    /**
     * Feeds the refresh layout. loadPage ignores the page number and fetches the whole list in one
     * request, so load-more is switched off in initView.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (BaseActivity) -> Unit) {
                block.invoke(this@MyAddressActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (page: Int, data: List<*>?) -> Unit,
                actionError: (page: Int, msg: String) -> Unit
            ) {
                OkGo.get<LzyResponse<List<AddressDto>>>("http://203.0.113.10:8585/address/app/getAllAddress")
                    .tag(this@MyAddressActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<AddressDto>>>() {
                        override fun onCallSuccess(lzyResponse: LzyResponse<List<AddressDto>>) {
                            actionSuccess.invoke(page, lzyResponse.data)
                        }

                        override fun onCallError(errorMsg: String) {
                            super.onCallError(errorMsg)
                            actionError.invoke(page, errorMsg)
                        }
                    })
            }
        }
    }

    /**
     * True only when start was given a callback; tapping an item then returns it instead of
     * opening the editor.
     */
    private var isReturn = false

    /**
     * Every assignment pushes the mode into the adapter and relabels both buttons. mAdapter is
     * lateinit, so the flag may only be set after initView has created it; the click handlers that
     * set it satisfy this.
     */
    private var isEditMode: Boolean by Delegates.observable(false) { _, _, editMode ->
        mAdapter.changeEditMode(editMode)
        if (editMode) {
            manageBtn.text = "删除"
            createAddressBtn.text = "完成"
        } else {
            manageBtn.text = "管理"
            createAddressBtn.text = "新增地址"
        }
    }

    /**
     * A missing bundle or key means browse mode.
     */
    override fun setupArguments(args: Bundle?) {
        isReturn = args?.getBoolean("isReturn", false) ?: false
    }

    override fun isHaveEventBus(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("收货地址")

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MyAddressAdapter()
        recyclerView.adapter = mAdapter
        recyclerView.setPadding(0, 8.dp, 0, 8.dp)
        recyclerView.clipToPadding = false

        smartRefreshLayout.setEnableLoadMore(false)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)

        // In edit mode a tap toggles the item's selection and redraws that row. Otherwise it
        // returns the item as the "info" extra when a caller is waiting, or opens the editor for
        // the item's id.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position) ?: return@setOnItemClickListener
            if (isEditMode) {
                mAdapter.checkAddress(item)
                mAdapter.notifyItemChanged(position)
            } else {
                if (isReturn) {
                    val intent = Intent().apply {
                        putExtra("info", item)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    HandleReceiveAddressActivity.start(this, item.id)
                }
            }
        }
        // In edit mode this button confirms the chosen default; otherwise it opens the editor with
        // no id, for a new address.
        createAddressBtn.onClick {
            if (isEditMode) {
                handleAddress()
            } else {
                HandleReceiveAddressActivity.start(this)
            }
        }
        // The first press only enters edit mode; a press while already in edit mode deletes the
        // checked addresses.
        manageBtn.onClick {
            if (isEditMode) {
                deleteAddress()
            } else {
                isEditMode = true
            }
        }
    }

    // Uploads every address whose default flag differs from the adapter's chosen default
    private fun handleAddress() {
        val data = mAdapter.data
        val observableList = ArrayList<Observable<LzyResponse<Any>>>()
        // Example: defaultAddressId is 5, address 3 has isDefault true and address 5 has false.
        // Both flags differ, so both are flipped locally and two update requests are queued.
        data.forEach { addressDto ->
            val checkNow = addressDto.id == mAdapter.defaultAddressId
            if (addressDto.isDefault != checkNow) {
                addressDto.isDefault = checkNow
                // Observable.create is cold, so no request is sent until merge subscribes below.
                observableList.add(Observable.create {
                    OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/address/app/updateAddress")
                        .paramEx(addressDto)
                        .tag(this@MyAddressActivity)
                        .execute(object : SimpleHttpCallback<LzyResponse<Any>>() {
                            override fun onCallSuccess(lzyResponse: LzyResponse<Any>) {
                                it.onNext(lzyResponse)
                                it.onComplete()
                            }

                            override fun onCallError(errorMsg: String) {
                                super.onCallError(errorMsg)
                                // Restores the local flag for this address only, so the row
                                // matches the server again.
                                addressDto.isDefault = !checkNow
                                // RxJava's create emitter ignores the onComplete that follows
                                // onError.
                                it.onError(Throwable(errorMsg))
                                it.onComplete()
                            }
                        })
                })
            }
        }
        // Nothing changed, so edit mode closes without a request or loading dialog.
        if (observableList.isEmpty()) {
            isEditMode = false
            return
        }
        showLoadingDialog()
        // merge sends all requests together. The first error ends the merged stream and disposes
        // the rest, so onComplete is skipped and edit mode stays on after an error.
        Observable.merge(observableList).subscribe(object : Observer<LzyResponse<Any>> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(t: LzyResponse<Any>) {
            }

            override fun onError(e: Throwable) {
                Toaster.show(e.message)
                hideLoadingDialog()
            }

            override fun onComplete() {
                hideLoadingDialog()
                isEditMode = false
            }
        })

    }

    private fun deleteAddress() {
        // Addresses the user checked in edit mode; an empty or null selection stops with a prompt.
        val checkAddressList = mAdapter.checkAddress
        if (checkAddressList.isNullOrEmpty()) {
            Toaster.show("请选择地址")
            return
        }
        showLoadingDialog()
        val observableList = ArrayList<Observable<AddressDto>>(checkAddressList.size)
        checkAddressList.forEach { addressDto ->
            observableList.add(Observable.create {
                OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/address/app/deleteAddress")
                    .paramEx(addressDto)
                    .tag(this@MyAddressActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<Any>>() {
                        override fun onCallSuccess(lzyResponse: LzyResponse<Any>) {
                            it.onNext(addressDto)
                            it.onComplete()
                        }

                        override fun onCallError(errorMsg: String) {
                            super.onCallError(errorMsg)
                            it.onError(Throwable(errorMsg))
                            it.onComplete()
                        }
                    })
            })
        }
        // Each successful delete emits its AddressDto. onNext removes it from the adapter by
        // equality, so rows vanish as soon as their request succeeds.
        Observable.merge(observableList).subscribe(object : Observer<AddressDto> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(t: AddressDto) {
                val indexOfData = mAdapter.data.indexOf(t)
                if (indexOfData >= 0) {
                    mAdapter.remove(indexOfData)
                }
            }

            // After an error, the addresses already deleted stay removed, and edit mode stays on
            // because onComplete is not called.
            override fun onError(e: Throwable) {
                hideLoadingDialog()
                Toaster.show(e.message)
            }

            // Runs only when every delete succeeded.
            override fun onComplete() {
                hideLoadingDialog()
                Toaster.show("删除成功")
                isEditMode = false
            }
        })
    }

    companion object {

        /**
         * The picker flag is set only when a callback is passed. Without one, the screen opens in
         * browse mode and the result handler invokes nothing.
         */
        fun start(context: Activity, call: ((AddressDto) -> Unit)? = null) {
            val intent = Intent(context, MyAddressActivity::class.java).apply {
                putExtra("isReturn", call != null)
            }
            val ghostFragment = GhostFragment()
            // Bumps the shared counter so each launch uses a fresh request code.
            ActivityMessenger.sRequestCode += 1
            // Reads the "info" extra; a cancel or missing extra gives null, and the callback is
            // skipped. The helper fragment removes itself in every case.
            ghostFragment.init(ActivityMessenger.sRequestCode, intent) { result ->
                val addressDto = result?.getSerializableExtra("info") as? AddressDto
                addressDto?.let {
                    call?.invoke(it)
                }
                context.fragmentManager.beginTransaction().remove(ghostFragment).commitAllowingStateLoss()
            }
            context.fragmentManager.beginTransaction().add(ghostFragment, GhostFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Runs on the main thread because it drives the refresh layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddressChangeEvent) {
        refreshLayoutDelegate.requestRefresh()
    }
}
