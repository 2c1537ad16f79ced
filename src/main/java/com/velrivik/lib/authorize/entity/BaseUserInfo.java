package com.velrivik.lib.authorize.entity;

import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * Fields are set once in the constructor. IUserInfo is Serializable, so any field a subclass adds
 * must be serializable too.
 */
public abstract class BaseUserInfo implements IUserInfo {
    private final String openId;
    private final String token;
    private final String nickname;
    private final String headImage;

    /**
     * Values come as the platform gives them. QQ's optString yields "" for a missing key.
     */
    protected BaseUserInfo(String openId, String token, String nickname, String headImage) {
        this.openId = openId;
        this.token = token;
        this.nickname = nickname;
        this.headImage = headImage;
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getHeadImage() {
        return headImage;
    }
}
