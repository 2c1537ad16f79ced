package com.velrivik.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.view.CommonInputDialog;
import com.velrivik.base.view.CommonTipBottomDialog;
import com.velrivik.base.view.DialogCommonBottomEntity;
import com.velrivik.base.view.DialogCommonEntity;

/**
 * The app's dialogs. The loading dialog (showLoading, dismissLoading, isLoading, getLoading) is the
 * one of lib.rn.utils.DialogUtil; the common dialogs below are kept one at a time, so that
 * dismissDialog() closes the one on screen (their default buttons and the screens' click handlers
 * call it).
 */
public class DialogUtil extends com.velrivik.lib.rn.utils.DialogUtil {
    /**
     * Only the latest common dialog is held here; each show method dismisses the previous one
     * first.
     */
    private static Dialog dialog;

    /** Centred tip: title, message, up to two buttons (DialogCommonEntity). */
    public static void showCommonTipDialog(Context context, DialogCommonEntity entity) {
        dismissDialog();
        // This is the same dialog class as the bottom tip, moved to the centre with a scale
        // animation.
        dialog = new CommonTipBottomDialog(context, entity);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
    }

    public static void showCommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        dismissDialog();
        dialog = new CommonTipBottomDialog(context, entity);
    }

    /** Input dialog: its inputClick hears the text on either button. */
    public static void showCommonInputDialog(Context context, DialogCommonEntity entity) {
        dismissDialog();
        dialog = new CommonInputDialog(context, entity);
    }

    /** Action sheet: a title, the rows with text (empty rows are hidden) and a cancel row. */
    public static void showCommonBottomDialog(Context context, DialogCommonBottomEntity entity) {
        dismissDialog();
        // Inflating with a null parent drops the XML root's layout params; showBottomDialog sets
        // the width and height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null);
        setText(view.findViewById(R.id.text_title), entity.getTitle(), 0, null);
        setText(view.findViewById(R.id.text_content1), entity.getContentText1(), entity.getContentColor1(), entity.getContentClick1());
        setText(view.findViewById(R.id.text_content2), entity.getContentText2(), entity.getContentColor2(), entity.getContentClick2());
        // Without a cancel click of its own, the cancel row only closes this dialog.
        view.findViewById(R.id.text_cancel).setOnClickListener(entity.getCancelClick() != null ? entity.getCancelClick() : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // showBottomDialog has already shown the dialog. The entity's outside-touch choice then
        // overrides the true passed here.
        dialog = showBottomDialog(context, view, true);
        dialog.setCanceledOnTouchOutside(entity.isCanceledOnTouchOutside());
    }

    /**
     * A color of 0 keeps the layout's own colour, and a null click leaves the row with no
     * listener.
     */
    private static void setText(TextView view, String text, int color, View.OnClickListener click) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (color != 0) {
            view.setTextColor(color);
        }
        view.setOnClickListener(click);
    }

    /** Shows the view as a full-width dialog at the bottom and returns it (it can be shown again). */
    public static Dialog showBottomDialog(Context context, View view, boolean cancelable) {
        // This dialog is not stored in the dialog field, so dismissDialog() does not close a sheet
        // made directly by this method.
        Dialog bottom = new Dialog(context, R.style.dialog_NoTitle);
        bottom.setContentView(view);
        bottom.setCancelable(cancelable);
        bottom.setCanceledOnTouchOutside(cancelable);
        if (bottom.getWindow() != null) {
            bottom.getWindow().setGravity(Gravity.BOTTOM);
            bottom.getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
        }
        bottom.show();
        // Width and height are set after show(), so the full-width size applies to the window as
        // shown.
        if (bottom.getWindow() != null) {
            WindowManager.LayoutParams lp = bottom.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            bottom.getWindow().setAttributes(lp);
        }
        return bottom;
    }

    /** Closes the common dialog on screen, if any. */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was already hidden, so a later show starts
        // clean.
        dialog = null;
    }
}
