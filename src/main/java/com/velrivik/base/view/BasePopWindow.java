package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Pop-up over an activity. The layout of getPopLayout() is inflated on the first show; each
 * initPopShow runs initView and setPopView with the given data, then shows the pop-up at the bottom
 * of the activity and dims the activity until it is dismissed.
 */
public abstract class BasePopWindow extends PopupWindow {

    /**
     * Buttons of a pop-up: sure (with any data the pop-up hands on) and cancel.
     */
    public static class OperationPopListener {
        public void onSure(Object... objs) {
        }

        public void onCancel() {
        }
    }

    private static final float DIM_ALPHA = 0.5f;

    protected Activity mActivity;
    private View popView;

    public BasePopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        // Wrap content is the default; setPopWidth changes the width.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches and the back key to reach the pop-up, and
        // colour 0 is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        // A focusable pop-up closes on any touch outside it; this keeps it open unless outside
        // touches are allowed.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()));
                // Returning true consumes an outside touch, so the pop-up stays open. When outside
                // touches are allowed, the touch passes on and closes it.
                return outside && !isOutsideTouchable();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity is restored however the pop-up closes.
                setActivityAlpha(1f);
            }
        });
    }

    protected abstract int getPopLayout();

    protected abstract void initView(View view);

    protected abstract <D> void setPopView(OperationPopListener listener, D... d);

    protected void setPopWidth(int width) {
        setWidth(width);
    }

    public <D> void initPopShow(OperationPopListener listener, D... d) {
        // The layout is inflated once; later shows run initView again on the same view.
        if (popView == null) {
            popView = LayoutInflater.from(mActivity).inflate(getPopLayout(), null);
            setContentView(popView);
        }
        initView(popView);
        setPopView(listener, d);
        // A finishing activity gets no pop-up. On a pop-up already open, the new data still
        // applies.
        if (!isShowing() && !mActivity.isFinishing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // This dims the whole activity window, not only the area behind the pop-up.
            setActivityAlpha(DIM_ALPHA);
        }
    }

    public void dismissPop() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void setActivityAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }
}
