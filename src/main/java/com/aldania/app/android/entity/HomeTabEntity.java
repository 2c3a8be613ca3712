/*
 * Immutable triple of title, subtitle and product type. All three are set once in the constructor
 * and only read afterwards, and there are no setters.
 */
package com.aldania.app.android.entity;

public class HomeTabEntity {
    private String title;
    private String subTitle;
    private int productType;

    public HomeTabEntity(String title, String subTitle, int productType) {
        this.title = title;
        this.subTitle = subTitle;
        this.productType = productType;
    }

    public int getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
