package com.velrivik.airConditionLib.view.rangeSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.velrivik.airConditionLib.R;

/**
 * A single-thumb slider over 0..100 in equal steps, with a label under each step. The progress
 * snaps to the nearest step; the listener hears every change, with isFromUser false when it comes
 * from setProgress.
 */
public class RangeSeekBar extends View {
    /**
     * Progress always stays within 0..MAX_PROGRESS because snap clamps every value into it.
     */
    private static final float MAX_PROGRESS = 100f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar;
    private final float density;
    private OnRangeChangedListener listener;
    private CharSequence[] tickMarkTextArray;
    private int steps;
    private float progress;
    @ColorInt
    private int progressColor;
    @ColorInt
    private int progressDefaultColor;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns dp into pixels: the line is 4 dp wide and the labels are 12 dp.
        density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // Null when the attribute is absent; onDraw then draws no labels.
        tickMarkTextArray = ta.getTextArray(R.styleable.RangeSeekBar_rsb_tick_mark_text_array);
        // Recycled straight after the one read, since a recycled TypedArray must not be read
        // again.
        ta.recycle();
        progressColor = ContextCompat.getColor(context, R.color.ac_on_color);
        progressDefaultColor = ContextCompat.getColor(context, R.color.ac_off_color);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        leftSeekBar = new SeekBar(this, R.drawable.ac_shape_for_seekbar_thumb_normal);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public float getMaxProgress() {
        return MAX_PROGRESS;
    }

    /**
     * The current progress is neither snapped again nor redrawn; the new step count applies from
     * the next change.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTickMarkTextArray(CharSequence[] tickMarkTextArray) {
        this.tickMarkTextArray = tickMarkTextArray;
        requestLayout();
        invalidate();
    }

    /**
     * Reports to the listener with fromUser false even when the snapped value equals the current
     * progress.
     */
    public void setProgress(float value) {
        change(value, false);
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressDefaultColor(@ColorInt int progressDefaultColor) {
        this.progressDefaultColor = progressDefaultColor;
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /**
     * Example with steps 4: the step is 25, so 37 becomes 25 and 40 becomes 50, while -5 becomes 0
     * and 130 becomes 100. The thumb lands on the labels only when steps equals the label count
     * minus one.
     */
    private float snap(float value) {
        value = Math.max(0, Math.min(MAX_PROGRESS, value));
        if (steps <= 0) {
            return value;
        }
        float step = MAX_PROGRESS / steps;
        return Math.round(value / step) * step;
    }

    /**
     * With a single thumb, progress is passed as both the left and the right value.
     */
    private void change(float value, boolean fromUser) {
        progress = snap(value);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, progress, progress, fromUser);
        }
    }

    /**
     * The line is inset by half a thumb so the thumb stays inside the padding at 0 and 100.
     * Example: width 300, no padding, thumb 40 gives a line from 20 to 280.
     */
    private float lineLeft() {
        return getPaddingLeft() + leftSeekBar.getSize() / 2f;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - leftSeekBar.getSize() / 2f;
    }

    /**
     * With that line, 50 maps to 20 + 260 * 50 / 100 = 150.
     */
    private float xOf(float value) {
        return lineLeft() + (lineRight() - lineLeft()) * value / MAX_PROGRESS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The height is the thumb, one text line and a 4 dp gap, plus vertical padding.
        int height = leftSeekBar.getSize() + (int) (fm.descent - fm.ascent + 4 * density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + leftSeekBar.getSize() / 2f;
        // The full line goes down first in the off colour, then the on-colour part over it up to
        // the thumb.
        linePaint.setColor(progressDefaultColor);
        canvas.drawLine(lineLeft(), y, lineRight(), y, linePaint);
        linePaint.setColor(progressColor);
        canvas.drawLine(lineLeft(), y, xOf(progress), y, linePaint);
        // At least two labels are needed, because the spacing divides by length - 1, which is 0
        // for one label.
        if (tickMarkTextArray != null && tickMarkTextArray.length > 1) {
            textPaint.setColor(isEnabled() ? progressColor : progressDefaultColor);
            // The baseline sits 2 dp below the thumb minus the ascent, which is negative, so the
            // text top starts at that gap.
            float textY = y + leftSeekBar.getSize() / 2f + 2 * density - textPaint.getFontMetrics().ascent;
            for (int i = 0; i < tickMarkTextArray.length; i++) {
                String text = tickMarkTextArray[i].toString();
                canvas.drawText(text, xOf(MAX_PROGRESS * i / (tickMarkTextArray.length - 1)), textY, textPaint);
            }
        }
        // The thumb is drawn last so that it covers the line ends beneath it.
        leftSeekBar.draw(canvas, xOf(progress), y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, returning false leaves the touch to other views.
        if (!isEnabled()) {
            return false;
        }
        float width = lineRight() - lineLeft();
        // Before layout the width can be 0 or less; 0 then avoids dividing by it. Touches beyond
        // the ends are clamped later by snap.
        float value = width > 0 ? (event.getX() - lineLeft()) * MAX_PROGRESS / width : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // Start of tracking is reported before the first position change.
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before stop of tracking is reported.
                moveTo(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float value) {
        // Only a change in the snapped value reaches the listener, so a drag within one step fires
        // nothing.
        if (snap(value) != progress) {
            change(value, true);
        }
    }
}
