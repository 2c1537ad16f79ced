/*
 * Shows a full-width reminder popup with a title, a message and cancel/confirm buttons, built on
 * BasePopWindow. initView creates the ViewHolder once from the inflated layout. setPopView then
 * fills the holder from its arguments and from the values stored by the chainable setters, so
 * those setters take effect the next time setPopView runs. Both buttons report to the optional
 * listener and then dismiss the popup.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.velrivik.base.R;

/**
 * 通用提醒弹窗
 */
public class PopForCommonRemind extends BasePopWindow {

    private ViewHolder holder;

    private String cancelText = "";
    private String sureText = "";
    /**
     * 0 means not set: setPopView then keeps the layout's confirm colour, so a colour whose int
     * value is 0 cannot be applied.
     */
    @ColorInt
    private int sureColor;
    // 底部操作按钮是否只有sure操作
    private boolean onOneOperationBtn = false;

    public PopForCommonRemind(Activity context) {
        super(context);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_common_remind;
    }

    @Override
    protected void initView(View pop) {
        // The holder is built only once, and setPopView dereferences it, so initView must run
        // before setPopView.
        if (holder == null) {
            holder = new ViewHolder(pop);
        }
        //弹窗宽度铺满
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected <D> void setPopView(final OperationPopListener listener, D... d) {
        // Expects d[0] as a String title and d[1] as either a SpannableString or a String message.
        // A missing or wrongly typed argument throws inside the try, is printed, and skips the
        // rest of it, including custom button texts and colour, but the buttons are still wired
        // below. For example, passing only a title sets it and then d[1] throws
        // ArrayIndexOutOfBoundsException.
        try {
            String title = (String) d[0];
            holder.tvPopTitleForCommonRemind.setText(title);
            // Only a SpannableString gets LinkMovementMethod, so clickable spans in it respond to
            // taps; a plain String is shown as is.
            if (d[1] instanceof SpannableString) {
                SpannableString remind = (SpannableString) d[1];
                holder.tvRemindForCommonRemind.setText(remind);
                //设置SpannableString可点击
                holder.tvRemindForCommonRemind.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                String remind = (String) d[1];
                holder.tvRemindForCommonRemind.setText(remind);
            }

            // Empty strings, the defaults, keep the layout's own button labels.
            if (!TextUtils.isEmpty(cancelText)) {
                holder.tvCancelBtnForCommonRemind.setText(cancelText);
            }
            if (!TextUtils.isEmpty(sureText)) {
                holder.tvSureBtnForCommonRemind.setText(sureText);
            }
            if (sureColor != 0) {
                holder.tvSureBtnForCommonRemind.setTextColor(sureColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once set, single-button mode hides the cancel button and its divider on every later
        // call; no setter turns it off.
        if (onOneOperationBtn) {
            holder.tvCancelBtnForCommonRemind.setVisibility(View.GONE);
            holder.vOperationDivider.setVisibility(View.GONE);
        }
        // Both buttons call the listener first and dismissPop after it.
        holder.tvCancelBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissPop();
            }
        });
        holder.tvSureBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSure();
                }
                dismissPop();
            }
        });
    }

    /**
     * 设置取消按钮内容
     */
    public PopForCommonRemind setCancelText(String s) {
        cancelText = s;
        return this;
    }

    /**
     * 设置确定按钮内容
     */
    public PopForCommonRemind setSureText(String s) {
        sureText = s;
        return this;
    }

    /**
     * 设置确定按钮颜色
     */
    public PopForCommonRemind setSureColor(@ColorInt int color) {
        sureColor = color;
        return this;
    }

    public PopForCommonRemind setOneOperationBtn() {
        onOneOperationBtn = true;
        return this;
    }

    /**
     * 关闭弹窗
     */
    public void dismissPopWindow() {
        dismissPop();
    }

    /**
     * viewHolder在view创建时就新建并赋值，封装为内部类
     */
    private class ViewHolder {
        TextView tvPopTitleForCommonRemind, tvRemindForCommonRemind, tvCancelBtnForCommonRemind, tvSureBtnForCommonRemind;
        View vOperationDivider;

        ViewHolder(View parent) {
            this.tvPopTitleForCommonRemind = parent.findViewById(R.id.tv_pop_title_for_common_remind);
            this.tvRemindForCommonRemind = parent.findViewById(R.id.tv_remind_for_common_remind);
            this.tvCancelBtnForCommonRemind = parent.findViewById(R.id.tv_cancel_btn_for_common_remind);
            this.vOperationDivider = parent.findViewById(R.id.v_btn_divider_for_common_remind);
            this.tvSureBtnForCommonRemind = parent.findViewById(R.id.tv_sure_btn_for_common_remind);
        }
    }
}
