/*
 * Shows and dismisses one app-wide loading dialog with an optional message. The showLoading
 * overloads all funnel into the four-argument version. That version first dismisses any dialog
 * still showing, inflates the loading layout, and hands it to showDialog to build, show and size
 * the window. The current dialog lives in one static field that getLoading, isLoading and
 * dismissLoading all read, so only one loading dialog is tracked at a time.
 */
package com.velrivik.lib.rn.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.lib.rn.R;

/**
 * 对话框控制类
 */
public class DialogUtil {

    /**
     * The one tracked loading dialog, and through it the Context it was built with; null before
     * the first show and after dismissLoading.
     */
    private static Dialog loading;

    /**
     * 显示加载界面，默认可取消
     *
     * @param text 显示内容
     * @return {@link Dialog}
     */
    public static Dialog showLoading(Context ctx, String text) {
        return showLoading(ctx, text, true);
    }

    /**
     * 显示加载界面
     *
     * @param text       显示内容
     * @param cancelable 是否可关闭
     * @return {@link Dialog}
     */
    public static Dialog showLoading(Context ctx, String text, boolean cancelable) {
        return showLoading(ctx, text, cancelable, null);
    }

    /**
     * 显示加载界面
     *
     * @param text                显示内容
     * @param cancelable          是否可关闭
     * @param onDismissListener   监听
     * @return {@link Dialog}
     */
    public static Dialog showLoading(Context ctx, String text, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        // Closes any previous loading dialog first, so a second call replaces it instead of
        // stacking two dialogs and losing the reference to the first.
        dismissLoading();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        TextView txtMsg = v.findViewById(R.id.text_msg);
        // A null or empty message hides the text view entirely rather than leaving a blank line of
        // text.
        if (TextUtils.isEmpty(text)) {
            txtMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(text);
        }
        loading = showDialog(ctx, v, R.style.Dialog_Anim_Scale_center, cancelable, onDismissListener);
        return loading;
    }

    /**
     * 显示小菊花
     *
     * @param showAnimResId 动画
     * @param cancelable    是否可关闭
     * @return {@link Dialog}
     */
    private static Dialog showDialog(Context ctx, View v, int showAnimResId, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        Dialog dialog = new Dialog(ctx, R.style.Translucent_NoTitle2);
        dialog.setContentView(v);
        dialog.setCancelable(cancelable);
        // Touching outside closes the dialog only when it is cancelable, matching the back-key
        // setting just above.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(onDismissListener);
        // Window attributes are adjusted after show(); if the dialog has no window, the sizing and
        // the animation are both skipped.
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1;
            lp.dimAmount = 0.6f;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setWindowAnimations(showAnimResId);
        }
        return dialog;
    }


    public static Dialog getLoading() {
        return loading;
    }

    public static void dismissLoading() {
        if (isLoading()) {
            // Unwraps the dialog's context with getBaseContext to reach the Activity behind it;
            // the cast expects that context to be a ContextWrapper.
            Context context = ((ContextWrapper) loading.getContext()).getBaseContext();
            if (context instanceof Activity) {
                // Dismiss is skipped while the owning Activity is finishing or destroyed.
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    loading.dismiss();
                }
            } else {
                loading.dismiss();
            }
            // The reference is cleared in every branch, even when dismiss was skipped, so later
            // calls see no loading dialog.
            loading = null;
        }
    }

    public static boolean isLoading() {
        // True only when a dialog exists and is on screen; a dialog the user closed but that is
        // still referenced reports false.
        return loading != null && loading.isShowing();
    }
}
