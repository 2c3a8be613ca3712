/*
 * Drives the address, delivery-location and store screens under Robolectric against the HTTP
 * server whose host the app.server system property names, checking both what the screens show and
 * what the server stores. Each test starts logged out and logs in by phone where needed. It then
 * opens an activity, reaches each child screen through next, and hands results back by hand with
 * returnResult, because Robolectric does not deliver activity results on its own. Waits go through
 * idleUntil, and the assertions require it to come back true. The device position is faked through
 * the app.location.lat and app.location.lng system properties, which the teardown clears.
 */
package com.aldania.app.android

import com.aldania.app.android.AccountSteps.open
import com.aldania.app.android.AccountSteps.next
import com.aldania.app.android.AccountSteps.closeOpened
import com.aldania.app.android.AccountSteps.returnResult
import com.aldania.app.android.AccountSteps.type
import com.aldania.app.android.AccountSteps.click
import com.aldania.app.android.AccountSteps.clickText
import com.aldania.app.android.AccountSteps.rowOf
import com.aldania.app.android.AccountSteps.grant
import com.aldania.app.android.AccountSteps.toast
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldania.app.android.activity.main.LocationActivity
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.activity.main.SearchAddressActivity
import com.aldania.app.android.activity.main.StoreListActivity
import com.aldania.app.android.activity.my.HandleReceiveAddressActivity
import com.aldania.app.android.activity.my.MyAddressActivity
import com.aldania.app.android.adapter.SearchAddressAdapter
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.StoreInfo
import com.aldania.app.android.entity.UserInfo
import com.aldania.app.android.manager.UserManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    companion object {
        /**
         * The value is discarded. The read is there so the server object exists before the first
         * test of the class runs.
         */
        @JvmStatic @BeforeClass fun startServer() { TestServer.server }
    }

    /**
     * Saving an empty UserInfo replaces any user a previous test left in UserManager, so each test
     * begins logged out. Tests that need a session call loginAs themselves.
     */
    @Before fun loggedOut() = UserManager.save(UserInfo())

    /**
     * Clearing the faked coordinates keeps a later test that never sets them from inheriting this
     * test's position.
     */
    @After fun close() {
        closeOpened()
        System.clearProperty("app.location.lat")
        System.clearProperty("app.location.lng")
    }

    /** The logged-in user's data as the server has it (GET, or POST with a JSON body). */
    private fun api(path: String, json: String? = null): String {
        // The host comes from the app.server property and the token from UserManager, so this only
        // works after loginAs. If userToken() is null, the !! throws.
        val req = Request.Builder().url("http://${System.getProperty("app.server")}/$path").header("Authorization", UserManager.userToken()!!)
        // A non-null json turns the request into a POST; otherwise OkHttp's default GET is sent.
        if (json != null) req.post(RequestBody.create(MediaType.parse("application/json"), json))
        // Returns the raw body text with its envelope, so callers check it with contains rather
        // than parsing it.
        return OkHttpClient().newCall(req.build()).execute().body()!!.string()
    }

    /** In the address form: picks [place] from the map screen's list, then fills in the contact. */
    private fun fillAddress(form: HandleReceiveAddressActivity, place: String, name: String, sex: Int) {
        // Tapping the detail-address field opens the map search screen. Its place list loads
        // asynchronously, so the row is waited for before it is clicked.
        form.click(R.id.detailAddressEt)
        val search = next(form, SearchAddressActivity::class.java)!!
        assertTrue(idleUntil { search.textView(place) != null })
        rowOf(search, place).performClick()
        // The search screen's result is handed back by hand; only after that does the form show
        // the picked place.
        returnResult(form, search.intent, search)
        assertTrue(idleUntil { form.textView(place) != null })
        form.type(R.id.nameEt, name)
        form.type(R.id.phoneEt, "13922220001")
        // sex is a RadioGroup button id. Passing -1 clears the check, which the first test uses to
        // provoke the missing-sex toast.
        form.findViewById<android.widget.RadioGroup>(R.id.sexGroup).check(sex)
    }

    /** In the map screen: picks [city] of [province] in the city picker. */
    private fun pickCity(search: SearchAddressActivity, province: String, city: String) {
        search.click(R.id.cityBtn)
        // The picker is the latest dialog Robolectric has recorded, so this must run straight
        // after the button click.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // The first NumberPicker is used as the province wheel and the second as the city wheel.
        // Each one's value is set to the index of the wanted name in its displayed values.
        val wheels = picker.allViews().filterIsInstance<NumberPicker>().toList()
        wheels[0].value = wheels[0].displayedValues.indexOf(province)
        wheels[1].value = wheels[1].displayedValues.indexOf(city)
        // The confirm button is found by its text, since it is looked up inside the dialog's decor
        // view rather than by id.
        picker.allViews().first { it is TextView && it.text == "确定" }.performClick()
        // The screen's city label changing to the picked city is the sign the choice has been
        // applied.
        assertTrue(idleUntil { search.findViewById<TextView>(R.id.cityText).text == city })
    }

    @Test
    fun myAddressesAddEditSetDefaultDeleteAndPick() {
        // Permissions and a position are set before login so the map search has a device position
        // to start from.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        System.setProperty("app.location.lat", "30.2590")
        System.setProperty("app.location.lng", "120.1660")
        loginAs("13922220001")
        val list = open(MyAddressActivity::class.java)
        list.click(R.id.createAddressBtn)
        val add = next(list, HandleReceiveAddressActivity::class.java)!!
        // With -1 no sex is checked, so the first save is refused with a toast and the form stays
        // open.
        fillAddress(add, "湖滨花园", "李四", -1)
        add.click(R.id.okBtn)
        assertEquals("请选择联系人性别", toast())
        add.findViewById<android.widget.RadioGroup>(R.id.sexGroup).check(R.id.man)
        add.click(R.id.okBtn)
        // The form finishing is the sign that the save went through.
        assertTrue(idleUntil { add.isFinishing })
        list.click(R.id.createAddressBtn)
        val add2 = next(list, HandleReceiveAddressActivity::class.java)!!
        fillAddress(add2, "吴山社区中心", "王五", R.id.woman)
        add2.click(R.id.okBtn)
        // Both contacts appear once the list reloads after the second save.
        assertTrue(idleUntil { list.textView("李四") != null && list.textView("王五") != null })
        // The region line is never typed into the form, so it can only come from the picked place.
        assertTrue(list.textView("浙江省 杭州市 上城区") != null)

        // Outside manage mode, a row tap opens the same form for editing, prefilled from that row.
        rowOf(list, "王五").performClick()
        val edit = next(list, HandleReceiveAddressActivity::class.java)!!
        assertTrue(idleUntil { edit.findViewById<TextView>(R.id.nameEt).text.toString() == "王五" })
        edit.type(R.id.roomEt, "3幢201")
        edit.click(R.id.okBtn)
        // The list shows the address with the room text appended, e.g. 吴山社区中心 followed by 3幢201.
        assertTrue(idleUntil { list.textView("吴山社区中心3幢201") != null })

        // 管理 switches the list to manage mode, where each row offers 设为默认 and rows can be
        // selected.
        list.clickText("管理")
        assertTrue(idleUntil { list.textView("设为默认") != null })
        rowOf(list, "王五").findViewById<TextView>(R.id.defaultTxt).performClick()
        // The new default's update fails once: the next 完成 sends it again.
        val dropped = dropNextRequest { it.url().encodedPath().endsWith("updateAddress") && Buffer().also { b -> it.body()!!.writeTo(b) }.readUtf8().contains("王五") }
        // This first 完成 sends the update that the matcher catches. The test waits on dropped()
        // before pressing 完成 again.
        list.clickText("完成")
        assertTrue(idleUntil { dropped() })
        list.clickText("完成")
        // Success is checked on both sides: the server's default address names the contact, and
        // the list has left manage mode and shows 管理 again.
        assertTrue(idleUntil { api("address/app/getDefAddress").contains("王五") && list.textView("管理") != null })
        list.clickText("管理")
        assertTrue(idleUntil { list.textView("设为默认") != null })
        // In manage mode a row tap selects the row and 删除 removes it. The server's full list is
        // checked as well as the screen.
        rowOf(list, "李四").performClick()
        list.clickText("删除")
        assertTrue(idleUntil { list.textView("李四") == null })
        assertTrue(!api("address/app/getAllAddress").contains("李四"))

        // With isReturn set, the address list works as a picker: a row tap sets the result to the
        // chosen AddressDto under the info extra instead of opening the form.
        val pick = open(MyAddressActivity::class.java, Intent().putExtra("isReturn", true))
        assertTrue(idleUntil { pick.textView("王五") != null })
        rowOf(pick, "王五").performClick()
        assertEquals("吴山社区中心", (shadowOf(pick).resultIntent.getSerializableExtra("info") as AddressDto).address)
    }

    @Test
    fun deliveryLocationFromPositionSavedAddressOrMapSearch() {
        // The saved address is created through the API rather than the UI, in Hangzhou's 西湖区 with
        // its own coordinates.
        loginAs("13922220002")
        api("address/app/addAddress", """{"consignee":"赵六","phone":"13922220002","sex":1,"province":"浙江省","city":"杭州市",
            "county":"西湖区","address":"黄龙写字楼","latitude":"30.2690","longitude":"120.1430"}""")
        val main = open(MainActivity::class.java)
        // This only gives the main screen time to settle before the location button is used.
        idleUntil(500)
        main.click(R.id.communityBtn)
        val location = next(main, LocationActivity::class.java)!!
        // The first 确认 leads to a permission request. The test grants exactly what was asked and
        // replays the callback with an all-zero array; zero is PERMISSION_GRANTED.
        location.clickText("确认")
        val asked = shadowOf(location).lastRequestedPermission
        grant(*asked.requestedPermissions)
        location.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // No coordinates are set in this test, and the reported position is in Beijing. Tapping it
        // brings up the notice that delivery is not yet offered there, which 确认 dismisses.
        assertTrue(idleUntil { location.findViewById<TextView>(R.id.currentLocationTxt).text.startsWith("北京市北京市") })
        location.click(R.id.currentLocationTxt)
        assertTrue(idleUntil { location.textView("当前位置暂未开通配送服务，敬请期待") != null })
        location.clickText("确认")

        // Choosing the saved address finishes the screen and sets the chosen city to 杭州, the name
        // without the 市 suffix.
        rowOf(location, "赵六").performClick()
        assertTrue(idleUntil { location.isFinishing })
        assertEquals("杭州", UserManager.chooseCity.name)
        // The picked address only reaches the main screen once the location screen's result is
        // handed back.
        returnResult(main, location.intent, location)
        assertTrue(idleUntil { main.textView("黄龙写字楼") != null })

        main.click(R.id.communityBtn)
        val again = next(main, LocationActivity::class.java)!!
        again.click(R.id.searchBtn)
        val search = next(again, SearchAddressActivity::class.java)!!
        // another city: the device's position (Beijing), reported once, doesn't pull the search back
        pickCity(search, "上海市", "上海市")
        // The looper is advanced five seconds before typing, so any delayed position update would
        // already have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        search.type(R.id.searchEt, "公寓")
        // Results stay within the picked city: the Shanghai apartment shows and the Beijing one
        // does not.
        assertTrue(idleUntil { search.textView("南京东路公寓") != null && search.textView("西单公寓") == null })
        pickCity(search, "浙江省", "杭州市")
        search.type(R.id.searchEt, "钱江")
        // After switching to Hangzhou, the search again stays in that city, and the saved
        // address's building is not among the map results.
        assertTrue(idleUntil { search.textView("钱江新城大厦") != null && search.textView("黄龙写字楼") == null })
        rowOf(search, "钱江新城大厦").performClick()
        // The result travels two hops: from the search screen to the location screen, which then
        // finishes and passes it on to main.
        returnResult(again, search.intent, search)
        assertTrue(idleUntil { again.isFinishing })
        returnResult(main, again.intent, again)
        assertTrue(idleUntil { main.textView("钱江新城大厦") != null })
    }

    @Test
    fun presetPlaceStaysSelectedWhenMoreResultsLoad() {
        // The preset is a Beijing place with coordinates, passed as the info extra the search
        // screen opens with.
        val preset = AddressDto().apply { city = "北京市"; address = "东华门大街12号"; latitude = "39.9142"; longitude = "116.4031" }
        val search = open(SearchAddressActivity::class.java, Intent().putExtra("info", preset))
        // Reads the adapter's data size, so it counts loaded results rather than rows on screen.
        fun count() = (search.findViewById<RecyclerView>(R.id.recyclerView).adapter as SearchAddressAdapter).data.size
        // False while the 东华门小区 row is missing; otherwise it reads the activated state of that
        // row's checker image.
        fun selected() = search.textView("东华门小区")?.let { rowOf(search, "东华门小区").findViewById<View>(R.id.checkerImage).isActivated } == true
        // The first page holds 10 results, with the preset's place already selected.
        assertTrue(idleUntil { count() == 10 && selected() })
        // autoLoadMore appends the next page, bringing the count to 11. The selection must still
        // hold after the list grows.
        search.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        assertTrue(idleUntil { count() == 11 })
        assertTrue(idleUntil(1_000) { selected() })
    }

    @Test
    fun storeListHandsBackThePickedStore() {
        val stores = open(StoreListActivity::class.java)
        assertTrue(idleUntil { stores.textView("西湖文化广场店") != null && stores.textView("滨江星光大道店") != null })
        rowOf(stores, "滨江星光大道店").performClick()
        // A row tap sets RESULT_OK with the chosen StoreInfo under info, and the server gives this
        // store id 2.
        assertEquals(Activity.RESULT_OK, shadowOf(stores).resultCode)
        assertEquals("2", (shadowOf(stores).resultIntent.getSerializableExtra("info") as StoreInfo).id)
    }
}
