/*
 * Shows a customer-service screen with a searchable list of common questions, three order-help
 * buttons and a button that opens a chat. initView wires the views, shows a loading state and
 * calls fetchPageInfo, which loads the questions over OkGo and hands them to
 * CommonQuestionAdapter. The same fetch runs again when the keyboard's search action fires, using
 * the current search text. Scrolling drives scrollAlpha, which fades the toolbar background in and
 * flips the status bar between dark and light mode, with isStatusWhiteText as the shared state
 * that keeps that flip from repeating.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.CommonQuestionAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.CustomerOrdersDialog
import com.aldania.app.android.entity.CommonQuestionDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.UIStatusBarHelper
import com.aldania.app.android.util.getDp
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.NestedObservableScrollView
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import kotlin.math.abs
import kotlin.math.roundToInt

class CustomerCenterActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_customer_center

    private val okBtn : SuperButton by lazy {
        findViewById<SuperButton>(R.id.okBtn)
    }

    private val toolbar : Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val scrollView : NestedObservableScrollView by lazy {
        findViewById<NestedObservableScrollView>(R.id.scrollView)
    }

    private val recyclerView : RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    private val searchEt : XEditText by lazy {
        findViewById<XEditText>(R.id.searchEt)
    }

    private val cuiOrderBtn : TextView by lazy {
        findViewById<TextView>(R.id.cuiOrderBtn)
    }

    private val modifyOrderBtn : TextView by lazy {
        findViewById<TextView>(R.id.modifyOrderBtn)
    }

    private val cancleOrderBtn : TextView by lazy {
        findViewById<TextView>(R.id.cancleOrderBtn)
    }

    private lateinit var mAdapter: CommonQuestionAdapter

    /**
     * Records which status-bar mode scrollAlpha last applied, so it switches mode only when the
     * scroll crosses offsetHeight rather than on every scroll event.
     */
    private var isStatusWhiteText : Boolean = true

    /**
     * Scroll distance over which the toolbar background fades from transparent to opaque.
     */
    private val offsetHeight: Int = 100f.getDp()

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("客服中心")

        scrollView.addOnScrollChangedListener { scrollView, l, t, oldl, oldt ->
            // 渐变背景
            scrollAlpha(scrollView.scrollY)
        }
        // Starts the toolbar fully transparent before any scroll has happened.
        setTitleBackgroud(0, 0)

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = CommonQuestionAdapter()
        recyclerView.adapter = mAdapter

        cuiOrderBtn.onClick {
            handleOrder(CustomerOrdersDialog.cuiOrder)
        }

        modifyOrderBtn.onClick {
            handleOrder(CustomerOrdersDialog.modifyOrder)
        }

        cancleOrderBtn.onClick {
            handleOrder(CustomerOrdersDialog.cancleOrder)
        }

        okBtn.onClick {
            ActivityMessenger.startActivity(this@CustomerCenterActivity, ChatActivity::class.java)
        }

        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) fetchPageInfo()
            // Returns true only for the search action, so other editor actions keep their default
            // handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        // The loading view stays up until fetchPageInfo's callback replaces it with the list, the
        // empty view or the error view.
        showLoadingView(recyclerView)

        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The search text is read each time the request is built, so a re-search sends whatever is
        // typed now; the tag ties the request to this activity so OkGo can cancel it by tag.
        OkGo.get<LzyResponse<List<CommonQuestionDto>>>("http://203.0.113.10:8585/app/help/selectByCon")
            .params("type", "1")
            .params("searchValue", searchEt.textEx)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<CommonQuestionDto>>>(false){
                override fun onCallSuccess(response: LzyResponse<List<CommonQuestionDto>>) {
                    // A null or empty list shows the empty view; otherwise the loading view is
                    // hidden and the adapter's data is replaced.
                    if (null == response.data || response.data.isEmpty()){
                        showEmptyView()
                    }else{
                        hideLoadingView()
                        mAdapter.setNewData(response.data)
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
    }

    /**
     * Builds a new dialog on each click and destroys it on dismiss; type is one of the three
     * CustomerOrdersDialog constants.
     */
    private fun handleOrder(type: Int) {
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .asCustom(CustomerOrdersDialog(this).apply {
                handleType = type
            })
            .show()
    }

    /**
     * Below the threshold alpha grows linearly: with offsetHeight 300 and scrollY 150, 150/300*255
     * = 127.5, rounded to 128.
     */
    private fun scrollAlpha(scrollY: Int) {
        if (scrollY <= offsetHeight) {
            val alpha = (abs(scrollY)*1.0f/offsetHeight*255).roundToInt()
            setTitleBackgroud(0,alpha)
            if (!isStatusWhiteText) {
                UIStatusBarHelper.setStatusBarDarkMode(this)
                isStatusWhiteText = true
            }
        }else {
            // Once past the threshold with light mode already set, nothing is redone, so the
            // opaque background and light mode are applied once per crossing.
            if (!isStatusWhiteText) return
            setTitleBackgroud(1,0)
            UIStatusBarHelper.setStatusBarLightMode(this)
            isStatusWhiteText = false
        }
    }

    private fun setTitleBackgroud(mode: Int, alpha: Int) {
        if (mode == 0) {
            // mutate() keeps the alpha change from reaching other views that share this drawable's
            // state.
            toolbar.background.mutate().alpha = alpha
        }else {
            toolbar.background.mutate().alpha = 255
        }
    }

    companion object{
        /**
         * Puts id into the intent under the key "id"; it may be null when the caller gives none.
         */
        fun start(context: Context, id: String? = null){
            context.startActivity(Intent(context, CustomerCenterActivity::class.java).apply {
                putExtra("id", id)
            })
        }
    }
}
