/*
 * Read-only rider profile holding phone, nickname, avatar address and id as strings. Only getters
 * exist, so nothing in the class changes a value, and each field stays null unless it is filled
 * from outside.
 */
package com.aldania.app.android.entity;

/**
 * 骑手信息对象
 */
public class DeliveryUserInfo {
    /**
     * 骑手手机号
     */
    private String phone;
    /**
     * 骑手昵称
     */
    private String nickName;
    /**
     * 骑手头像地址
     */
    private String userAvatarUrl;
    private String id;

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getId() {
        return id;
    }
}
