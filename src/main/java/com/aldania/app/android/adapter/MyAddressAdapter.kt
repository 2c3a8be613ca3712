/*
 * Lists receive addresses in a normal mode and in an edit mode, where rows show a checker and a
 * default toggle. Check state is kept in handleAddMap, keyed by address id, and the chosen default
 * in defaultAddressId. convert reads both on every bind, so each change to them needs a notify
 * call before it shows.
 */
package com.aldania.app.android.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.HandleReceiveAddressActivity
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.setActivated

class MyAddressAdapter : BaseQuickAdapter<AddressDto, BaseViewHolder>(R.layout.item_my_address) {
    /**
     * Id of the row whose default toggle is lit, with null meaning none. In edit mode convert
     * seeds it from the item flagged isDefault.
     */
    var defaultAddressId: String? = null

    private var isEditMode = false

    /**
     * Checked flag per address id; a missing key counts as unchecked.
     */
    private val handleAddMap = hashMapOf<String?, Boolean>()

    init {
        setOnItemChildClickListener { _, view: View, i: Int ->
            val addressDto = getItem(i) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.defaultTxt -> {
                    // Tapping the current default clears it, so at most one row is lit at a time.
                    if (defaultAddressId == addressDto.id) {
                        defaultAddressId = null
                    } else {
                        val oldId = defaultAddressId
                        defaultAddressId = addressDto.id
                        // 刷新以前的默认地址
                        if (oldId.isNullOrEmpty().not()) {
                            // Redraws the old default row so its toggle turns off; every row whose
                            // id matches is notified.
                            data.forEachIndexed { oldIndex, oldDto ->
                                if (oldDto.id == oldId) {
                                    notifyItemChanged(oldIndex)
                                }
                            }
                        }
                    }
                    notifyItemChanged(i)
                }
                R.id.editBtn -> {
                    HandleReceiveAddressActivity.start(mContext, addressDto.id)
                }
            }
        }

    }

    fun checkAddress(addressDto: AddressDto) {
        // Flips the flag, so absent or false becomes true and true becomes false. It does not
        // notify, so the caller has to refresh the row.
        handleAddMap[addressDto.id] = !(handleAddMap.containsKey(addressDto.id) && handleAddMap[addressDto.id]!!)
    }

    /**
     * Keeps list order and returns only the rows whose flag is exactly true.
     */
    val checkAddress: List<AddressDto> get() {
        return data.filter { handleAddMap[it.id] == true }
    }

    fun cleanHandle() {
        handleAddMap.clear()
        defaultAddressId = null
    }

    fun changeEditMode(editMode: Boolean) {
        // Check marks and the default are dropped only while the adapter is not yet in edit mode.
        // Entering edit mode therefore starts fresh, while leaving it keeps them.
        if (isEditMode.not()) {
            cleanHandle()
        }
        isEditMode = editMode
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: AddressDto) {
        helper.addOnClickListener(R.id.editBtn, R.id.defaultTxt)
        // Runs only when nothing is chosen yet, so a pick made by the user survives rebinding;
        // otherwise the row flagged default becomes the first choice.
        if (isEditMode && defaultAddressId.isNullOrEmpty() && item.isDefault) {
            defaultAddressId = item.id
        }
        helper.setGone(R.id.editGroup, isEditMode)
            .setGone(R.id.defaultTag, isEditMode.not() && item.isDefault)
            .setActivated(R.id.checkerImage, handleAddMap[item.id] == true)
            .setActivated(R.id.defaultTxt, defaultAddressId == item.id)
            .setText(R.id.nameTxt, Common.parseEmpty(item.consignee))
            .setText(R.id.phoneTxt, Common.maskPhone(item.phone))
            .setText(
                R.id.addressTxt,
                String.format(
                    "%s %s %s",
                    Common.parseEmpty(item.province),
                    Common.parseEmpty(item.city),
                    Common.parseEmpty(item.county)
                )
            )
            .setText(
                R.id.detailAddressTxt,
                String.format(
                    "%s%s",
                    Common.parseEmpty(item.address),
                    Common.parseEmpty(item.roomNumber)
                )
            )
    }
}
