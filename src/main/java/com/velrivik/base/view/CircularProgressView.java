package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;

/**
 * Ring progress from 0 to 100: a full background ring with the progress arc over it, starting at
 * the top and running clockwise.
 */
public class CircularProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
        // The default stroke is 6dp, converted to pixels.
        float width = ta.getDimension(R.styleable.CircularProgressView_cpv_width,
                6 * getResources().getDisplayMetrics().density);
        backPaint.setColor(ta.getColor(R.styleable.CircularProgressView_cpv_backColor, 0xffe0e0e0));
        progressPaint.setColor(ta.getColor(R.styleable.CircularProgressView_cpv_progColor, 0xff2e7dd7));
        progress = ta.getInt(R.styleable.CircularProgressView_cpv_progress, 0);
        ta.recycle();
        for (Paint p : new Paint[]{backPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(width);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints share one stroke width. Insetting the oval by half of it keeps the stroke,
        // which is centred on the path, inside the padding.
        float half = backPaint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(rect, 0, 360, false, backPaint);
        // The arc starts at -90 degrees, the top. The sweep is computed in float, so progress 25
        // gives 90 degrees and small values don't round down to 0.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, progressPaint);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }
}
