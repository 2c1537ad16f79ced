package com.velrivik.base.view.timing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velrivik.base.R;

/**
 * Countdown ring: startAnim runs the countdown (onStart), the ring empties over the duration, and
 * at the end, or when stopAnim cuts it short, onFinish is called. isRunning() is false from then
 * on. Optionally the remaining seconds are drawn in the middle.
 */
public class TimingView extends View {

    public interface OnTimingListener {
        void onStart();

        void onFinish();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int duration;
    private boolean drawText = true;
    private boolean running;
    private float fraction;
    private ValueAnimator animator;
    private OnTimingListener onTimingListener;

    public TimingView(Context context) {
        this(context, null);
    }

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimingView);
        // Length of the countdown in ms, also used for the seconds shown.
        duration = ta.getInt(R.styleable.TimingView_timing_duration, 3000);
        float width = ta.getDimension(R.styleable.TimingView_timing_ring_width, 3 * density);
        ringPaint.setColor(ta.getColor(R.styleable.TimingView_timing_ring_color, 0xffffffff));
        backPaint.setColor(ta.getColor(R.styleable.TimingView_timing_ring_bg_color, 0x66000000));
        textPaint.setColor(ta.getColor(R.styleable.TimingView_timing_text_color, 0xffffffff));
        textPaint.setTextSize(ta.getDimension(R.styleable.TimingView_timing_text_size, 14 * density));
        ta.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(width);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        invalidate();
    }

    public void setOnTimingListener(OnTimingListener listener) {
        onTimingListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the countdown; does nothing while one runs.
     */
    public void startAnim() {
        if (running) {
            return;
        }
        // Set before start so a second call during the run is ignored.
        running = true;
        fraction = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // ValueAnimator calls onAnimationEnd after cancel too, so stopAnim also ends here and
        // calls onFinish.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                if (onTimingListener != null) {
                    onTimingListener.onFinish();
                }
            }
        });
        animator.start();
        if (onTimingListener != null) {
            onTimingListener.onStart();
        }
    }

    /**
     * Ends the countdown now; onFinish is called as at the end.
     */
    public void stopAnim() {
        // Only a running countdown is cancelled, so onFinish is not called twice.
        if (animator != null && running) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window is not a finish: the listener is not called.
        if (animator != null) {
            // Listeners go before cancel; the other order would call onFinish through
            // onAnimationEnd.
            animator.removeAllListeners();
            animator.cancel();
            running = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring stays inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, 0, 360, false, backPaint);
        // Starts at the top and shrinks from a full ring to nothing as fraction goes 0 → 1.
        canvas.drawArc(rect, -90, 360 * (1 - fraction), false, ringPaint);
        if (drawText && running) {
            // Rounds up, e.g. duration 3000 and fraction 0.5 give 1.5 s, shown as 2.
            int seconds = (int) Math.ceil((1 - fraction) * duration / 1000);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(String.valueOf(seconds), getWidth() / 2f,
                    getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
