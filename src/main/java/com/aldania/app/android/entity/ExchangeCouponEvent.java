package com.aldania.app.android.entity;

/**
 * 兑换优惠券后的事件
 */
public class ExchangeCouponEvent {
}
