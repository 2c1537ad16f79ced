package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.utils.HttpToken;

public interface INoAccountLoginCallback {

    void loginSuccess(HttpToken token);
}
