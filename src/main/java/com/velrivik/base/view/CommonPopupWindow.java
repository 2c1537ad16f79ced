package com.velrivik.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * PopupWindow built from a layout. The in-animation plays on the content when it shows; dismiss
 * plays the out-animation and closes the window after animationDuration ms.
 */
public class CommonPopupWindow extends PopupWindow {

    private final View contentView;
    private final Animation inAnimation;
    private final Animation outAnimation;
    private final int animationDuration;
    private boolean dismissing;

    private CommonPopupWindow(Builder builder) {
        super(builder.context);
        // Inflated with no parent, so the size comes only from setWidth and setHeight.
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        setContentView(contentView);
        setWidth(builder.width);
        setHeight(builder.height);
        setFocusable(builder.focusable);
        setTouchable(builder.touchable);
        setOutsideTouchable(builder.cancelTouchable);
        // Transparent background. PopupWindow needs some background drawable for outside touches
        // to close it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        inAnimation = builder.inAnimation;
        outAnimation = builder.outAnimation;
        animationDuration = builder.animationDuration;
    }

    public View getChildView(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Reset here so that a dismiss after a fresh show animates again.
        dismissing = false;
        if (inAnimation != null) {
            contentView.startAnimation(inAnimation);
        }
    }

    @Override
    public void dismiss() {
        // With no out-animation, no positive duration, or nothing showing, the window closes at
        // once.
        if (outAnimation == null || animationDuration <= 0 || !isShowing()) {
            super.dismiss();
            return;
        }
        // A second dismiss during the out-animation is ignored, so the delayed close runs only
        // once.
        if (dismissing) {
            return;
        }
        dismissing = true;
        contentView.startAnimation(outAnimation);
        // The close waits animationDuration ms, not the animation's own length. For example, 300
        // closes 300 ms after dismiss.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                // This calls PopupWindow's dismiss and bypasses the override above, so the
                // animation isn't started again.
                CommonPopupWindow.super.dismiss();
            }
        }, animationDuration);
    }

    public static class Builder {
        private final Context context;
        /**
         * view() must be called before build(), because there is no default layout.
         */
        private int layoutId;
        private boolean focusable;
        private boolean touchable = true;
        private boolean cancelTouchable;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private Animation inAnimation;
        private Animation outAnimation;
        /**
         * The default of 0 makes dismiss immediate even when an outAnimation is set.
         */
        private int animationDuration;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder isFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder isTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        /**
         * Whether a touch outside closes the pop-up.
         */
        public Builder cancelTouchable(boolean cancelTouchable) {
            this.cancelTouchable = cancelTouchable;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder inAnimation(Animation animation) {
            this.inAnimation = animation;
            return this;
        }

        public Builder outAnimation(Animation animation) {
            this.outAnimation = animation;
            return this;
        }

        public Builder animationDuration(int duration) {
            this.animationDuration = duration;
            return this;
        }

        public CommonPopupWindow build() {
            return new CommonPopupWindow(this);
        }
    }
}
