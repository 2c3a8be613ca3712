/*
 * Serializable order summary for the payment step: id, number, amount, expiry in seconds and pay
 * type. Most setters return this so calls can be chained, but setId returns void and must be
 * called as a separate statement.
 */
package com.aldania.app.android.entity;

import java.io.Serializable;

public class PayOrderDto implements Serializable {

  private String id;
  private String no;
  private String payAmount;
  private long expireTimestamp;
  private int payType;

  public int getPayType() {
    return payType;
  }

  public PayOrderDto setPayType(int payType) {
    this.payType = payType;
    return this;
  }

  public long getExpireTimestamp() {
    return expireTimestamp;
  }

  public String getNo() {
    return no;
  }

  public String getPayAmount() {
    return payAmount;
  }

  public String getId() {
    return id;
  }

  public PayOrderDto setNo(String no) {
    this.no = no;
    return this;
  }

  public PayOrderDto setPayAmount(String payAmount) {
    this.payAmount = payAmount;
    return this;
  }

  public void setId(String id) {
    this.id = id;
  }

  public PayOrderDto setExpireTimestamp(long expireTimestamp) {
    this.expireTimestamp = expireTimestamp;
    return this;
  }

  /**
   * Milliseconds remaining, found as seconds times 1000 minus now. Example: 1000 s with the clock
   * at 940,000 ms gives 60,000. An unset expiry of 0 gives a large negative value.
   */
  public long getCountDown() {
    //订单过期时间得到的是秒 而system.currentTime获取的是毫秒 需要转换一下
    return expireTimestamp * 1000 - System.currentTimeMillis();
  }
}
