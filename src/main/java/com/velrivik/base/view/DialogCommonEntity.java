/*
 * Holds the settings for a common dialog as public mutable fields that a caller fills in directly.
 * They cover cancel behaviour, title and message text and style, two buttons with click handlers,
 * and an optional input field with its hint, colours, length limit and left/right callbacks.
 */
package com.velrivik.base.view;

import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * description：通用弹窗参数设置
 */
public class DialogCommonEntity {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public DialogInterface.OnDismissListener dismissListener;

    public String title, msg, leftBtnText, rightBtnText;
    public View.OnClickListener leftClick, rightClick;
    public int titleColor = -1, titleSize = -1;
    /**
     * msgGravity has no explicit default, so it starts at 0, while the other style ints here start
     * at -1.
     */
    public int msgColor = -1, msgSize = -1, msgGravity;
    // 带html标签的信息
    public Spanned htmlMsg;


    /**弹窗带输入框时使用 开始*/
    public boolean allowEmpty = false;
    public String inputHint;
    public int inputColor = -1, inputHintColor = -1, inputSize = -1;
    public int inputMaxLength = -1;
    public String input;
    public OnInputClickListener inputClick;

    @DrawableRes
    public int leftIconRes, rightIconRes;
    @ColorRes
    public int leftTextColorRes, rightTextColorRes;
    /**弹窗带输入框时使用 结束*/

    /**
     * 输入弹窗按钮回调，使用inputClick获取内容
     */
    public interface OnInputClickListener{
        /**
         * Both callbacks take a plain Object, so a receiver must cast it to whatever type the
         * dialog passes.
         */
        void onLeft(Object obj);
        void onRight(Object obj);
    }
}
