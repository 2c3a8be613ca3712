/*
 * Holds an enterprise's contact name and phone, user id and name, identity-card front and back
 * images, business license and an audit status with its remark. It implements Serializable but
 * declares no serialVersionUID, so the JVM derives one from the class shape, and adding or
 * removing a field stops older serialized copies from reading back.
 */
package com.aldania.app.android.entity;

import java.io.Serializable;

public class FooderInfo implements Serializable {
    private String id;
    private String userId;
    private String contactName;
    private String contactPhone;
    private String enterpriseName;
    /**
     * The audit state is an int code whose values are not defined here; auditRemark carries the
     * text that goes with it.
     */
    private int auditStatus;
    /**
     * 身份证正面照
     */
    private String idCardFront;
    /**
     * 身份证反面照
     */
    private String idCardBack;
    /**
     * 营业执照
     */
    private String businessLicense;
    private String auditRemark;
    private String userName;

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getContactName() {
        return contactName;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getAuditRemark() {
        return auditRemark;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getUserId() {
        return userId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }
}
