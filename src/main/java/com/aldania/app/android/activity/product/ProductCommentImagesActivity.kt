/*
 * Shows a fixed list of image URLs from the start intent as a four-column grid inside a
 * pull-to-refresh layout, and opens a full-screen gallery when an image is tapped. start() puts
 * the list and an id into the intent, setupArguments() reads them back under the same keys, and
 * initView() wires up the grid, the refresh delegate and the click handler. The refresh delegate
 * makes no network call: every page request is answered with the same imageUrls list.
 */
package com.aldania.app.android.activity.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.littlejerk.rvdivider.builder.XGridBuilder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.ProductCommentImageAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.util.SimpleOnRefreshLoadMoreListener
import com.aldania.app.android.util.dp
import com.yanzhenjie.album.Album
import java.util.ArrayList

class ProductCommentImagesActivity : BaseActivity() {

    private var productId: String? = null
    /**
     * Null when the "info" extra is missing or is not an ArrayList, because setupArguments() uses
     * a safe cast.
     */
    var imageUrls: ArrayList<String>? = null
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private lateinit var mAdapter: ProductCommentImageAdapter

    companion object {
        fun start(context: Context, id: String?, imageList: ArrayList<String>?) {
            val intent = Intent(context, ProductCommentImagesActivity::class.java)
            intent.putExtra("info", imageList)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_refresh_list

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("图片")
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        mAdapter = ProductCommentImageAdapter()
        recyclerView.adapter = mAdapter

        // Load-more is turned off because loadPage() answers every page with the whole list.
        smartRefreshLayout.setEnableLoadMore(false)
        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false)

        recyclerView.setPadding(16.dp, 26.dp, 16.dp, 26.dp)
        recyclerView.clipToPadding = false
        recyclerView.addItemDecoration(
                XGridBuilder(this).setVLineSpacing(12F).setHLineSpacing(16F).build()
        )

        // The tapped position is used as an index into imageUrls, the same list that loadPage()
        // supplies as the data, and the gallery opens read-only because checkable is false.
        mAdapter.setOnItemClickListener { _, _, position ->
            Album.gallery(this)
                    .checkedList(imageUrls)
                    .currentPosition(position)
                    .checkable(false)
                    .start()
        }

    }

    private val refreshLayoutDelegate by lazy {
        object : SimpleOnRefreshLoadMoreListener() {
            override fun loadPage(
                page: Int,
                actionSuccess: (Int, List<*>?) -> Unit,
                actionError: (Int, String?) -> Unit
            ) {
                actionSuccess(page, imageUrls)
            }

            override fun invokeActivity(block: (BaseActivity) -> Unit) = block(this@ProductCommentImagesActivity)
        }
    }

    override fun setupArguments(args: Bundle?) {
        productId = args?.getString("id")
        imageUrls = args?.getSerializable("info") as? ArrayList<String>
    }

}
