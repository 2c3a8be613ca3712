/*
 * Lets the user choose a delivery address, either from the device's current location, from saved
 * addresses listed in a pull-to-refresh list, or from a search screen. startLocation fills
 * currentLocation asynchronously, and the saved-address list loads through refreshLayoutDelegate
 * and reloads whenever an AddressChangeEvent arrives. Every choice ends in toResult, which asks
 * the server for the matching city. Only when the server returns a city with an id does the screen
 * store it, return the address to the caller and close. The companion start opens the screen and
 * delivers the chosen address to a callback through a headless fragment.
 */
package com.aldania.app.android.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.HandleReceiveAddressActivity
import com.aldania.app.android.adapter.MyAddressAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.AddressChangeEvent
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.CityInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.TheLocationManager
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.messenger.GhostFragment
import com.aldania.app.android.view.onClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationActivity : BaseActivity() {

    /**
     * Address passed in by the caller under the "info" key, or null if none was passed or it was
     * not an AddressDto; it is only handed to the search screen.
     */
    private var addressDto: AddressDto? = null

    override fun getLayoutId(): Int
        = R.layout.activity_location

    private lateinit var mAdapter: MyAddressAdapter

    private val smartRefreshLayout by lazy { this.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }

    private val recyclerView by lazy { this.findViewById<RecyclerView>(R.id.recyclerView) }

    private val locationBtn by lazy { this.findViewById<TextView>(R.id.locationBtn) }

    private val currentLocationTxt by lazy { this.findViewById<TextView>(R.id.currentLocationTxt) }

    private val addAddressBtn by lazy { this.findViewById<SuperButton>(R.id.addAddressBtn) }

    private val searchBtn by lazy { this.findViewById<View>(R.id.searchBtn) }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("定位")
        mAdapter = MyAddressAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        smartRefreshLayout.setEnableLoadMore(false)
        // Load-more is disabled, so the delegate only ever requests a refresh of the first page.
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)

        addAddressBtn.onClick {
            HandleReceiveAddressActivity.start(this)
        }

        searchBtn.onClick {
            SearchAddressActivity.start(this, addressDto) {
                toResult(it)
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, i ->
            val info = mAdapter.getItem(i)
            // A click on a position with no item is ignored.
            info?:return@setOnItemClickListener
            toResult(info)

        }

        currentLocationTxt.onClick {
            // currentLocation stays null until the first location callback, so a tap before that
            // only shows a toast.
            val current = currentLocation
            if (current == null) {
                Toaster.show("定位中...")
                return@onClick
            }
            toResult(current)
        }

        locationBtn.onClick {
            startLocation()
        }

        startLocation()
    }

    /**
     * Shared endpoint for all three ways of choosing an address. It sends the address fields to
     * the server, and the screen stays open unless a usable city comes back.
     */
    fun toResult(info: AddressDto) {
        OkGo.get<LzyResponse<CityInfo>>("http://203.0.113.10:8585/app/city/getByLocation")
            .params(
                mapOf(
                    "longitude" to info.longitude,
                    "latitude" to info.latitude,
                    "province" to info.province,
                    "city" to info.city,
                    "county" to info.county,
                    "address" to info.address
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CityInfo>>(false, this) {
                override fun onCallSuccess(response: LzyResponse<CityInfo>) {
                    val cityInfo = response.data
                    // The check is true when data is null or its id is null or empty. In that case
                    // the server message is shown and no city is stored.
                    if (cityInfo?.id.isNullOrEmpty()) {
                        showErrorMessage(response.msg)
                        return
                    }
                    UserManager.setChooseCity(cityInfo)
                    val intent = Intent()
                    // The result uses the same "info" key that start reads back in its fragment
                    // callback.
                    intent.putExtra("info", info)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                override fun onCallError(error: String) {
                    super.onCallError(error)
                    // The error text is also shown in a dialog, after the base callback has
                    // handled it.
                    showErrorMessage(error)
                }
            })
    }

    /**
     * A null message falls back to the built-in default text, so a response without a message
     * still produces a dialog.
     */
    fun showErrorMessage(msg: String?) {
        MessageInfoDialog.Builder(this)
            .title("提示")
            .content(msg ?: "您现在的位置，可能超出范围，下谷暂时无法配送，我们正在努力建设更多配送网点，敬请期待，谢谢!")
            .okText("确认")
            .build()
            .show()
    }

    private var currentLocation: AddressDto? = null

    /**
     * Called from initView and again on each tap of locationBtn. Each successful fix replaces
     * currentLocation.
     */
    private fun startLocation() {
        currentLocationTxt.text = "定位中..."
        // The callback turns the location result into an AddressDto, storing longitude and
        // latitude as strings and putting district into county, so it can go to toResult like a
        // saved address.
        TheLocationManager.getInstance().start(this, {
            val dto = AddressDto()
            dto.longitude = it.longitude.toString()
            dto.latitude = it.latitude.toString()
            dto.province = it.province
            dto.city = it.city
            dto.county = it.district
            dto.address = it.address
            currentLocation = dto
            currentLocationTxt.text = it.province + it.city + it.country + it.address
        })
    }

    override fun setupArguments(args: Bundle?) {
        // Reads the same "info" key that start writes. A missing extra or one of another type
        // leaves addressDto null.
        addressDto = args?.getSerializable("info") as? AddressDto
    }

    /**
     * Lazy so the list, the activity reference and the request are tied to this activity instance.
     */
    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun invokeActivity(block: (activity: BaseActivity) -> Unit) {
                block(this@LocationActivity)
            }

            override fun loadPage(
                page: Int,
                actionSuccess: (page: Int, items: List<*>) -> Unit,
                actionError: (page: Int, msg: String) -> Unit
            ) {
                // The page argument is not sent. The whole address list comes back in one response
                // and is reported as the requested page.
                OkGo.get<LzyResponse<List<AddressDto>>>("http://203.0.113.10:8585/address/app/getAllAddress")
                    .tag(this@LocationActivity)
                    .execute(object : SimpleHttpCallback<LzyResponse<List<AddressDto>>>(false) {
                        override fun onCallSuccess(response: LzyResponse<List<AddressDto>>) {
                            actionSuccess(page, response.data)
                        }

                        override fun onCallError(error: String) {
                            super.onCallError(error)
                            actionError(page, error)
                        }
                    })
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AddressChangeEvent) {
        // Reloads the saved-address list so it reflects the changed address.
        refreshLayoutDelegate.requestRefresh()
    }

    companion object {
        // Opens the screen for a result through a headless fragment and passes the chosen address to action
        fun start(context: Activity, addressDto: AddressDto?, action: (info: AddressDto) -> Unit) {
            // When toLogin returns true, the screen is not opened and action is never called.
            if (UserManager.toLogin(context)) return
            val intent = Intent(context, LocationActivity::class.java)
            if (addressDto != null) {
                intent.putExtra("info", addressDto)
            }
            val messenger = ActivityMessenger
            val fragment = GhostFragment()
            // The counter is shared, so each call gives its fragment a request code one higher
            // than the last.
            messenger.sRequestCode++
            fragment.init(messenger.sRequestCode, intent) {
                // A null result intent, a missing extra or one of another type skips action. The
                // fragment is removed in every case.
                it?.getSerializableExtra("info")?.let { serializable ->
                    val info = serializable as? AddressDto
                    info?.let {
                        action(it)
                    }
                }
                // commitAllowingStateLoss lets removal and addition go ahead even after the
                // activity state is saved, instead of throwing.
                context.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            context.fragmentManager
                .beginTransaction()
                .add(fragment, GhostFragment::class.java.simpleName)
                .commitAllowingStateLoss()
        }
    }
}
