package com.velrivik.lib.authorize.interfaces;

import java.io.Serializable;

/**
 * The identity a third-party platform hands back after authorisation. Screens pass it on as a
 * Serializable extra ("third").
 */
public interface IUserInfo extends Serializable {
    /**
     * WeChat takes this from the userinfo answer, QQ from the login answer.
     */
    String getOpenId();

    String getToken();

    String getNickname();

    String getHeadImage();
}
