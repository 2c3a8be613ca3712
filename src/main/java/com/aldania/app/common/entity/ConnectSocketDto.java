/*
 * Pairs an agent id with a session id; isEmpty returns true when either one is null or empty, so
 * both must be present for the pair to count.
 */
package com.aldania.app.common.entity;

import android.text.TextUtils;

public class ConnectSocketDto {
    /**
     * 顾问工号
     */
    private String kfUserId;
    /**
     * 会话编号
     */
    private String sessionServiceId;

    public String getKfUserId() {
        return kfUserId;
    }

    public String getSessionServiceId() {
        return sessionServiceId;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.kfUserId) || TextUtils.isEmpty(this.sessionServiceId);
    }
}
