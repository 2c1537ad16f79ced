/*
 * Clips an ImageView's drawing to a rounded rectangle whose corners can each have their own radius
 * or share one. Radii come from XML in pixels or from setRadius, onLayout caches the view size,
 * and onDraw builds the clip path from both before ImageView draws the image.
 */
package com.velrivik.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrivik.base.R;

/**
 * 圆角ImageView
 */

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    private float width, height, radius;
    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private Context mContext;

    public RoundImageView(Context context) {
        this(context, null);
        mContext = context;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //API 18以下硬件加速不支持clipPath，改用软件绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        if (attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            radius = mTypedArray.getDimension(R.styleable.RoundImageView_iRadius, 0);
            topLeftRadius = mTypedArray.getDimension(R.styleable.RoundImageView_topLeftRadius, 0);
            topRightRadius = mTypedArray.getDimension(R.styleable.RoundImageView_topRightRadius, 0);
            bottomLeftRadius = mTypedArray.getDimension(R.styleable.RoundImageView_bottomLeftRadius, 0);
            bottomRightRadius = mTypedArray.getDimension(R.styleable.RoundImageView_bottomRightRadius, 0);
            mTypedArray.recycle();
        }
    }

    /**
     * Width and height are cached here for onDraw; before the first layout they are 0, and with
     * the default radii of 0 the size check fails, so the image draws unclipped.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = this.getWidth();
        height = this.getHeight();
    }

    //按圆角裁剪绘制区域
    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping happens only when the view is strictly wider and taller than every radius, the
        // shared one included. Example: a 100x80 view with radius 80 fails, since 80 is not less
        // than 80, and draws unclipped.
        if (width > radius && height > radius
            && width > topLeftRadius && height > topLeftRadius
            && width > topRightRadius && height > topRightRadius
            && width > bottomLeftRadius && height > bottomLeftRadius
            && width > bottomRightRadius && height > bottomRightRadius) {
            Path path = new Path();
            // A positive shared radius is written into all four corner fields, so per-corner
            // values, including those from setRadius, have no effect while it is set.
            if (radius > 0) {
                topLeftRadius = radius;
                topRightRadius = radius;
                bottomLeftRadius = radius;
                bottomRightRadius = radius;
            }

            // The outline runs clockwise from the top edge, and each corner is a quadratic curve
            // whose control point is the true corner, which rounds it close to, but not exactly
            // as, a circular arc. Example: 200x100 with radius 20 starts at (20,0), lines to
            // (180,0) and curves through control point (200,0) to (200,20).
            path.moveTo(topLeftRadius, 0);
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     * invalidate makes onDraw rebuild the path with the new values.
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        invalidate();
    }

}
