/*
 * Refund record for one product or document: refund and external numbers, amount, reason, remark,
 * proof pictures, audit status and remark, expiry, creation and operation times. What orderNo
 * refers to depends on type, so read them together, for example type 2 means orderNo is a
 * shipping-order number. All fields are read-only.
 */
package com.aldania.app.android.entity;

import java.util.List;

public class ProductRefundInfo {
    /**
     * 退款id
     */
    private String id;
    /**
     * 订单商品Id
     */
    private String orderSkuId;
    /**
     * 订单Id
     */
    private String orderId;
    /**
     * 退款单号
     */
    private String refundNo;
    /**
     * 退款金额
     */
    private String refundAmount;
    /**
     * 退款类型0商品，1备货单 2发货单 3提货单
     */
    private int type;
    /**
     * 退款原因
     */
    private String refundReason;
    /**
     * 退款备注
     */
    private String refundRemark;
    /**
     * 退款凭证图片地址
     */
    private List<String> refundPicUrls;
    /**
     * 编号(订单编号或备货单编号或发货单编号或提货单编号)
     */
    private String orderNo;
    /**
     * 外部退款编号
     */
    private String refundOutNo;
    /**
     * 退款审核状态 0待审核 1审核通过 2审核驳回 3退款成功 4退款失败
     */
    private int status;
    /**
     * 退款过期时间
     */
    private String refundExpireTime;
    /**
     * 退款审核备注
     */
    private String refundAuditRemark;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 退款操作时间
     */
    private String optTime;

    public String getOptTime() {
        return optTime;
    }

    /**
     * RefundInfo holds the same kind of list in a field named refundPicUrl.
     */
    public List<String> getRefundPicUrls() {
        return refundPicUrls;
    }

    public String getOrderSkuId() {
        return orderSkuId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRefundAuditRemark() {
        return refundAuditRemark;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public int getType() {
        return type;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRefundOutNo() {
        return refundOutNo;
    }

    public String getRefundRemark() {
        return refundRemark;
    }

    public String getId() {
        return id;
    }

    /**
     * Here 1 means approved and 2 rejected, which is the reverse of RefundInfo.refundStatus, so do
     * not share status checks between the two classes.
     */
    public int getStatus() {
        return status;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    /**
     * The expiry arrives as a string, unlike RefundInfo's numeric timestamp, so this class offers
     * no countdown helper.
     */
    public String getRefundExpireTime() {
        return refundExpireTime;
    }
}
