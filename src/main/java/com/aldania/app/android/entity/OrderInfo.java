/*
 * Order model shared by checkout and order detail. It holds amounts as strings, the receiver's
 * address and coordinates, delivery and coupon choices, status codes, and nested refund, delivery,
 * picker and rider objects. updateCoupon copies recalculated price fields from a fresh order into
 * this one and leaves products and receiver data alone. getCountDown turns the expiry timestamp,
 * in seconds, into milliseconds left.
 */
package com.aldania.app.android.entity;

import java.util.List;

/**
 * Money fields such as payAmount, skuAmount, deliveryAmount and couponAmount are strings and stay
 * null unless assigned, so parse and null-check them before any arithmetic.
 */
public class OrderInfo {
    /**
     * 订单ID
     */
    private String id;
    /**
     * 订单编号
     */
    private String no;
    /**
     * 支付金额
     */
    private String payAmount;
    /**
     * 商品合计数量
     */
    private String totalProductNum;
    /**
     * 商品
     */
    private List<CartProductInfo> products;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 过期时间戳
     */
    private long expireTimestamp;
    /**
     * 订单状态0待付款，1待配送，22待收货 31待配送，32配送中，33待自提 ，4已完成，5已取消
     */
    private int status;
    /**
     * 收货人备注
     */
    private String receiverRemark;
    /**
     * 收货人姓名
     */
    private String receiverName;
    /**
     * 收货人手机
     */
    private String receiverPhone;
    /**
     * 收货人地址
     */
    private String receiverAddress;
    /**
     * 收货人经度
     */
    private String receiverLongitude;
    /**
     * 收货人纬度
     */
    private String receiverLatitude;
    /**
     * 收货人地址表id
     */
    private String receiverAddressId;
    /**
     * 商品总金额
     */
    private String skuAmount;
    /**
     * 送达时间
     */
    private String deliveryTime;
    /**
     * 配送费
     */
    private String deliveryAmount;
    /**
     * 实际支付配送费
     */
    private String deliveryPayAmount;
    /**
     * 配送费减免文案
     */
    private String deliveryReduceName;
    /**
     * 优惠券抵扣金额
     */
    private String couponAmount;
    /**
     * 优惠券id,多个优惠券"-"拼接
     */
    private String couponUserId;
    /**
     * 取消原因
     */
    private String cancelReason;
    /**
     * 取消备注(输入的)
     */
    private String cancelRemark;
    /**
     * 是否可以使用优惠券 true(可以使用),false(不可以使用)
     */
    private boolean canUseCoupon;
    /**
     * 是否有可以使用的优惠劵 true(有),false(没有)
     */
    private boolean hasCoupons;
    /**
     * 提货状态：0-未配送，1-配送中，2-确认收货
     */
    private int pickStatus;
    /**
     * 退货对象
     */
    private RefundInfo refundInfo;
    /**
     * 评论标识 0-未评论 1-已评论
     */
    private int commentFlag;
    /**
     * 配送完成图片
     */
    private String deliveryFinishPic;
    /**
     * 配送对象
     */
    private DeliveryInfo deliveryInfo;
    /**
     * 子单状态
     */
    private int subStatus;
    /**
     * 拣货员对象信息
     */
    private PickerInfo pickerInfo;
    /**
     * 骑手数据对象
     */
    private DeliveryUserInfo deliveryUserIno;
    /**
     * 满减优惠金额
     */
    private String discountReduceAmount;
    /**
     * 多个业务的业务类型
     */
    private String businessType;

    /**
     * Returns the raw businessType string; this class neither splits nor checks it, and there is
     * no setter.
     */
    public String getBusinessType() {
        return businessType;
    }

    /**
     * Unlike canUseCoupon, hasCoupons has a setter, so a caller can change whether any coupon is
     * available after the order is loaded.
     */
    public void setHasCoupons(boolean hasCoupons) {
        this.hasCoupons = hasCoupons;
    }

    public boolean isHasCoupons() {
        return hasCoupons;
    }

    /**
     * 更新订单页面使用的优惠券数据
     */
    public void updateCoupon(OrderInfo innerOrder) {
        //选择优惠劵或者选择配送时间就会刷新订单内部item 支付金额,配送费和优惠券金额
        skuAmount = innerOrder.skuAmount;
        // The first statement reads innerOrder, so a null argument throws NullPointerException
        // before any field changes. Values are replaced, not merged, so a null in innerOrder wipes
        // the value here. deliveryPayAmount, deliveryTime, products and receiver data are not
        // copied and keep this order's values.
        deliveryReduceName = innerOrder.deliveryReduceName;
        deliveryAmount = innerOrder.deliveryAmount;
        couponAmount = innerOrder.couponAmount;
        payAmount = innerOrder.payAmount;
        //选中优惠券使用的字段
        couponUserId = innerOrder.couponUserId;
        // The full-reduction amount is replaced together with payAmount, so both come from the
        // same recalculated order.
        discountReduceAmount = innerOrder.discountReduceAmount;
    }

    public boolean isCanUseCoupon() {
        return canUseCoupon;
    }

    public String getDiscountReduceAmount() {
        return discountReduceAmount;
    }

    public void setDiscountReduceAmount(String discountReduceAmount) {
        this.discountReduceAmount = discountReduceAmount;
    }

    public int getPickStatus() {
        return pickStatus;
    }

    public RefundInfo getRefundInfo() {
        return refundInfo;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public String getDeliveryFinishPic() {
        return deliveryFinishPic;
    }

    /**
     * Nested objects such as deliveryInfo, pickerInfo, refundInfo and the rider object are null
     * unless assigned, so check them before reading their fields.
     */
    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public PickerInfo getPickerInfo() {
        return pickerInfo;
    }

    public DeliveryUserInfo getDeliveryUserIno() {
        return deliveryUserIno;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getCancelRemark() {
        return cancelRemark;
    }

    public String getDeliveryReduceName() {
        return deliveryReduceName;
    }

    public String getDeliveryPayAmount() {
        return deliveryPayAmount;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getCouponUserId() {
        return couponUserId;
    }

    public String getDeliveryAmount() {
        return deliveryAmount;
    }

    public String getSkuAmount() {
        return skuAmount;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getReceiverRemark() {
        return receiverRemark;
    }

    public void setReceiverRemark(String receiverRemark) {
        this.receiverRemark = receiverRemark;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getReceiverLongitude() {
        return receiverLongitude;
    }

    public String getReceiverLatitude() {
        return receiverLatitude;
    }

    public String getReceiverAddressId() {
        return receiverAddressId;
    }

    public String getNo() {
        return no;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getTotalProductNum() {
        return totalProductNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this order.
     */
    public List<CartProductInfo> getProducts() {
        return products;
    }

    /**
     * The status codes are listed on the field; both 1 and 31 are documented as awaiting delivery,
     * so a check for that state may need to test both.
     */
    public int getStatus() {
        return status;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setTotalProductNum(String totalProductNum) {
        this.totalProductNum = totalProductNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Expects seconds since the epoch, which getCountDown multiplies by 1000; passing milliseconds
     * here would make the countdown 1000 times too long.
     */
    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * Example: expireTimestamp 2000 with the clock at 1,940,000 ms gives 60,000 ms, one minute
     * left. A past expiry gives a negative result, and an unset timestamp of 0 gives minus the
     * current time.
     */
    public long getCountDown() {
        //订单过期时间得到的是秒 而system.currentTime获取的是毫秒 需要转换一下
        return expireTimestamp * 1000 - System.currentTimeMillis();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProducts(List<CartProductInfo> products) {
        this.products = products;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReceiverAddressId(String receiverAddressId) {
        this.receiverAddressId = receiverAddressId;
    }

    public void setSkuAmount(String skuAmount) {
        this.skuAmount = skuAmount;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    /**
     * Each receiver setter changes one field only; setting a new address does not update the
     * coordinates or the address id, so set them together.
     */
    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public void setReceiverLongitude(String receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    public void setReceiverLatitude(String receiverLatitude) {
        this.receiverLatitude = receiverLatitude;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelRemark(String cancelRemark) {
        this.cancelRemark = cancelRemark;
    }

    public void setDeliveryReduceName(String deliveryReduceName) {
        this.deliveryReduceName = deliveryReduceName;
    }

    /**
     * updateCoupon leaves deliveryTime alone, so a newly chosen slot is stored only through this
     * setter.
     */
    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryAmount(String deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    /**
     * The fee actually paid is not copied by updateCoupon, while deliveryAmount is, so set it here
     * when it changes.
     */
    public void setDeliveryPayAmount(String deliveryPayAmount) {
        this.deliveryPayAmount = deliveryPayAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    /**
     * The value may hold several coupon ids joined with "-"; it is stored as given, without
     * splitting.
     */
    public void setCouponUserId(String couponUserId) {
        this.couponUserId = couponUserId;
    }
}
