/*
 * A bottom popup that loads groups of delivery times from the server, lists the groups on one side
 * and the chosen group's times on the other, and posts the picked time for an order. onCreate
 * wires both lists and calls fetchPageInfo. Its response fills the group list and preselects
 * either the entry matching chooseTimeResult or the first group. Tapping a group sets chooseTime,
 * whose observer refreshes both adapters. Tapping a time posts it with orderIdForTime, then
 * reports it through onTimeResult and dismisses. Callers should set these three properties before
 * the popup is created, since onCreate starts the fetch at once.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.adapter.ChooseDeliveryTimePrimaryAdapter
import com.aldania.app.android.adapter.ChooseDeliveryTimeSecondaryAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.DeliverTimeInfo
import com.aldania.app.android.entity.DeliveryTimesItem
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.status.OnStatusChildClickListener
import com.aldania.app.android.view.status.StatusLayoutManager
import kotlin.properties.Delegates

class ChooseDeliveryTimeDialog(context: Context) : BottomPopupView(context) {
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    private val primayRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.primayRecyclerView)
    }

    private val closeBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.close_btn)
    }

    /**
     * Assigned only in onCreate; the observers of chooseTime and chooseTimeItem use them, so
     * setting either property earlier throws UninitializedPropertyAccessException.
     */
    lateinit var primaryAdapter: ChooseDeliveryTimePrimaryAdapter
    lateinit var secondaryAdapter: ChooseDeliveryTimeSecondaryAdapter

    /**
     * Compared with an item's deliveryTime, or with its showTime when deliveryTime is null or
     * empty, to preselect that item after loading.
     */
    var chooseTimeResult: String? = null
    /**
     * Receives deliveryTime, or showTime when deliveryTime is null or empty.
     */
    var onTimeResult: (String) -> Unit = { }
    var orderIdForTime: String? = ""

    /**
     * Each assignment highlights the group in the primary list and replaces the secondary list
     * with that group's deliveryTimes.
     */
    private var chooseTime: DeliverTimeInfo? by Delegates.observable(null) { property, oldValue, newValue ->
        primaryAdapter.putCurrent(newValue)
        secondaryAdapter.setNewData(newValue?.deliveryTimes)
    }

    /**
     * Only moves the highlight in the secondary list; it does not change which times are shown.
     */
    private var chooseTimeItem: DeliveryTimesItem? by Delegates.observable(null) { property, oldValue, newValue ->
        secondaryAdapter.putCurrent(newValue)
    }

    /**
     * Built on first use, which is the showLoadingLayout call in onCreate; every status child
     * click reloads the data.
     */
    private val statusLayoutManager: StatusLayoutManager by lazy {
        StatusLayoutManager.Builder(findViewById<View>(R.id.contentFrameLayout))
            .setDefaultEmptyText("暂无数据")
            .setDefaultEmptyClickViewVisible(false)
            .setDefaultErrorClickViewVisible(false)
            .setOnStatusChildClickListener(object : OnStatusChildClickListener {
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

    override fun onCreate() {
        super.onCreate()

        closeBtn.onClick { dismiss() }

        primayRecyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = LinearLayoutManager(context)

        primaryAdapter = ChooseDeliveryTimePrimaryAdapter()
        // A null item returns from the lambda, so the current group stays selected.
        primaryAdapter.setOnItemClickListener { adapter, view, position ->
            chooseTime = primaryAdapter.getItem(position) ?: return@setOnItemClickListener
        }

        secondaryAdapter = ChooseDeliveryTimeSecondaryAdapter()
        secondaryAdapter.setOnItemClickListener { adapter, view, position ->
            val timeItem = secondaryAdapter.getItem(position) ?: return@setOnItemClickListener
            chooseTimeItem = timeItem

            // The highlight changes before the request is sent, so a failed request leaves the new
            // time highlighted with the popup still open.
            OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/app/product/order/updateDeliveryTime")
                .paramEx(
                    mapOf(
                        "id" to orderIdForTime, "deliveryTime" to timeItem.deliveryTime
                    )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(activity = context as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        // For example, an item with empty deliveryTime and showTime "Now" reports
                        // "Now"; one with deliveryTime "10:00" reports "10:00".
                        onTimeResult(if (timeItem.deliveryTime.isNullOrEmpty()) timeItem.showTime else timeItem.deliveryTime)
                        dismiss()
                    }
                })
        }

        primayRecyclerView.adapter = primaryAdapter
        recyclerView.adapter = secondaryAdapter

        statusLayoutManager.showLoadingLayout()
        fetchPageInfo()
    }

    fun fetchPageInfo() {
        OkGo.get<LzyResponse<List<DeliverTimeInfo>>>("http://203.0.113.10:8585/app/product/order/getDeliveryTimes")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<List<DeliverTimeInfo>>>(false) {
                override fun onCallSuccess(response: LzyResponse<List<DeliverTimeInfo>>) {
                    val list = response.data
                    if (list.isNullOrEmpty()) {
                        statusLayoutManager.showEmptyLayout()
                    } else {
                        primaryAdapter.setNewData(list)

                        // The loop does not stop at the first hit, so if several items match, the
                        // last one in list order stays selected and scrolled to.
                        if (chooseTimeResult.isNullOrEmpty().not()) {
                            list.forEachIndexed { primaryIndex, deliverTimeInfo ->
                                deliverTimeInfo.deliveryTimes?.forEachIndexed { secondaryIndex, deliveryTimesItem ->
                                    // Items without a delivery time are matched by their display text
                                    if (deliveryTimesItem.deliveryTime.isNullOrEmpty() && deliveryTimesItem.showTime == chooseTimeResult
                                        || deliveryTimesItem.deliveryTime.isNullOrEmpty()
                                            .not() && deliveryTimesItem.deliveryTime == chooseTimeResult
                                    ) {
                                        chooseTime = deliverTimeInfo
                                        chooseTimeItem = deliveryTimesItem

                                        // Scrolls each list to the matched item's index within
                                        // that list, so the matched time is brought into view.
                                        recyclerView.scrollToPosition(secondaryIndex)
                                        primayRecyclerView.scrollToPosition(primaryIndex)
                                    }
                                }

                            }
                        }
                        // With no match, the first group is shown and no time is highlighted. The
                        // list is known to be non-empty here.
                        if (chooseTimeItem == null) {
                            chooseTime = list.safeGet(0)
                        }
                        statusLayoutManager.showSuccessLayout()
                    }
                }

                // Calls the base handling first, then replaces the loading content with the error
                // layout showing the message.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    statusLayoutManager.showErrorLayout(error)
                }
            })
    }

    /**
     * Max height and popup height use the same value, so the popup has a fixed height. For
     * example, an app height of 2000 px gives 920 px.
     */
    override fun getMaxHeight(): Int {
        return (XPopupUtils.getAppHeight(context) * 0.46f).toInt()
    }

    override fun getPopupHeight(): Int {
        return (XPopupUtils.getAppHeight(context) * 0.46f).toInt()
    }

    /**
     * The layout must contain recyclerView, primayRecyclerView, close_btn and contentFrameLayout,
     * which the lazy lookups above fetch by id.
     */
    override fun getImplLayoutId(): Int = R.layout.dialog_choose_delivery_time
}
