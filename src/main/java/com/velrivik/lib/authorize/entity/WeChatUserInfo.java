package com.velrivik.lib.authorize.entity;

/**
 * Built from WeChat's userinfo answer, with the token from the code exchange.
 */
public class WeChatUserInfo extends BaseUserInfo {
    public WeChatUserInfo(String openId, String token, String nickname, String headImage) {
        super(openId, token, nickname, headImage);
    }
}
