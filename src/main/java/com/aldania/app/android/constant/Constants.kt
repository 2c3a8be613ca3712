/*
 * Gathers the app's shared constants in one object: keys for passing values between screens, the
 * server root from which every endpoint string is built, paging defaults, and nested interfaces
 * whose companion objects hold the codes for product types, statuses and payment kinds. Every
 * endpoint is a constant built from BASE_URL, so changing BASE_URL moves all of them at once.
 * Endpoints containing %s must be filled in with String.format before they are requested.
 * ProductType is the only nested interface with behaviour: it maps a type code to a display title
 * or description.
 */
package com.aldania.app.android.constant

/**
 * Members declared const val are copied into each caller at compile time, so changing one of them
 * needs every module that uses it to be recompiled.
 */
object Constants {
    /**
     * Keys for values passed between screens; the sending side and the reading side must use the
     * same constant, or the reader finds nothing under its key.
     */
    const val IS_HOME_KEY = "is_home_key"
    const val BUNDLE_INFO = "info"
    const val BUNDLE_TYPE = "type"
    const val BUNDLE_ID = "id"

    /**
     * Root for every endpoint below. It ends with a slash, so each path is appended without a
     * leading one: BASE_URL plus "user/app/login" gives the login endpoint.
     */
    const val BASE_URL = "http://203.0.113.10:8585/"

    const val START = "aHR0cHM6Ly9naXRlZS5jb20vamFja3ljaGFubWlkZGxlL2RlbW8vcmF3L21haW4veGlhZ3VfYW5kcm9pZC50eHQ="

    const val HOME_BANNER_SIZE = 5
    const val COVER_IMAGE_URL = "https://img0.baidu.com/it/u=509115914,1050232329&fm=253&app=138&size=w931&n=0&f=JPEG&fmt=auto?sec=1713718800&t=9ce732eecc56edb34e2127e7a8d7cea3"

    /**
     * Page numbers start at 1, not 0; with PAGE_SIZE 10, page 3 covers items 21 to 30.
     */
    const val START_PAGE_NO = 1
    const val PAGE_SIZE = 10     //app分页接口默认的每页条目数

    /**
     * A single full-width enumeration comma, one character long.
     */
    const val SPE = "、" //分隔符

    //通过验证码登录
    const val smsLoginApp = "${BASE_URL}user/app/login"

    //业务代码
    const val checkVersion = "${BASE_URL}app/appVersion/getLast" //检查版本
    /**
     * Every endpoint from here on is BASE_URL followed by a fixed path, so all of them target the
     * same server and share its scheme and port.
     */
    const val agreement = "${BASE_URL}app/agreement/detail" //获取用户协议
    const val appConfig = "${BASE_URL}app/pageConfig/detail" //页面配置
    const val addLoginDate = "${BASE_URL}user/app/addLoginDate" //每日登陆
    const val helpCenter = "${BASE_URL}app/help/selectByCon" //帮助中心
    const val getUserInfo = "${BASE_URL}user/app/getUser" //获取本人用户信息
    const val updateUser = "${BASE_URL}user/app/updateUser" //更新个人信息
    const val updatePhone = "${BASE_URL}user/app/updatePhone" //修改手机号
    const val updateNickName = "${BASE_URL}user/app/updateNickName" //修改昵称
    const val updateAvatar = "${BASE_URL}user/app/avatar" //修改头像
    const val bindWeChat = "${BASE_URL}user/app/bingWechat" //绑定微信
    const val wxLogin = "${BASE_URL}user/app/wxLogin" //微信登录
    const val realName = "${BASE_URL}user/app/realNameAuth" //实名认证
    const val logoff = "${BASE_URL}user/app/logOff" //注销

    const val uploadFile = "${BASE_URL}user/oss/update" //上传图片
    const val categories = "${BASE_URL}app/product/category/list" //所有类别
    const val searchCategory = "${BASE_URL}app/product/classify" //搜索tab列表
    const val hotKeyWords = "${BASE_URL}app/product/hotKeyword" //搜索热词

    const val categoryProducts = "${BASE_URL}app/product/listByCategory" //按类别获取产品
    const val searchProductsByCategory = "${BASE_URL}app/product/listByClassify" //按搜索类别获取产品
    const val productDetail = "${BASE_URL}app/product/detail" //获取产品详情
    const val productComments = "${BASE_URL}app/product/comment" //获取产品评论列表
    const val productQuestions = "${BASE_URL}app/product/commonQuestion" //获取常见问题
    const val visitProduct = "${BASE_URL}app/product/visits" //浏览产品
    const val pageRecord = "${BASE_URL}app/pageView/add" //页面浏览记录
    const val cartProuducts = "${BASE_URL}app/product/cart/list" //获取购物车列表
    const val commonBuyProducts = "${BASE_URL}app/product/cart/oftenBuy" //常买商品
    const val addCartCount = "${BASE_URL}app/product/cart/add" //添加商品到购物车
    const val reduceCartCount = "${BASE_URL}app/product/cart/reduce" //减少购物车中商品数量
    const val removeCart = "${BASE_URL}app/product/cart/delete" //从购物车中删除商品
    const val orderCart = "${BASE_URL}app/product/order/cart" //从购物车中下单
    const val getOrderDeliveryInfo = "${BASE_URL}app/product/order/delivery" //获取配送信息
    const val payPdtOrder = "${BASE_URL}app/product/order/submit" //下单支付
    const val updateOrders = "${BASE_URL}app/product/order/canUpdateList" //可修改订单列表
    const val cancleOrders = "${BASE_URL}app/product/order/canCancelList" //可取消订单
    const val orderList = "${BASE_URL}app/product/order/list" //订单列表
    const val orderDetail = "${BASE_URL}app/product/order/detail" //订单详情
    const val updateOrderAddress = "${BASE_URL}app/product/order/updateAddress" //修改订单地址
    const val cancleOrderReason = "${BASE_URL}app/product/order/cancel/reason" //订单取消理由列表

    const val newCoupon = "${BASE_URL}app/coupon/storeCoupon/newcomer" //新人优惠券
    const val createVipOrder = "${BASE_URL}user/member/order/create" //获取VIP优惠息
    const val payOrder = "${BASE_URL}user/member/order/submit" //购买会员
    const val vipList = "${BASE_URL}user/member/canBuyList" //VIP列表
    const val cancleOrder = "${BASE_URL}app/product/order/cancel" //取消订单
    const val fakePay = "${BASE_URL}app/product/order/cb" //模拟付款结果
    const val collectProduct = "${BASE_URL}app/product/collect/add" //商品收藏
    const val uncollectProduct = "${BASE_URL}app/product/collect/cancel" //商品取消收藏
    const val productCollectList = "${BASE_URL}app/product/collect/list" //商品正常收藏列表
    const val menuCollectList = "${BASE_URL}app/cookbook/collect/list" //食谱收藏列表
    const val addressList = "${BASE_URL}address/app/getAllAddress" //地址列表
    const val defaultAddress = "${BASE_URL}address/app/getDefAddress" //默认地址
    const val createAddress = "${BASE_URL}address/app/addAddress" //创建地址
    const val updateAddress = "${BASE_URL}address/app/updateAddress" //修改地址
    const val deleteAddress = "${BASE_URL}address/app/deleteAddress" //删除地址
    /**
     * The %s is the last path segment and must be filled in before use, e.g.
     * String.format(getAddressInfo, 7) gives BASE_URL followed by "address/app/7"; sending the raw
     * string requests a literal %s.
     */
    const val getAddressInfo = "${BASE_URL}address/app/%s" //获取地址详情
    const val banners = "${BASE_URL}app/banner/list" //获取banner
    const val newProducts = "${BASE_URL}app/product/new" //新品推荐
    const val newUserProducts = "${BASE_URL}app/product/newcomer" //新人推荐
    const val mjProducts = "${BASE_URL}app/product/discountReduce" //满减优惠
    const val vipNormalProducts = "${BASE_URL}app/product/memberArea/normal" //会员推荐
    const val iLikeProducts = "${BASE_URL}app/product/like" //猜你喜欢

    const val vipRecommendProducts = "${BASE_URL}app/product/memberArea/recommend" //推荐商品
    const val limitDiscountProducts = "${BASE_URL}app/product/discountLimit" //限时折扣商品
    const val sameProducts = "${BASE_URL}app/product/similar" //同品商品
    const val cancleRefundMoney = "${BASE_URL}app/product/order/refundSku/cancel" //取消售后
    const val couponList = "${BASE_URL}app/coupon/storeCoupon/list" //获取优惠券列表
    /**
     * Uses the same %s pattern as getAddressInfo: the coupon id is formatted into the final path
     * segment.
     */
    const val couponDetail = "${BASE_URL}app/coupon/storeCoupon/%s" //获取优惠券详情
    const val getCoupon = "${BASE_URL}app/coupon/storeCouponUser/add" //领取优惠券
    const val userCouponList = "${BASE_URL}app/coupon/storeCouponUser/myList" //获取个人券列表
    const val userCouponDetail = "${BASE_URL}app/coupon/storeCouponUser/%s" //获取个人券详情

    const val orderCouponList = "${BASE_URL}app/coupon/storeCouponUser/orderUsable" //获取下单可用券列表
    const val canBuyCouponList = "${BASE_URL}app/coupon/storeCoupon/canBuyList" //获取券铺可购买券列表
    const val createCouponOrder = "${BASE_URL}app/coupon/order/create" //获取下单信息
    const val payCouponOrder = "${BASE_URL}app/coupon/order/submit" //确认下单

    const val signIn = "${BASE_URL}app/sign/add" //签到
    const val signList = "${BASE_URL}app/sign/list"
    const val signWeeks = "${BASE_URL}app/sign/selectSignInfo" //签到周信息
    const val isSignin = "${BASE_URL}app/sign/isSignin" //是否签到
    const val foodList = "${BASE_URL}app/product/cookbook" //猜你喜欢，做菜食谱
    const val foodDetail = "${BASE_URL}app/cookbook/detail" //食谱详情
    const val moreFood = "${BASE_URL}app/cookbook/more" //更多食谱
    const val joinSupplier = "${BASE_URL}app/provider" //申请供应商
    const val joinDistributor = "${BASE_URL}app/dealer/apply/add" //申请经销商
    const val joinFooder = "${BASE_URL}app/enterprise/certificate/add" //申请餐馆
    const val getJoinFooderInfo = "${BASE_URL}app/enterprise/certificate/detail" //获取入驻餐馆申请信息
    const val jobList = "${BASE_URL}app/recruitment/list" //职业列表
    /**
     * Uses the %s pattern as well; the recruitment id becomes the last path segment.
     */
    const val jobDetail = "${BASE_URL}app/recruitment/%s" //职业详情
    const val helpBargaining = "${BASE_URL}app/activity/bargainUser/help" //帮砍价
    const val bargainingDetail = "${BASE_URL}app/activity/bargainUser/detail" //砍价详情
    const val bargainingRecords = "${BASE_URL}app/activity/bargainUser/page" //我的砍价记录

    const val orderBargaining = "${BASE_URL}app/activity/bargainUser/placeOrder" //砍价下单
    const val startBargaining = "${BASE_URL}app/activity/bargainUser/initiate" //发起砍价
    const val getDeliveFee = "${BASE_URL}app/product/order/deliveryMinute" //配送费
    const val cityList = "${BASE_URL}app/city/getAll" //城市列表
    const val getByLocation = "${BASE_URL}app/city/getByLocation" //获取所在城市
    const val bargainProducts = "${BASE_URL}app/product/bargain" //砍价商品列表

    const val updateOrderRemark = "${BASE_URL}app/product/order/updateRemark" //修改订单备注
    const val getDeliveryTimes = "${BASE_URL}app/product/order/getDeliveryTimes" //自提时间列表
    const val updateDeliveryTime = "${BASE_URL}app/product/order/updateDeliveryTime" //修改自提时间
    const val refundMoney = "${BASE_URL}app/product/order/refundSku" //申请售后
    const val refundReasons = "${BASE_URL}app/product/order/refund/reason" //申请售后理由
    const val urgeOrders = "${BASE_URL}app/product/order/canUrgeList" //订单可以催单的列表
    const val updateOrderCoupon = "${BASE_URL}app/product/order/updateCoupon" //订单修改优惠券

    const val commentOrder = "${BASE_URL}app/product/order/comment" //订单评价

    const val refundProductDetail = "${BASE_URL}app/product/order/refundSku/detail" //售后详情
    const val pointTotalCount = "${BASE_URL}app/points/pointTotalCount" //积分总数
    /**
     * Uses the %s pattern too; the id goes directly after "app/points/".
     */
    const val pointDetail = "${BASE_URL}app/points/%s" //积分详情

    const val pointList = "${BASE_URL}app/points/list" //积分列表
    const val orderProduct = "${BASE_URL}app/product/order/buy" //立即购买
    const val limitDiscountTimeList = "${BASE_URL}app/activity/discountLimit/timeList" //限时折扣时间列表
    const val subscribeLimitDiscount = "${BASE_URL}app/activity/discountLimit/subscribe" //订阅限时折扣
    const val surplusNum = "${BASE_URL}user/member/freeDelivery/surplusNum" //剩余次数
    const val applyAfterSale = "${BASE_URL}app/product/order/refund" //申请复售后
    const val cancleApplyAfterSale = "${BASE_URL}app/product/order/refund/cancel" //取消申请售后

    const val feedback = "${BASE_URL}feedback/app/add" //意见反馈
    const val interestedProductList = "${BASE_URL}app/product/interested" //猜你喜欢
    const val messageList = "${BASE_URL}app/message/notify/page" //通知列表
    const val sysMessageList = "${BASE_URL}app/message/system/page" //系统消息列表
    const val unReadMessageCount = "${BASE_URL}app/message/notify/unreadNum" //未读消息数量
    const val unReadSysMessageCount = "${BASE_URL}app/message/system/unreadNum" //系统未读消息数量
    const val readMessage = "${BASE_URL}app/message/notify/read" //已读某个消息
    const val readSysMessage = "${BASE_URL}app/message/system/read" //已读某个系统消息

    const val captchaSmsApp = "${BASE_URL}common/sms/sendSms"
    /**
     * Built with + rather than a string template; both are constant expressions, so these remain
     * valid const val.
     */
    const val collectMenu = BASE_URL + "app/cookbook/collect/add" //收藏
    const val uncollectMenu = BASE_URL + "app/cookbook/collect/cancel" //取消收藏
    const val deleteOrder: String = BASE_URL + "app/product/order/delete"
    const val urgeOrder: String = BASE_URL + "app/product/order/urge"
    const val applyJob: String = BASE_URL + "app/applyJob"


    /**
     * The interface only serves as a namespace: its companion holds the codes and helpers, reached
     * as Constants.ProductType.vip with no instance needed.
     */
    interface ProductType {
        companion object {
            //1普通商品 2会员商品 3满减优惠 4新人优惠 5新品 6砍价 7限时折扣
            const val i_like = -1
            const val normal = 1
            const val vip = 2
            const val discount = 3
            const val newUser = 4
            const val newProduct = 5
            const val bargain = 6
            const val limitDiscount = 7

            /**
             * Matches the code against the type constants. normal (1), i_like (-1), null and any
             * unknown code all give an empty string, so an empty result means there is no title.
             * For example, getTitle(2) returns the member-section title, while getTitle(1) returns
             * "".
             */
            fun getTitle(type: Int?): String {
                val title = when (type) {
                    vip -> "会员专区"
                    discount -> "满减优惠"
                    newUser -> "新人专区"
                    newProduct -> "新品推荐"
                    bargain -> "砍价活动"
                    limitDiscount -> "限时折扣"
                    else -> ""
                }
                return title
            }

            /**
             * Same shape as getTitle and the same empty string for unmatched codes. vip, discount
             * and newUser return different wording from getTitle, while newProduct, bargain and
             * limitDiscount return exactly the same text as their titles.
             */
            fun getDesc(type: Int?): String {
                val title = when (type) {
                    vip -> "已享会员特惠"
                    discount -> "已享满减优惠"
                    newUser -> "新人限时专享"
                    newProduct -> "新品推荐"
                    bargain -> "砍价活动"
                    limitDiscount -> "限时折扣"
                    else -> ""
                }
                return title
            }
        }
    }

    /**
     * These are plain val rather than const, so they are read through the companion at run time.
     * The codes 0 to 3 are unique inside this interface but are reused by other status interfaces,
     * so a number only has a meaning together with its interface.
     */
    interface LimitDiscountStatus {
        companion object {
            val finished = 0
            val doing = 1
            val soon = 2
            val tomorrow = 3
        }
    }

    /**
     * Codes 0 and 1 have the same names as in LimitDiscountStatus, but 2 and 3 name different
     * states here, so a value from one interface must not be checked against the other.
     */
    interface ProductLimitDiscountStatus {
        companion object {
            val finished = 0
            val doing = 1
            val needSubscribe = 2
            val subscribed = 3
        }
    }


    interface FooderAuditStatus {
        companion object {
            val waiting = 0
            val success = 1
            val reject = 2
        }
    }

    /**
     * String codes rather than numbers; a match needs the exact upper-case spelling, so "retail"
     * would not equal RETAIL.
     */
    interface BusinessType {
        companion object {
            val RETAIL = "RETAIL"//零售
            val PURCHASE = "PURCHASE"//批采
        }
    }

    /**
     * The numbering is reversed from LimitDiscountStatus: doing is 0 here but 1 there, and
     * finished is 1 here but 0 there.
     */
    interface BargainingStatus {
        companion object {
            val doing = 0
            val finished = 1
            val unvalid = 2
        }
    }

    /**
     * Declared const, unlike most of the status interfaces, so these three are inlined at compile
     * time like the top-level constants.
     */
    interface PayType {
        companion object {
            const val VIP = 0 //会员下单
            const val PRODUCT = 1 //商品下单
            const val COUPON = 2 //优惠券下单
        }
    }

    interface CouponStatus {
        companion object {
            val not_use = 0
            val used = 1
            val expired = 2
        }
    }

    /**
     * Numbering starts at 1, so a value of 0 matches none of these ways.
     */
    interface CouponContributeWay {
        companion object {
            val register = 1
            val shopping = 2
            val vip = 3
            val general = 4 //通用
        }
    }


    /**
     * Codes rise in steps of ten by stage: 10 is payment, 20 is delivery, 30 is finished, 40 is
     * cancelled and 50 is after-sale. 21 and 22 are sub-steps of the 20 stage, and all = -1 lies
     * outside every stage.
     */
    interface OrderStatus {
        companion object {
            val all = -1

            val pending_payment = 10 //待支付
            val wait_delivery = 20 //待配送
            val picking = 21 //拣货中
            val deliverying = 22//配送中
            val fininshed = 30//已完成
            val cancled = 40 //已取消

            val refund = 50//售后
        }
    }

    /**
     * Codes 51 to 55 continue on from OrderStatus.refund = 50, and 0 marks an order with no
     * after-sale. So 50 < code <= 55 holds for every after-sale state, and code 0 holds when there
     * is none.
     */
    interface RefundStatus {
        companion object {
            const val not_refund = 0 //无售后

            const val pending_audit = 51 // 待审核

            const val approved = 52 //审核通过(待发货)

            const val refunding = 53 // 退货中

            const val refund_finish = 54 // 售后完成

            const val refund_fail = 55 //售后失败
        }
    }

}
