package com.velrivik.base.view.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.R;

/**
 * Seek bar over a min..max range (may be negative) in whole steps, with the value shown in a sign
 * above the thumb. Dragging reports onProgressChanged; lifting the finger reports
 * getProgressOnActionUp and then getProgressOnFinally(fromUser true); setProgress reports
 * onProgressChanged and getProgressOnFinally with fromUser false. setEnable(false) locks touch.
 */
public class SignSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float min;
    private final float max;
    private final float thumbRadius;
    private final float signHeight;
    /** (ascent + descent) / 2 of the sign text: subtracted from a line, it centres the text on it. */
    private final float textCenter;
    private float progress;
    private boolean enable = true;
    private OnProgressChangedListener listener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
        min = ta.getFloat(R.styleable.SignSeekBar_ssb_min, 0);
        max = ta.getFloat(R.styleable.SignSeekBar_ssb_max, 100);
        progress = ta.getFloat(R.styleable.SignSeekBar_ssb_progress, min);
        float trackSize = ta.getDimension(R.styleable.SignSeekBar_ssb_track_size, 4 * density);
        trackPaint.setColor(ta.getColor(R.styleable.SignSeekBar_ssb_track_color, 0xffdddddd));
        secondTrackPaint.setColor(ta.getColor(R.styleable.SignSeekBar_ssb_second_track_color, 0xff2e7dd7));
        thumbPaint.setColor(ta.getColor(R.styleable.SignSeekBar_ssb_thumb_color, 0xff2e7dd7));
        signPaint.setColor(ta.getColor(R.styleable.SignSeekBar_ssb_sign_color, 0xff2e7dd7));
        textPaint.setColor(ta.getColor(R.styleable.SignSeekBar_ssb_sign_text_color, 0xffffffff));
        textPaint.setTextSize(ta.getDimension(R.styleable.SignSeekBar_ssb_sign_text_size, 12 * density));
        ta.recycle();
        // Clamped only after min and max are read; this also rounds an XML progress to a whole
        // step.
        progress = clamp(progress);
        thumbRadius = 8 * density;
        trackPaint.setStrokeWidth(trackSize);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        secondTrackPaint.setStrokeWidth(trackSize);
        secondTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Sign box height is the text height plus 8dp.
        signHeight = (fm.descent - fm.ascent) + 8 * density;
        textCenter = (fm.ascent + fm.descent) / 2;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Locks (false) or unlocks touch, apart from setEnabled.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    public int getProgress() {
        // progress is whole after clamp, so this only changes the type.
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        // Unlike moveTo, this reports even when the value does not change.
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    private float clamp(float value) {
        // Rounds as well as clamps, e.g. min 0, max 10, value 3.6 gives 4, value 12 gives 10.
        return Math.round(Math.max(min, Math.min(max, value)));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        // With max <= min the thumb stays at the left and nothing divides by zero.
        float ratio = max > min ? (progress - min) / (max - min) : 0;
        return trackLeft() + ratio * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the sign above plus the thumb's full diameter.
        int height = (int) (signHeight + 2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dimmed when either setEnabled(false) or setEnable(false) is in force.
        int alpha = isEnabled() && enable ? 255 : 100;
        float y = getPaddingTop() + signHeight + thumbRadius;
        float x = thumbX();
        trackPaint.setAlpha(alpha);
        secondTrackPaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);
        signPaint.setAlpha(alpha);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(trackLeft(), y, x, y, secondTrackPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        String text = String.valueOf(getProgress());
        // The sign is the text width plus one thumb radius wide.
        float halfWidth = textPaint.measureText(text) / 2 + thumbRadius / 2;
        float signBottom = y - thumbRadius - 2;
        canvas.drawRoundRect(x - halfWidth, signBottom - signHeight + 4, x + halfWidth, signBottom,
                thumbRadius / 2, thumbRadius / 2, signPaint);
        // The sign box spans signBottom - signHeight + 4 to signBottom, so its middle is
        // signBottom - (signHeight - 4) / 2; taking textCenter off centres the text there.
        canvas.drawText(text, x, signBottom - (signHeight - 4) / 2 - textCenter, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !enable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point still moves the thumb, and a cancel is reported as fromUser true
                // just like a lift.
                moveTo(event.getX());
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        // A touch left of the track gives a negative ratio; clamp then holds the value at min.
        float ratio = width > 0 ? (x - trackLeft()) / width : 0;
        float value = clamp(min + ratio * (max - min));
        // Listeners hear only whole-step changes, not every pixel.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), progress, true);
            }
        }
    }
}
