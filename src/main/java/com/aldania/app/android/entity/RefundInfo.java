/*
 * Refund summary nested in OrderInfo: status, reason, amount, proof pictures, remarks, operation
 * time, and an expiry timestamp in seconds that getCountDown turns into milliseconds remaining.
 * All fields are read-only.
 */
package com.aldania.app.android.entity;

import java.util.List;

public class RefundInfo {
    /**
     * 退款状态： 0申请，1拒绝，2同意，3退款成功，4退款失败
     */
    private int refundStatus;
    /**
     * 退款理由
     */
    private String refundReason;
    /**
     * 退款金额
     */
    private String refundAmount;
    /**
     * 退款凭证图片地址
     */
    private List<String> refundPicUrl;


    /**
     * 退款过期时间戳
     */
    private long refundExpireTimestamp;

    /**
     * 退款备注
     */
    private String refundRemark;

    /**
     * 退款驳回时的原因
     */
    private String refundAuditRemark;
    /**
     * 退款操作时间
     */
    private String optTime;

    public String getOptTime() {
        return optTime;
    }

    /**
     * Example: refundExpireTimestamp 500 with the clock at 440,000 ms gives 60,000 ms. An unset
     * expiry of 0 gives minus the current time.
     */
    public long getCountDown() {
        //过期时间得到的是秒 而system.currentTime获取的是毫秒 需要转换一下
        return refundExpireTimestamp * 1000 - System.currentTimeMillis();
    }

    public String getRefundAuditRemark() {
        return refundAuditRemark;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public List<String> getRefundPicUrl() {
        return refundPicUrl;
    }

    public String getRefundRemark() {
        return refundRemark;
    }

    /**
     * Here 1 means rejected and 2 approved, the reverse of ProductRefundInfo.status.
     */
    public int getRefundStatus() {
        return refundStatus;
    }

    public String getRefundAmount() {
        return refundAmount;
    }
}
