/*
 * Mutable holder for one code string, given at construction and replaceable through setWxCode.
 */
package com.aldania.app.android.entity;

public class WxLoginEvent {
    private String wxCode;

    public WxLoginEvent (String wxCode) {
        this.wxCode = wxCode;
    }

    public void setWxCode (String wxCode) {
        this.wxCode = wxCode;
    }

    public String getWxCode () {
        return this.wxCode;
    }
}
