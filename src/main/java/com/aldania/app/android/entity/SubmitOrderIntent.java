/*
 * Serializable bundle of order-submission inputs: a bargaining id, a product SKU id, spec-remark
 * text, a quantity and a list of cart ids. Each setter returns the same instance so calls chain,
 * e.g. new SubmitOrderIntent().setProductSkuId(id).setNum(2).
 */
package com.aldania.app.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitOrderIntent implements Serializable {
    private String bargainingId,productSkuId,specRemarks;
    /**
     * Stays 0 when setNum is never called.
     */
    private int num;
    /**
     * Declared as ArrayList, which is Serializable, and stored by reference exactly as passed to
     * setCartIds.
     */
    private ArrayList<String> cartIds;

    public String getBargainingId() {
        return bargainingId;
    }

    public SubmitOrderIntent setBargainingId(String bargainingId) {
        this.bargainingId = bargainingId;
        return this;
    }

    public ArrayList<String> getCartIds() {
        return cartIds;
    }

    public SubmitOrderIntent setCartIds(ArrayList<String> cartIds) {
        this.cartIds = cartIds;
        return this;
    }

    public String getProductSkuId() {
        return productSkuId;
    }

    public SubmitOrderIntent setProductSkuId(String productSkuId) {
        this.productSkuId = productSkuId;
        return this;
    }

    public SubmitOrderIntent setSpecRemarks(String specRemarks) {
        this.specRemarks = specRemarks;
        return this;
    }

    public String getSpecRemarks() {
        return specRemarks;
    }

    public int getNum() {
        return num;
    }

    public SubmitOrderIntent setNum(int num) {
        this.num = num;
        return this;
    }
}
