/*
 * Fills the address search list page by page with nearby points of interest, and draws a map
 * marker for each one. Each loadPage call builds a query from the search box text, bounds it
 * around the activity's current center and runs a blocking search inside an Observable, piped
 * through RxThreadUtils.observableToMain. The subscriber finds the row that matches the preset
 * location, draws the markers and passes the page to actionSuccess. Page 1 first clears the old
 * markers and starts a new bounds builder. The subscription is stored in the activity so that a
 * new search can dispose of it.
 */
package com.aldania.app.android.activity.main

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.RxThreadUtils
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener

import io.reactivex.Observable

import kotlin.math.max
import kotlin.math.roundToInt

class PoiRefreshDelegate(private val activity: SearchAddressActivity): SimpleOnRefreshLoadMoreListener(){
    override fun invokeActivity(block: (BaseActivity) -> Unit) {
        block.invoke(activity)
    }

    override fun loadPage(page:Int, actionSuccess: (Int, List<Any?>?) -> Unit, actionError: (Int, String?)->Unit) {
        // Only the first page resets markers and bounds; later pages add to what is already on the
        // map.
        if(page==1) activity.clearAllMarker()
        if(page==1) activity.boundsBuilder = LatLngBounds.Builder()

        Observable.create<PoiResultV2> {
            val query = PoiSearchV2.Query(activity.searchEt.getTextEx(), "120000|120100|120200|120302|120300|120301|120303|120304|120000|120100|120200|120201|120202|120203", "")
            query.pageSize = 10
            query.pageNum = page

            try{
                val poiSearch = PoiSearchV2(activity, query)

                // search radius: distance from the center to the visible corner, at least 100 km
                activity.currentLocation?.let {center->
                    val visibleRegion = activity.aMap.projection.visibleRegion
                    val latLngCenter = LatLng(center.latitude, center.longitude)
                    // The radius is the straight-line distance to the far-left corner of the
                    // visible region. For example, a corner 30 km away gives about 30000 m, which
                    // the max below raises to 100000.
                    val distance = AMapUtils.calculateLineDistance(latLngCenter, visibleRegion.farLeft)
                    poiSearch.bound = PoiSearchV2.SearchBound(
                        LatLonPoint(center.latitude, center.longitude),
                        max(100000, distance.roundToInt())
                    )
                }

                val result = poiSearch.searchPOI()
                it.onNext(result)
            }catch(e:Exception){
                it.onError(e)
            }
            it.onComplete()
        }
            .compose(RxThreadUtils.observableToMain())
            .subscribe ({ result ->
                // Later pages append to the list: their indexes follow the rows already shown, and
                // a selection made on an earlier page stays.
                val offset = if (page == 1) 0 else activity.mAdapter.data.size
                // -1 means no row is selected.
                var selectPosition = if (page == 1) -1 else activity.mAdapter.selectPosition
                result.pois?.forEachIndexed { index, poiItem ->
                    activity.showLocation?.let{
                        val showLatLon = poiItem.latLonPoint
                        // The coordinates must be exactly equal as doubles. If several POIs match,
                        // the last one wins. For example, with 10 rows already shown, a match at
                        // index 3 of page 2 selects row 13.
                        if (showLatLon.latitude==Common.parseDouble(it.latitude) && showLatLon.longitude==Common.parseDouble(it.longitude)) {
                            selectPosition = offset + index
                        }
                    }

                    // The index passed here is local to the page, so marker snippet numbers
                    // restart at 1 on every page.
                    activity.drawMarker(index, poiItem)
                }

                activity.mAdapter.selectPosition = selectPosition
                actionSuccess.invoke(page, result.pois)
            }, {
                actionError.invoke(page, it.message)
            })
            .apply { activity.loadPoiDisposable = this }
    }
}
