/*
 * Builds and immediately shows a full-width dialog anchored to the bottom of the window, with a
 * title, a message and up to two buttons configured from a DialogCommonEntity. The constructor
 * follows the same order as CommonInputDialog: inflate, apply the cancel and dismiss settings,
 * fill the views in setView, show, then set width and height. setView hides any title, message or
 * button whose text is empty and shows the divider only when both buttons are present.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

public class CommonTipBottomDialog extends Dialog {
    private View dialogView;

    /**
     * Description: 自定义构建Dialog
     *
     * @param context 上下文
     * @param entity  dialog实体类
     */
    public CommonTipBottomDialog(@NonNull Context context, @NonNull DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_common_tip_bottom, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
            // Bottom gravity places the dialog at the bottom of the screen; with MATCH_PARENT
            // width set after show(), it spans the full width.
            getWindow().setGravity(Gravity.BOTTOM);
        }
        setContentView(dialogView);
        setCancelable(entity.cancelable);//是否可取消
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);//是否触摸外部取消
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        show();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
    }

    private void setView(DialogCommonEntity entity, View view) {
        TextView textTitle = view.findViewById(R.id.text_title);
        TextView textContent = view.findViewById(R.id.text_content);
        TextView textCancel = view.findViewById(R.id.text_cancel);
        TextView textConfirm = view.findViewById(R.id.text_confirm);
        View lineV = view.findViewById(R.id.line_v);
        if (textTitle != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                textTitle.setText(entity.title);
            } else {
                textTitle.setVisibility(View.GONE);
            }
            if (entity.titleSize > 0) {
                textTitle.setTextSize(entity.titleSize);
            }
            if (entity.titleColor != -1) {
                textTitle.setTextColor(entity.titleColor);
            }
        }
        if (textContent != null) {
            // A plain msg wins over htmlMsg when both are set; msgGravity is applied only when one
            // of them is shown.
            if (!TextUtils.isEmpty(entity.msg)) {
                textContent.setText(entity.msg);
                textContent.setGravity(entity.msgGravity);
            } else if (!TextUtils.isEmpty(entity.htmlMsg)) {
                textContent.setText(entity.htmlMsg);
                textContent.setGravity(entity.msgGravity);
            } else {
                textContent.setVisibility(View.GONE);
            }
            // Size and color follow the title's rules: a non-positive size or a color of -1 keeps
            // the layout's value.
            if (entity.msgSize > 0) {
                textContent.setTextSize(entity.msgSize);
            }
            if (entity.msgColor != -1) {
                textContent.setTextColor(entity.msgColor);
            }
        }
        if (textCancel != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                textCancel.setText(entity.leftBtnText);
                // Without leftClick, tapping the left button calls DialogUtil.dismissDialog.
                if (entity.leftClick != null) {
                    textCancel.setOnClickListener(entity.leftClick);
                } else {
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                textCancel.setVisibility(View.GONE);
            }
            // Background and text-color resources are applied even to a hidden button; the color
            // ids are resolved through the context.
            if (entity.leftIconRes != 0) {
                textCancel.setBackgroundResource(entity.leftIconRes);
            }
            if (entity.leftTextColorRes != 0) {
                textCancel.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (textConfirm != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                textConfirm.setText(entity.rightBtnText);
                // rightClick is set as given, even if null, so the right button has no default
                // dismiss action.
                textConfirm.setOnClickListener(entity.rightClick);
            } else {
                textConfirm.setVisibility(View.GONE);
            }
            if (entity.rightIconRes != 0) {
                textConfirm.setBackgroundResource(entity.rightIconRes);
            }
            if (entity.rightTextColorRes != 0) {
                textConfirm.setTextColor(getContext().getResources().getColor(entity.rightTextColorRes));
            }
        }
        if (lineV != null) {
            // The divider shows only when both button texts are non-empty; a single confirm
            // button, for example, hides it.
            if (!TextUtils.isEmpty(entity.leftBtnText) && !TextUtils.isEmpty(entity.rightBtnText)) {
                lineV.setVisibility(View.VISIBLE);
            } else {
                lineV.setVisibility(View.GONE);
            }
        }
    }
}
