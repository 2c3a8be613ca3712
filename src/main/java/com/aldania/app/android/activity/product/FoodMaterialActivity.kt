/*
 * Shows a recipe detail page with two tabbed FoodMaterialFragment pages in a ViewPager that is
 * bound to a MagicIndicator. It fetches the detail by menuId, uses its title as the activity
 * title, and posts the data into an RxLiveData that getInfo() exposes. Pull-to-refresh runs the
 * same fetch, and both the success and error paths stop the refresh indicator. menuId is read by
 * setupArguments from the "id" extra that start() writes.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SimpleFragmentPagerAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.FoodMenuInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.fragment.FoodMaterialFragment
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common.parseEmpty
import com.aldania.app.android.util.RxLiveData
import com.aldania.app.android.util.createAndBind
import net.lucode.hackware.magicindicator.MagicIndicator

class FoodMaterialActivity : BaseActivity() {

    companion object {

        /**
         * Stores the id under the "id" key, which is the key setupArguments reads back into
         * menuId.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, FoodMaterialActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_food_material

    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val magicIndicator by lazy { findViewById<MagicIndicator>(R.id.magicIndicator) }
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }

    private var menuId = ""

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("")

        // Each title yields one fragment, created with its index (0 and 1), so the page count
        // follows the size of this list.
        val titleList = listOf("主料", "辅料")

        val fragments = titleList.mapIndexed { index, _ ->
            FoodMaterialFragment.newInstance(index, menuId)
        }

        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titleList)

        // The limit equals the page count, so with two pages both fragments stay alive after they
        // are first created instead of being destroyed when off screen.
        viewPager.offscreenPageLimit = titleList.size

        magicIndicator.createAndBind(viewPager, titleList, R.color.c_666666, R.color.c_333333)

        smartRefreshLayout.setOnRefreshListener {
            fetchPageInfo()
        }

        // Only onCallSuccess hides the loading view; on failure the error view replaces it.
        showLoadingView(smartRefreshLayout)

        fetchPageInfo()
    }

    /**
     * Holds the latest detail; every successful fetch, including one started by pull-to-refresh,
     * posts a new value here.
     */
    private val liveData = RxLiveData<FoodMenuInfo>()

    fun getInfo(): RxLiveData<FoodMenuInfo> {
        return liveData
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<FoodMenuInfo>>("http://203.0.113.10:8585/app/cookbook/detail")
            .params("id", menuId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<FoodMenuInfo>>() {

                override fun onCallSuccess(response: LzyResponse<FoodMenuInfo>) {
                    hideLoadingView()
                    setActivityTitle(response.data.title.parseEmpty())
                    liveData.postData(response.data)
                    // finishRefresh is called on both the success and error paths, so the refresh
                    // indicator stops either way.
                    smartRefreshLayout.finishRefresh()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                    smartRefreshLayout.finishRefresh()
                }
            })

    }

    override fun setupArguments(args: Bundle?) {
        args?.also {
            // If the extra is absent, the elvis return leaves setupArguments early and menuId
            // keeps its empty default, which is then sent as the "id" parameter.
            menuId = it.getString("id") ?: return
        }
    }
}
