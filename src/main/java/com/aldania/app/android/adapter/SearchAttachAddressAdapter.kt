package com.aldania.app.android.adapter

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItemV2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.aldania.app.android.R
import java.util.Locale

class SearchAttachAddressAdapter :
    BaseQuickAdapter<PoiItemV2, BaseViewHolder>(R.layout.item_search_attach_address) {

    /**
     * 我当前的位置
     */
    var myLocation: LatLng? = null

    override fun convert(helper: BaseViewHolder, item: PoiItemV2) {
        helper.setText(R.id.nameTxt, item.title)
            .setText(
                R.id.detailTxt,
                item.provinceName + item.cityName + item.adName + item.snippet
            )
            .setText(
                R.id.distanceTxt,
                myLocation?.run {
                    // Shows an empty string until myLocation is set. Assigning myLocation does not
                    // refresh rows, so the distance appears only when a row is next bound. The
                    // line distance comes in meters. The decimal separator follows the device locale.
                    String.format(
                        Locale.getDefault(),
                        "%.2fkm",
                        AMapUtils.calculateLineDistance(this, LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)) / 1000
                    )
                } ?: ""
            )
    }
}
