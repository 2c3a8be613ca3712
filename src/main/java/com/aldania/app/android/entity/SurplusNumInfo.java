/*
 * Read-only pair of a total count and a remaining count, both held as text with no setters.
 */
package com.aldania.app.android.entity;

public class SurplusNumInfo {
    private String totalNum;
    private String surplusNum;

    public String getTotalNum() {
        return totalNum;
    }

    public String getSurplusNum() {
        return surplusNum;
    }
}
