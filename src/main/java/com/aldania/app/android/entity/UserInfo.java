/*
 * Serializable user profile whose private fields map to JSON keys, mostly through Gson's
 * @SerializedName, and are read back through getters. isVip and isNewUser turn the int member and
 * newcomer flags into booleans by comparing with 1. updateDetail copies most profile fields from
 * another instance onto this one while leaving the token and a few other fields untouched.
 * setUserToken is the only setter, so the token is the one value code can change directly.
 */
package com.aldania.app.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Fixed id so Java serialization still accepts stored instances after compatible changes to
     * the class.
     */
    public static final long serialVersionUID = 1393872693567239103L;

    /**
     * isVip compares this with 1; 0, which the field keeps when the key is absent, and any other
     * value mean not a member.
     */
    private int memberFlag;
    private int newcomerFlag;
    /**
     * Kept as raw text; nothing here parses the date.
     */
    private String memberExpireDate;
    /**
     * Exposed only as the raw int; no boolean helper interprets it.
     */
    private int enterpriseCertificateFlag;

    public int getEnterpriseCertificateFlag() {
        return enterpriseCertificateFlag;
    }

    public String getMemberExpireDate() {
        return memberExpireDate;
    }

    /**
     * Only the value 1 counts as new; 0, including when the key was missing, does not.
     */
    public boolean isNewUser(){
        return newcomerFlag == 1;
    }
    /**
     * Gson fills this from the key accessToken, or from token when that alternate name appears
     * instead.
     */
    @SerializedName(alternate = "token", value = "accessToken")
    private String userToken;

    @SerializedName("userType")
    private String userType;

    @SerializedName("sessionKey")
    private String sessionKey;

    //登录类型
    private String loginType;

    //积分
    @SerializedName("Stringegral")
    private String Stringegral;

    @SerializedName("cardId")
    private String cardId;

    @SerializedName("addres")
    private String addres;

    /**
     * Copies every profile field except userToken, Stringegral, signNum and logStringype from the
     * given instance, so those four keep their current values. Each copy is a plain assignment, so
     * a null or 0 in the source overwrites what this object held.
     */
    public void updateDetail(UserInfo userInfo) {
        // A null source leaves this object unchanged.
        if (userInfo == null) {
            return;
        }
        this.memberFlag = userInfo.memberFlag;
        this.orderCount = userInfo.orderCount;
        this.totalOrderAmount = userInfo.totalOrderAmount;

        this.uid = userInfo.uid;
        this.userName = userInfo.userName;
        this.realName = userInfo.realName;
        this.birthday = userInfo.birthday;
        this.cardId = userInfo.cardId;
        this.mark = userInfo.mark;
        this.partnerId = userInfo.partnerId;
        this.groupId = userInfo.groupId;
        this.nickname = userInfo.nickname;
        this.avatar = userInfo.avatar;
        this.phone = userInfo.phone;
        this.addIp = userInfo.addIp;
        this.lastIp = userInfo.lastIp;
        this.nowMoney = userInfo.nowMoney;
        this.brokeragePrice = userInfo.brokeragePrice;
        this.integral = userInfo.integral;
        this.status = userInfo.status;
        this.level = userInfo.level;
        this.spreadUid = userInfo.spreadUid;
        this.spreadTime = userInfo.spreadTime;
        this.userType = userInfo.userType;
        this.isPromoter = userInfo.isPromoter;
        this.payCount = userInfo.payCount;
        this.spreadCount = userInfo.spreadCount;
        this.addres = userInfo.addres;
        this.adminid = userInfo.adminid;
        this.loginType = userInfo.loginType;
        this.openId = userInfo.openId;
        this.sessionKey = userInfo.sessionKey;
        this.isDel = userInfo.isDel;
        this.email = userInfo.email;
        this.newcomerFlag = userInfo.newcomerFlag;
        this.memberExpireDate = userInfo.memberExpireDate;
        this.enterpriseCertificateFlag = userInfo.enterpriseCertificateFlag;
    }

    public boolean isVip() {
        return memberFlag == 1;
    }
    @SerializedName("partnerId")
    private String partnerId;
    //编号
    @SerializedName("uid")
    private String uid;
    //上级用户id
    @SerializedName("spreadUid")
    private String spreadUid;
    //手机号
    @SerializedName("phone")
    private String phone;
    //分组id
    @SerializedName("groupId")
    private String groupId;
    //上次登录ip
    @SerializedName("lastIp")
    private String lastIp;
    //备注
    @SerializedName("mark")
    private String mark;
    //邮箱
    @SerializedName("email")
    private String email;
    //头像
    @SerializedName("avatar")
    private String avatar;

    private int orderCount;
    private int totalOrderAmount;

    public int getOrderCount() {
        return orderCount;
    }

    public int getTotalOrderAmount() {
        return totalOrderAmount;
    }

    /**
     * loginType has no annotation either, so Gson binds it by its field name; updateDetail copies
     * it.
     */
    public String getLoginType() {
        return loginType;
    }

    //成为推广员时间
    @SerializedName("spreadTime")
    private String spreadTime;
    //等级
    @SerializedName("level")
    private String level;
    //真实姓名

    @SerializedName("realName")
    private String realName;
    //是否为推广员
    @SerializedName("isPromoter")
    private String isPromoter;
    //用户名称
    @SerializedName("userName")
    private String userName;
    @SerializedName("payCount")
    private String payCount;
    @SerializedName("isDel")
    private String isDel;
    //推荐人数
    @SerializedName("spreadCount")
    private String spreadCount;
    @SerializedName("addIp")
    private String addIp;
    //余额
    @SerializedName("nowMoney")
    private String nowMoney;
    @SerializedName("adminid")
    private String adminid;
    //状态
    @SerializedName("status")
    private String status;
    //佣金
    @SerializedName("brokeragePrice")
    private String brokeragePrice;
    //出生日期
    @SerializedName("birthday")
    private String birthday;
    //昵称
    @SerializedName("nickname")
    private String nickname;

    /**
     * signNum and logStringype come only from deserialization; updateDetail does not copy them.
     */
    @SerializedName("signNum")
    private String signNum;

    /**
     * Separate from loginType, which is bound by its own name.
     */
    @SerializedName("logStringype")
    private String logStringype;

    @SerializedName("openId")
    private String openId;

    /**
     * Returns integral, the unannotated field declared further down, not the Stringegral field
     * read by getStringegral.
     */
    public String getIntegral() {
        return integral;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLastIp() {
        return lastIp;
    }

    public String getLogStringype() {
        return logStringype;
    }

    public String getOpenId() {
        return openId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Reads the field bound to the key Stringegral, which updateDetail does not copy.
     */
    public String getStringegral() {
        return Stringegral;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSpreadTime() {
        return spreadTime;
    }

    public String getBrokeragePrice() {
        return brokeragePrice;
    }

    public String getPayCount() {
        return payCount;
    }

    public String getNowMoney() {
        return nowMoney;
    }

    public String getEmail() {
        return email;
    }

    public String getIsPromoter() {
        return isPromoter;
    }

    //积分
    private String integral;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getLevel() {
        return level;
    }

    public String getAddres() {
        return addres;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddIp() {
        return addIp;
    }

    public String getSpreadCount() {
        return spreadCount;
    }

    public String getRealName() {
        return realName;
    }

    public String getSignNum() {
        return signNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getCardId() {
        return cardId;
    }

    public String getAdminid() {
        return adminid;
    }

    public String getSpreadUid() {
        return spreadUid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getUserType() {
        return userType;
    }

    public String getIsDel() {
        return isDel;
    }

    public String getMark() {
        return mark;
    }

    public String getStatus() {
        return status;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * The only setter in the class; after updateDetail the token is still whatever was last set
     * here or deserialized.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

}
