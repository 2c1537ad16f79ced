package com.velrivik.base.view.progressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Animated loading indicator. Indicator id BALL_PULSE draws three pulsing dots; any other id draws
 * a spinning arc.
 */
public class AVLoadingIndicatorView extends View {

    public static final int BALL_PULSE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorId;
    private float fraction;
    private ValueAnimator animator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 30dp is the wanted size; resolveSize keeps it unless the parent sets an exact or smaller
        // at-most size.
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh animator on every attach, since detach cancels the last one; nothing redraws
        // while detached.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (indicatorId == BALL_PULSE) {
            float r = Math.min(w / 6, h / 2);
            for (int i = 0; i < 3; i++) {
                // Each dot lags the next by a third of the cycle. Scale runs 1 → 0.5 → 1 over a
                // phase, e.g. phase 0.5 gives 0.5.
                float phase = (fraction + i / 3f) % 1f;
                float scale = 0.5f + 0.5f * Math.abs(1 - 2 * phase);
                canvas.drawCircle(r + i * 2 * r, h / 2, r * scale * 0.8f, paint);
            }
        } else {
            // The style is put back to FILL below, so a later switch to BALL_PULSE draws filled
            // dots.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.min(w, h) / 10);
            // Insetting by the stroke width keeps the arc's stroke within the view.
            float inset = paint.getStrokeWidth();
            canvas.drawArc(inset, inset, w - inset, h - inset, fraction * 360, 270, false, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
