/*
 * Models a product for lists and answers OnProductListener queries from its sku data. Two lazily
 * built caches derive display data: productLables merges the server labels with a type-specific
 * tag, and skuList builds the choosable spec rows that needChoose and isMultipleChoose read.
 * Assigning productList switches itemType to 1, which a multi-type adapter reads to pick a layout.
 * Both caches are filled on first read and never rebuilt, so the fields they draw on must be set
 * before that.
 */
package com.aldania.app.android.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.safeGet
import java.io.Serializable

/***
 *
 * 商品信息
 *
 */
class ProductInfo : Serializable,MultiItemEntity,Cloneable,OnProductListener {


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, so the lists and both caches are shared with the
        // original.
        return super.clone()
    }


    var status : Int = 0
    var name : String? = null
    var image : String? = null


    /**
     * productType
     * 3-满减
     * 4-新人专享
     */

    var productType = Constants.ProductType.normal

    //标签
    var labels : List<ProductLableInfo>? = null
        private set

    private var lablesCache : ArrayList<ProductLableInfo> ? = null
    /***
     *
     *
     * 业务类型
     */
    var businessType : String? = null

    // 折扣限购状态
    var discountLimitStatus : Int? = null

    var discountLimitTimestamp: Long = 0

    //详情描述
    var description : String? = null
        private set

    //商品id
    var id : String = ""
        private set

    var descImage : String? = null
        private set

    //市场售价
    var marketPrice : String? = null
        private set


    //sku信息
    var skus : List<SkuInfo>? = null
        private set

    //商品规格信息
    var specRemarks : List<SpecRemarkInfo>? = null
        private set

    var specTitle : String? = null
        private set

    var detailImages : List<String>? = null
        private set

    var discountReduceVo : DiscountReduceInfo? = null
        private set

    var isCollect : Boolean = false
        private set

    var isMultipleSpec = false
        private set

    var productList : List<ProductInfo>? = null
        set(value) {
            field = value
            itemType = 1
        }

    val price = "0"

    override  var itemType = 0
        private set

    private var skuInnerList : ArrayList<SpecRemarkInfo>? = null

    val productLables : List<ProductLableInfo> get() {
        // Once built, the cached list is returned even if labels, productType or discountReduceVo
        // change later.
        lablesCache?.let {
            return it
        }
        ArrayList<ProductLableInfo>().also {
            labels?.let { labels -> it.addAll(labels) }
            when(productType) {
                // Discount products append a spend-then-reduce tag built from skuAmount and
                // reduceAmount, with "0" passed to Common.parseEmpty as the fallback; no tag is
                // added when discountReduceVo is null.
                Constants.ProductType.discount -> discountReduceVo?.let { reduceInfo ->
                    it.add(ProductLableInfo("满${Common.parseEmpty(reduceInfo.skuAmount, "0")}减${Common.parseEmpty(reduceInfo.reduceAmount, "0")}", ""))
                }

                Constants.ProductType.newUser -> it.add(ProductLableInfo("新人专享", ""))

            }

        }.let {
            lablesCache = it
            return it
        }
    }

    fun needChoose() : Boolean
    {
        return !skuList().isNullOrEmpty()
    }


    fun skuList(): ArrayList<SpecRemarkInfo>? {
        // Built only once. With isMultipleSpec, a spec row comes first: it is titled specTitle or
        // a default, flagged isSpec and carries skus. Any specRemarks follow it. A product with
        // neither yields an empty list, not null.
        if(skuInnerList == null) {
            ArrayList<SpecRemarkInfo>().let {
                skuInnerList = it
                if(isMultipleSpec) {
                    skuInnerList?.let {
                        it.add(SpecRemarkInfo()
                            .also { item ->
                                item.title = specTitle ?: "规格"
                                item.isSpec = true
                                item.skuInfos = skus
                            })
                    }

                }
                specRemarks?.takeIf { it.isNotEmpty() }?.let {
                    skuInnerList?.addAll(it)
                }

            }

        }

        return skuInnerList
    }

    override fun productId(): String {
        return id
    }

    override fun productVol(): Int {
       if(!isMultipleSpec)
           // A single-spec product reports its first sku's stock. Int.MAX_VALUE is returned when
           // that lookup gives no sku or no stock, and for every multi-spec product.
           return skus.safeGet(0)?.stock ?: Int.MAX_VALUE
        else
           return Int.MAX_VALUE
    }

    override fun productSkuIdVal(): String? {
        if(!isMultipleSpec) {
            // Only a single-spec product has one fixed sku id here.
            return skus.safeGet(0)?.id
        }
        return null
    }

    override fun isMultipleChoose( isAll : Boolean): Boolean {
        // With isAll, any spec or remark rows count as needing a choice; otherwise only multi-spec
        // does.
        return if(isAll) needChoose() else isMultipleSpec
    }

}
