// Stand-in for the QQ open SDK (not served by any registry): the listener of its login.
package com.tencent.tauth;

public interface IUiListener {
    /** @param response the login answer, a JSONObject */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
