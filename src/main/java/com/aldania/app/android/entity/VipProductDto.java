/*
 * Read-only product offer with id, name, icon, original price, current price, discount and
 * validity date, all held as unparsed strings.
 */
package com.aldania.app.android.entity;

public class VipProductDto {
    private String originalPrice;
    private String price;
    /**
     * Validity is raw text; nothing here parses or checks it.
     */
    private String validDate;
    private String name;
    private String icon;
    private String discount;
    private String id;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }
}
