package com.velrivik.base.view;

import android.view.View;

/**
 * Data of DialogUtil.showCommonBottomDialog: a title, up to two action rows and a cancel row;
 * any carries the item the actions are about.
 */
public class DialogCommonBottomEntity {
    private String title;
    /**
     * Text, colour and click with suffix 1 make up the first action row; suffix 2 makes up the
     * second.
     */
    private String contentText1;
    private String contentText2;
    /**
     * Unset colours stay 0, which as ARGB is fully transparent.
     */
    private int contentColor1;
    private int contentColor2;
    private View.OnClickListener contentClick1;
    private View.OnClickListener contentClick2;
    /**
     * Any listener left unset is null.
     */
    private View.OnClickListener cancelClick;
    /**
     * Defaults to true: a touch outside closes the dialog unless it is turned off.
     */
    private boolean canceledOnTouchOutside = true;
    /**
     * Held untyped; readers cast it back to the type they stored.
     */
    private Object any;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText1() {
        return contentText1;
    }

    public void setContentText1(String contentText1) {
        this.contentText1 = contentText1;
    }

    public String getContentText2() {
        return contentText2;
    }

    public void setContentText2(String contentText2) {
        this.contentText2 = contentText2;
    }

    public int getContentColor1() {
        return contentColor1;
    }

    public void setContentColor1(int contentColor1) {
        this.contentColor1 = contentColor1;
    }

    public int getContentColor2() {
        return contentColor2;
    }

    public void setContentColor2(int contentColor2) {
        this.contentColor2 = contentColor2;
    }

    public View.OnClickListener getContentClick1() {
        return contentClick1;
    }

    public void setContentClick1(View.OnClickListener contentClick1) {
        this.contentClick1 = contentClick1;
    }

    public View.OnClickListener getContentClick2() {
        return contentClick2;
    }

    public void setContentClick2(View.OnClickListener contentClick2) {
        this.contentClick2 = contentClick2;
    }

    public View.OnClickListener getCancelClick() {
        return cancelClick;
    }

    public void setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public Object getAny() {
        return any;
    }

    public void setAny(Object any) {
        this.any = any;
    }
}
