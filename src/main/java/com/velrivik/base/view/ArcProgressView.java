/*
 * Draws a ring-shaped progress gauge: a background arc over the full maximum angle, a gradient arc
 * whose sweep is the progress share of that angle, and centered text with the rounded progress, an
 * optional unit after it and an optional description line above it. The constructor sets defaults,
 * overrides them from XML attributes, then builds the paints. onMeasure stores the padded content
 * size and the padding offsets that onDraw reads to place the arc and the gradient. setProgress
 * clamps the value and requests a redraw.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrivik.base.R;

import java.util.Locale;

public class ArcProgressView extends View {

    private Paint mArcPaint;
    private Paint mPaint;
    /**
     * Shared by the unit and the description text; onDraw resets its color and size before each of
     * them is drawn.
     */
    private Paint mUnitPaint;
    private int mWidth;
    private int mHeight;
    private int mStartAngle;
    private int mMaxAngle;
    private float mStrokeWith;
    private float mProgress;
    private float mMaxProgress;
    private int mBackgroundColor;
    private int mStartColor;
    private int mEndColor;
    private int mTextColor;
    private int mTextSize;
    private String mUnit;
    private int mUnitColor;
    private int mUnitSize;
    private String mDescribe;
    private int mDescribeColor;
    private int mDescribeSize;
    private boolean clockwise;
    /**
     * Half of the total horizontal and vertical padding, set in onMeasure and used to inset the
     * arc rectangle equally on opposite sides.
     */
    private float x = 0, y = 0;

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults used when an attribute is absent: -90 degrees starts the arc at the top (0 is
        // the three o'clock position), and 360 gives a full ring.
        mStartAngle = -90;
        mMaxAngle = 360;
        mStrokeWith = 20;
        mProgress = 20;
        mMaxProgress = 100;
        mBackgroundColor = 0;
        mStartColor = 0xff0000ff;
        mEndColor = 0xff00ff00;
        mTextColor = 0xffffff00;
        mTextSize = 80;
        mUnit = "";
        mUnitColor = 0xffffff00;
        mUnitSize = 80;
        mDescribe = "";
        mDescribeColor = 0xffffff00;
        mDescribeSize = 80;
        clockwise = true;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgressView, defStyleAttr, 0);
        mStartAngle = typedArray.getInt(R.styleable.ArcProgressView_arc_start_angle, mStartAngle);
        mMaxAngle = typedArray.getInt(R.styleable.ArcProgressView_arc_max_angle, mMaxAngle);
        mStrokeWith = typedArray.getDimension(R.styleable.ArcProgressView_arc_stroke_with, mStrokeWith);
        mProgress = typedArray.getFloat(R.styleable.ArcProgressView_arc_progress, mProgress);
        mMaxProgress = typedArray.getFloat(R.styleable.ArcProgressView_arc_max_progress, mMaxProgress);
        mBackgroundColor = typedArray.getColor(R.styleable.ArcProgressView_arc_background_color, mBackgroundColor);
        mStartColor = typedArray.getColor(R.styleable.ArcProgressView_arc_start_color, mStartColor);
        mEndColor = typedArray.getColor(R.styleable.ArcProgressView_arc_end_color, mEndColor);
        mTextColor = typedArray.getColor(R.styleable.ArcProgressView_arc_text_color, mTextColor);
        mTextSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_text_size, mTextSize);
        // getString returns null when the attribute is absent, which replaces the empty default;
        // onDraw checks it with TextUtils.isEmpty, which accepts null.
        mUnit = typedArray.getString(R.styleable.ArcProgressView_arc_unit);
        // Unit and description color and size fall back to the text values resolved just above,
        // not to their own defaults.
        mUnitColor = typedArray.getColor(R.styleable.ArcProgressView_arc_unit_color, mTextColor);
        mUnitSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_unit_size, mTextSize);
        mDescribe = typedArray.getString(R.styleable.ArcProgressView_arc_describe);
        mDescribeColor = typedArray.getColor(R.styleable.ArcProgressView_arc_describe_color, mTextColor);
        mDescribeSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_describe_size, mTextSize);
        clockwise = typedArray.getBoolean(R.styleable.ArcProgressView_arc_clockwise, true);
        initPaint();
    }

    private void initPaint() {
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeJoin(Paint.Join.BEVEL);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);//画笔笔刷类型
        mArcPaint.setStyle(Paint.Style.STROKE);//空心
        mArcPaint.setStrokeWidth(mStrokeWith);//画笔宽度

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mUnitPaint = new Paint();
        mUnitPaint.setAntiAlias(true);
        mUnitPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int PaddingLeft = getPaddingLeft();
        final int PaddingRight = getPaddingRight();
        final int PaddingTop = getPaddingTop();
        final int PaddingBottom = getPaddingBottom();

        // Content size inside the padding, taken from the size just measured by super.onMeasure.
        mWidth = getMeasuredWidth() - PaddingLeft - PaddingRight;
        mHeight = getMeasuredHeight() - PaddingTop - PaddingBottom;

        // x and y are half the padding sum: a width of 300 with padding 10 and 30 gives mWidth 260
        // and x 20, so the arc stays centered even with uneven padding.
        x = (getMeasuredWidth() - mWidth) / 2F;
        y = (getMeasuredHeight() - mHeight) / 2F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画圆环的背景色
        Shader bgShader = new LinearGradient(mWidth, 0, 0, mHeight, new int[]{mBackgroundColor, mBackgroundColor}, null, Shader.TileMode.CLAMP);
        // Both gradient stops are the background color, so the background ring is solid; the
        // default of 0 is fully transparent.
        mArcPaint.setShader(bgShader);
        //画背景圆环
        RectF rectF = new RectF(mStrokeWith + 10 + x, mStrokeWith + 10 + y, getWidth() - mStrokeWith - 10 - x, getHeight() - mStrokeWith - 10 - y);
        canvas.drawArc(rectF, mStartAngle, mMaxAngle, false, mArcPaint);

        // The gradient runs from the top-right (mWidth, 0) to the bottom-left (0, mHeight) of the
        // content size and is clamped beyond those points.
        Shader shader = new LinearGradient(mWidth, 0, 0, mHeight, new int[]{mStartColor, mEndColor}, null, Shader.TileMode.CLAMP);
        mArcPaint.setShader(shader);

        if (clockwise) {
            // The sweep is the progress share of mMaxAngle: 20 of 100 over 360 degrees gives 72.
            // The negated sweep below draws counterclockwise from the same start.
            canvas.drawArc(rectF, mStartAngle, mMaxAngle * (mProgress / mMaxProgress), false, mArcPaint);
        } else {
            canvas.drawArc(rectF, mStartAngle, -mMaxAngle * (mProgress / mMaxProgress), false, mArcPaint);
        }

        //写字
        String value = String.format(Locale.ENGLISH, "%.0f", mProgress);
        // %.0f rounds to a whole number, so 20.6 shows as 21; Locale.ENGLISH keeps the digits
        // ASCII.
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // Line height rounded up. Adding a quarter of it to the vertical center gives a baseline
        // that roughly centers the digits, and the description is drawn one line height higher.
        float SText = (float) Math.ceil((mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent));
        float textWidth = mPaint.measureText(value, 0, value.length());
        if (!TextUtils.isEmpty(mUnit)) {
            mUnitPaint.setColor(mUnitColor);
            mUnitPaint.setTextSize(mUnitSize);
            float unitWidth = mUnitPaint.measureText(mUnit, 0, mUnit.length());
            // Value and unit are centered as one run. With a width of 400, a value 100 wide and a
            // unit 40 wide, the unit starts at 230; textWidth then grows to 140, so the value
            // starts at 130.
            canvas.drawText(mUnit, (getWidth() + textWidth - unitWidth) / 2, getHeight() / 2 + SText / 4, mUnitPaint);
            textWidth += unitWidth;
        }
        if (!TextUtils.isEmpty(mDescribe)) {
            mUnitPaint.setColor(mDescribeColor);
            mUnitPaint.setTextSize(mDescribeSize);
            float unitWidth = mUnitPaint.measureText(mDescribe, 0, mDescribe.length());
            canvas.drawText(mDescribe, (getWidth() - unitWidth) / 2, getHeight() / 2 + SText / 4 - SText, mUnitPaint);
        }
        canvas.drawText(value, (getWidth() - textWidth) / 2, getHeight() / 2 + SText / 4, mPaint);
    }


    /**
     * Clamps the value to 0..mMaxProgress and requests a redraw through postInvalidate, which may
     * be called from any thread.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        if (progress <= mMaxProgress) {
            mProgress = progress;
            postInvalidate();
        }
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Rejects negative values but neither redraws nor re-clamps mProgress; the new maximum applies
     * at the next draw.
     */
    public void setMaxProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.mMaxProgress = progress;
    }
}
