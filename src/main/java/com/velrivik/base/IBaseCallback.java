package com.velrivik.base;

/**
 * The title bar of BaseListActivity.
 */
public interface IBaseCallback {
    /**
     * Right1 and Right2 are two separate right-hand slots of the title bar, and each has its own
     * text, colour and image setters.
     */
    void setTitle(int resId);

    void setTitle(CharSequence title);

    void setLeftText(String text);

    void setLeftImage(String text, int icon);

    void setLeftImage(int res);

    void setLeftTextColor(int textColor);

    void setRight1TextColor(int textColor);

    void setRight1Text(String text);

    void setRight1Image(String text, int icon);

    void setRight1Image(int res);

    void setRight2Text(String text);

    void setRight2TextColor(int textColor);

    void setRight2Image(int res);

    void setRight2Image(String text, int icon);

    void setBaseBg(int res);

    void setCenterBg(int res);

    void setTitleBg(int res);

    void setTitleTextColor(int textColor);
}
