/*
 * Builds and immediately shows a full-width dialog with a title, a text input and two buttons, all
 * configured from a DialogCommonEntity. The constructor inflates the layout, applies the entity's
 * cancel and dismiss settings, fills the views through setView, shows the dialog and then sets the
 * window size. setView hides the title and any button whose text is empty. Unless empty input is
 * allowed, it keeps the confirm button disabled and dimmed while the trimmed input is blank.
 * Button clicks hand the current input text to the entity's input callback when one is set.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;

public class CommonInputDialog extends Dialog {

    private View dialogView;

    /**
     * Description: 自定义构建Dialog
     *
     * @param context 上下文
     * @param entity  dialog实体类
     */
    public CommonInputDialog(@NonNull Context context, @NonNull DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_common_input, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(entity.cancelable);//是否可取消
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);//是否触摸外部取消
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        // The dialog shows itself, so callers do not need to call show(). The window width and
        // height are applied only after it is showing.
        show();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
    }

    private void setView(DialogCommonEntity entity, View view) {
        TextView textTitle = view.findViewById(R.id.text_title);
        InputLayoutView input = view.findViewById(R.id.input_content);
        TextView textCancel = view.findViewById(R.id.text_cancel);
        TextView textConfirm = view.findViewById(R.id.text_confirm);
        if (textTitle != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                textTitle.setText(entity.title);
            } else {
                textTitle.setVisibility(View.GONE);
            }
            // A non-positive size or a color of -1 keeps the layout's own value; -1 is also the
            // int value of opaque white.
            if (entity.titleSize > 0) {
                textTitle.setTextSize(entity.titleSize);
            }
            if (entity.titleColor != -1) {
                textTitle.setTextColor(entity.titleColor);
            }
        }
        if (input != null) {
            if (!TextUtils.isEmpty(entity.input)) {
                input.setText(entity.input);
            }
            if (!TextUtils.isEmpty(entity.inputHint)) {
                input.setHint(entity.inputHint);
            }
            if (entity.inputSize > 0) {
                input.setTextSize(entity.inputSize);
            }
            if (entity.inputColor != -1) {
                input.setTextColor(entity.inputColor);
            }
            if (entity.inputHintColor != -1) {
                input.setHintTextColor(entity.inputHintColor);
            }
            // Unlike the size checks, 0 passes here and is applied as a maximum length.
            if (entity.inputMaxLength > -1) {
                input.setMaxLength(entity.inputMaxLength);
            }
            // The watcher is added after setText above, so the initial text does not fire it; the
            // check after the listener sets the starting enabled state instead.
            input.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // With allowEmpty false, whitespace-only text counts as empty. Confirm is then
                    // disabled and drawn at 0.6 alpha, and it returns to full alpha once a
                    // non-space character appears.
                    if (textConfirm != null && !entity.allowEmpty) {
                        textConfirm.setEnabled(editable.toString().trim().length() > 0);
                        if (textConfirm.isEnabled()) {
                            textConfirm.setAlpha(1f);
                        } else {
                            textConfirm.setAlpha(0.6f);
                        }
                    }
                }
            });
            if (textConfirm != null && !entity.allowEmpty) {
                boolean hasText = input.input.getText().toString().trim().length() > 0;
                textConfirm.setEnabled(hasText);
                textConfirm.setAlpha(hasText ? 1f : 0.6f);
            }

        }

        if (textCancel != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                textCancel.setText(entity.leftBtnText);
                // With an input callback, the left button only passes the text to onLeft and does
                // not dismiss this dialog itself.
                if (entity.inputClick != null) {
                    textCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            entity.inputClick.onLeft(input.getText());
                        }
                    });
                } else {
                    // Without a callback the left button calls DialogUtil.dismissDialog, while the
                    // right button dismisses this dialog instance directly.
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
            // Background and text color are applied even when the button has been hidden.
            if (entity.leftIconRes != 0) {
                textCancel.setBackgroundResource(entity.leftIconRes);
            }
            if (entity.leftTextColorRes != 0) {
                // leftTextColorRes is a color resource id resolved through the context, unlike
                // titleColor and inputColor, which are color ints.
                textCancel.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (textConfirm != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                textConfirm.setText(entity.rightBtnText);
                if (entity.inputClick != null) {
                    textConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            entity.inputClick.onRight(input.getText());
                        }
                    });
                } else {
                    textConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonInputDialog.this.dismiss();
                        }
                    });
                }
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
    }
}
