/*
 * Callback reporting that a product action succeeded, with the product id and the number added.
 */
package com.aldania.app.android.entity;

public interface OnHandleProductListener {
    void onSuccess(String productId, int addNum);
}
