/*
 * Describes one full-reduction offer: once the goods amount reaches skuAmount, reduceAmount is
 * taken off. Both amounts are strings, so they must be parsed before they are compared or
 * subtracted.
 */
package com.aldania.app.android.entity;

/**
 * 满减优惠信息
 */
public class DiscountReduceInfo {
    /**
     * 满多少
     */
    private String skuAmount;
    /**
     * 优惠活动名称
     */
    private String name;
    /**
     * 减多少钱
     */
    private String reduceAmount;
    /**
     * 优惠活动id
     */
    private String id;

    public String getSkuAmount() {
        return skuAmount;
    }

    public String getName() {
        return name;
    }

    public String getReduceAmount() {
        return reduceAmount;
    }

    public String getId() {
        return id;
    }
}
