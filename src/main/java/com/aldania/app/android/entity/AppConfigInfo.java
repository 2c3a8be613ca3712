package com.aldania.app.android.entity;

/**
 * Page config from the server; "can" is set from the start-up check, not from the server's JSON.
 */
public class AppConfigInfo {
    private int customerServiceShow;
    private transient boolean can;

    public static AppConfigInfo defaultInfo() {
        return new AppConfigInfo();
    }

    public int getCustomerServiceShow() {
        return customerServiceShow;
    }

    public void setCustomerServiceShow(int customerServiceShow) {
        this.customerServiceShow = customerServiceShow;
    }

    public boolean isCan() {
        return can;
    }

    public void setCan(boolean can) {
        this.can = can;
    }
}
