/*
 * Screen for creating or editing a saved delivery address. An "id" extra switches it to edit mode:
 * fetchPageInfo loads the stored record and loadAddress fills the form with it, while without an
 * id the form starts empty. Picking a location through SearchAddressActivity replaces the shared
 * addressDto and refills the form. The confirm button checks the fields in a fixed order, copies
 * the form values onto addressDto, and posts it to either the add or the update endpoint. On
 * success it broadcasts AddressChangeEvent and closes the screen.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.SearchAddressActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.AddressChangeEvent
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.onClick
import com.xw.repo.XEditText
import org.greenrobot.eventbus.EventBus

class HandleReceiveAddressActivity : BaseActivity() {

    /**
     * Set from the "id" extra. When it is null or empty the screen creates a new address;
     * otherwise it fetches and updates that record.
     */
    var addressId: String? = null

    /**
     * Holds the address currently being edited, either fetched or picked. The submit handler
     * writes the form values into this same object, so any fields the form does not touch, such as
     * province, city and county, keep their loaded values.
     */
    var addressDto: AddressDto? = null

    override fun setupArguments(args: Bundle?) {
        addressId = args?.getString("id")
    }

    override fun getLayoutId(): Int = R.layout.activity_handle_receive_address

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle(if (addressId == null) "新增服务地址" else "修改地址")

        // Both entry points open the same picker. Its callback replaces addressDto and reruns
        // loadAddress, which also overwrites any name, phone or room already typed with the values
        // in the picked record.
        detailAddressEt.onClick {
            SearchAddressActivity.start(this, addressDto) {
                addressDto = it
                loadAddress(it)
            }
        }
        alterAreaBtn.onClick {
            SearchAddressActivity.start(this, addressDto) {
                addressDto = it
                loadAddress(it)
            }
        }

        okBtn.onClick {

            // Each check stops at the first failure and shows a toast. A location must be picked
            // or fetched before any other field is checked.
            if (addressDto == null) {
                Toaster.show("请选择收货地址")
                return@onClick
            }

            if (detailAddressEt.text.isNullOrEmpty()) {
                Toaster.show("请填写详细地址")
                return@onClick
            }

            if (nameEt.textEx.isNullOrEmpty()) {
                Toaster.show("请填写联系人姓名")
                return@onClick
            }

            if (sexGroup.checkedRadioButtonId == -1) {
                Toaster.show("请选择联系人性别")
                return@onClick
            }


            if (phoneEt.textEx.isNullOrEmpty()) {
                Toaster.show("请填写联系人号码")
                return@onClick
            }

            val addressDto = this.addressDto ?: AddressDto()

            addressDto.address = detailAddressEt.text.toString()
            addressDto.isDefault = defaultCheckBox.isChecked

            // The tag is optional, and leaving it unchecked keeps the previous lable. Any checked
            // button other than company maps to the home label.
            if (tagGroup.checkedRadioButtonId != -1) {
                addressDto.lable = if (tagGroup.checkedRadioButtonId == R.id.company) "公司" else "家"
            }
            if (sexGroup.checkedRadioButtonId != -1) {
                // man maps to 1 and any other checked button maps to 2, the same codes that
                // loadAddress reads back into sexGroup.
                addressDto.sex = if (sexGroup.checkedRadioButtonId == R.id.man) 1 else 2
            }

            addressDto.consignee = nameEt.textEx
            addressDto.phone = phoneEt.textEx
            addressDto.roomNumber = roomEt.textEx

            // The endpoint is chosen by whether addressId is empty, paramEx sends the dto's
            // fields, and tag(this) ties the request to this activity.
            OkGo.post<LzyResponse<Any>>(if (addressId.isNullOrEmpty()) "http://203.0.113.1:8585/address/app/addAddress" else "http://203.0.113.1:8585/address/app/updateAddress")
                .paramEx(addressDto)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false, this@HandleReceiveAddressActivity) {

                    override fun onCallSuccess(response: LzyResponse<Any>) {
                        Toaster.show(if (addressId.isNullOrEmpty()) "创建成功" else "修改成功")
                        // The event lets subscribers refresh their address data before this screen
                        // finishes.
                        EventBus.getDefault().post(AddressChangeEvent())
                        finish()
                    }

                })
        }

        // Called last, so the click listeners are already in place when the fetched data arrives.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        if (!addressId.isNullOrEmpty()) {
            // The id becomes the final path segment; for example, id "42" requests
            // .../address/app/42.
            OkGo.get<LzyResponse<AddressDto>>(String.format("http://203.0.113.1:8585/address/app/%s", addressId))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<AddressDto>>() {
                    override fun onCallSuccess(response: LzyResponse<AddressDto>) {
                        addressDto = response.data
                        // If the response carries no data, the form is left as it is.
                        addressDto?.let { loadAddress(it) }
                    }

                })
        }
    }

    fun loadAddress(address: AddressDto) {
        // The region line joins province, city and county with single spaces; for example, "A",
        // "B" and "C" give "A B C".
        areaNameTxt.text = String.format("%s %s %s", Common.parseEmpty(address.province), Common.parseEmpty(address.city), Common.parseEmpty(address.county))
        detailAddressTxt.text = Common.parseEmpty(address.address)
        detailAddressEt.text = Common.parseEmpty(address.address)
        nameEt.setText(Common.parseEmpty(address.consignee))
        phoneEt.setText(Common.parseEmpty(address.phone))
        // Passing -1 to RadioGroup.check clears the selection, so unknown labels or sex codes
        // leave nothing checked.
        tagGroup.check(if (address.lable == "家") R.id.home else if (address.lable == "公司") R.id.company else -1)
        sexGroup.check(if (address.sex == 1) R.id.man else if (address.sex == 2) R.id.woman else -1)
        defaultCheckBox.isChecked = address.isDefault
        roomEt.setText(Common.parseEmpty(address.roomNumber))
    }

    companion object {
        /**
         * Leaving out id adds no extra, so the screen opens in create mode.
         */
        fun start(context: Context, id: String? = null) {
            val intent = Intent(context, HandleReceiveAddressActivity::class.java)
            if (id != null) {
                intent.putExtra("id", id)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up on its first use and then cached. It must not be read before the
     * layout is in place, because findViewById finds nothing until then.
     */
    private val okBtn by lazy { findViewById<SuperButton>(R.id.okBtn) }

    private val defaultCheckBox by lazy { findViewById<CheckBox>(R.id.defaultCheckBox) }

    private val tagGroup by lazy { findViewById<RadioGroup>(R.id.tagGroup) }

    private val phoneEt by lazy { findViewById<XEditText>(R.id.phoneEt) }

    private val sexGroup by lazy { findViewById<RadioGroup>(R.id.sexGroup) }

    private val nameEt by lazy { findViewById<XEditText>(R.id.nameEt) }

    private val detailAddressEt by lazy { findViewById<TextView>(R.id.detailAddressEt) }

    private val chooseAreaBtn by lazy { findViewById<SuperButton>(R.id.chooseAreaBtn) }

    private val addressInfoLayout by lazy { findViewById<View>(R.id.addressInfoLayout) }

    private val areaNameTxt by lazy { findViewById<TextView>(R.id.areaNameTxt) }

    private val detailAddressTxt by lazy { findViewById<TextView>(R.id.detailAddressTxt) }

    private val alterAreaBtn by lazy { findViewById<SuperButton>(R.id.alterAreaBtn) }

    private val roomEt by lazy { findViewById<XEditText>(R.id.roomEt) }


}
