/*
 * Payment parameters from the server. When orderStr is set, it is the whole string for launching
 * Alipay and the other fields can be ignored. Otherwise sign, prepayid, noncestr, packageName,
 * partnerid, appId and timestamp make up the WeChat Pay request. All values are read-only strings.
 */
package com.aldania.app.android.entity;

public class PayMessageDto {

    /**
     * 支付宝返回的字符串, 请直接调起支付宝支付, 忽略下面的属性
     */
    private String orderStr;
    /**
     * 微信支付参数
     */
    private String sign;
    private String prepayid;

    private String noncestr;
    private String packageName;
    private String partnerid;
    private String appId;
    private String timestamp;

    public String getOrderStr() {
        return orderStr;
    }

    public String getAppId() {
        return appId;
    }

    public String getSign() {
        return sign;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
