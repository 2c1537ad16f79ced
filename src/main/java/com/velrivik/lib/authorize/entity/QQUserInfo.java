package com.velrivik.lib.authorize.entity;

/**
 * The token is QQ's access_token; the head image comes from figureurl_qq_2.
 */
public class QQUserInfo extends BaseUserInfo {
    public QQUserInfo(String openId, String token, String nickname, String headImage) {
        super(openId, token, nickname, headImage);
    }
}
