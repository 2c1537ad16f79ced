/*
 * Draws a vertical strip of labels, A to Z by default, and reports which label a finger is over.
 * Drawing and touch share one slot height: the height minus two gaps and padding, divided by the
 * label count. This lets scrollCount map a y position back to the slot onDraw painted. A touch
 * sets mEventActionState, which swaps in the pressed background and label colors until release.
 * onMeasure sizes the strip from one glyph's bounds times the label count.
 */
package com.velrivik.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.toColorInt
import com.velrivik.base.R

/**
 * 按首字母来查找的控件
 */
class LetterNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private lateinit var mTextPaint: TextPaint
    private var mOnNavigationScrollerListener: OnNavigationScrollerListener? = null
    /**
     * This is the last label reported. It survives release, so a new touch starting on the same
     * label does not call onSelect again.
     */
    private var mCurrentWord: String? = null
    private var mNavigationContent = arrayOf<String>()
    private var mEventActionState = false // 当前事件状态
    private lateinit var mPaintBackground: Paint
    private var mBackGroundAngle = 0 // 背景圆角弧度
    private var mBackgroundColor = 0 // 选中背景颜色
    private var mContentDiv = 0f // 内容之间的间隔
    private var mContentTextColor = 0
    private var mDownContentTextColor = 0
    private var mContentTextSize = 0f
    private var mSelectTextColor = 0
    private val mRectF = RectF()
    /**
     * scrollCount calls this only when the touched label changes. It passes the label and its
     * index in mNavigationContent.
     */
    interface OnNavigationScrollerListener {
        fun onSelect(word: String?, position: Int)
    }


    private val contentLength: Int
        private get() = mNavigationContent.size


    /**
     * The gap is 5dp and the text size 11sp, both converted to pixels with the current display
     * density.
     */
    private fun initDefaultData() {
        mNavigationContent = arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        )
        mContentDiv =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)
        mContentTextSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        mContentTextColor = "#333333".toColorInt()
        mDownContentTextColor = Color.WHITE
        mBackgroundColor = "#d7d7d7".toColorInt()
        mBackGroundAngle = 60
        mSelectTextColor = "#4c88ff".toColorInt()
        mTextPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = mContentTextSize
            color = mContentTextColor
            textAlign = Paint.Align.CENTER
        }
        mPaintBackground = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetterNavigationView)
        mContentTextColor = typedArray.getColor(
            R.styleable.LetterNavigationView_lTextColorDefault,
            mContentTextColor
        )
        mBackgroundColor = typedArray.getColor(
            R.styleable.LetterNavigationView_lBackgroundColorDown,
            mBackgroundColor
        )
        mDownContentTextColor = typedArray.getColor(
            R.styleable.LetterNavigationView_lTextColorDown,
            mDownContentTextColor
        )
        mContentTextSize =
            typedArray.getDimension(R.styleable.LetterNavigationView_lTextSize, mContentTextSize)
        mContentDiv = typedArray.getFloat(
            R.styleable.LetterNavigationView_lLetterDivHeight,
            mContentDiv
        )
        mBackGroundAngle = typedArray.getInt(
            R.styleable.LetterNavigationView_lBackgroundAngle,
            mBackGroundAngle
        )
        mSelectTextColor = typedArray.getColor(
            R.styleable.LetterNavigationView_lTextColorSelect,
            mSelectTextColor
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Kotlin indexed assignment calls RectF.set(left, top, right, bottom), so the rounded
        // background covers the whole view.
        mRectF[0f, 0f, width.toFloat()] = height.toFloat()
        if (mEventActionState) {
            mPaintBackground.color = mBackgroundColor
        } else {
            mPaintBackground.color = Color.TRANSPARENT
            // When idle, a plain color background is copied onto the rounded rectangle. Any other
            // drawable leaves the paint transparent.
            val background = background
            if (background is ColorDrawable) {
                mPaintBackground.color = background.color
            }
        }
        canvas.drawRoundRect(
            mRectF,
            mBackGroundAngle.toFloat(),
            mBackGroundAngle.toFloat(),
            mPaintBackground
        )
        val x = (width / 2).toFloat()
        val length = contentLength
        // For an 810px view with no padding, 10px gaps and 26 labels, div is 790/26 ≈ 30.4.
        val div =
            (height - mContentDiv * 2 - paddingTop - paddingBottom) / length
        for (index in 0 until length) {
            // y is the baseline at the bottom of each slot. In that example, label 0 sits at about
            // 30.4 and label 25 at about 790.
            val y = paddingTop + div * (index + 1)
            if (mEventActionState) {
                if (mNavigationContent[index] == mCurrentWord) {
                    mTextPaint.color = mSelectTextColor
                } else {
                    mTextPaint.color = mDownContentTextColor
                }
            } else {
                mTextPaint.color = mContentTextColor
            }
            canvas.drawText(mNavigationContent[index], x, y, mTextPaint)
        }
    }

    /**
     * Always returns true, so the view keeps receiving MOVE and UP after DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mEventActionState = true
                scrollCount(event.y)
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                scrollCount(event.y)
                invalidate()
            }

            // The flag is cleared before the final lookup. The redraw then uses idle colors, while
            // a release over a new label still reports it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mEventActionState = false
                scrollCount(event.y)
                invalidate()
            }
        }
        return true
    }

    /**
     * Width is one glyph's width plus a gap on each side. Height is the glyph height per label
     * plus length + 3 gaps. A 20x20 glyph, 10px gap and 26 labels give 40 by 810 before padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var finalsizew = MeasureSpec.getSize(widthMeasureSpec)
        var finalsizeh = MeasureSpec.getSize(heightMeasureSpec)
        val length = contentLength
        val rect = onMeasureTextSize()
        val width = rect.width() + mContentDiv * 2
        val height = rect.height() * length + mContentDiv * (length + 3)
        // AT_MOST takes the content size even beyond the parent's limit. EXACTLY is overridden
        // only when smaller than the content, and UNSPECIFIED keeps the spec size.
        if (MeasureSpec.AT_MOST == widthMode) {
            finalsizew = (width.toInt() + paddingLeft) + paddingRight
        } else if (MeasureSpec.EXACTLY == widthMode && finalsizew < width) {
            finalsizew = (width.toInt() + paddingLeft) + paddingRight
        }

        if (MeasureSpec.AT_MOST == heightMode) {
            finalsizeh = (height.toInt() + paddingTop) + paddingBottom
        } else if (MeasureSpec.EXACTLY == heightMode && finalsizeh < height) {
            finalsizeh = (height.toInt() + paddingTop) + paddingBottom
        }
        setMeasuredDimension(finalsizew, finalsizeh)
    }

    /**
     * toInt truncates toward zero, so y up to one slot above the first slot still maps to index 0.
     * With div 30.4, y 100 gives 3.29, which is index 3, label D.
     */
    private fun scrollCount(y: Float) {
        // The slot height here is the same div used in onDraw, so touch areas line up with the
        // drawn letters.
        val index = ((y - paddingTop) / ((height - mContentDiv * 2 - paddingTop - paddingBottom) / contentLength)).toInt()
        val length = contentLength
        // Positions outside the slots leave mCurrentWord and the listener untouched.
        if (index < 0 || length <= index) {
            return
        }
        val word = mNavigationContent[index]
        if (mCurrentWord != word) {
            mCurrentWord = word
            mOnNavigationScrollerListener?.onSelect(mCurrentWord, index)
        }
    }

    // 以单个汉字的尺寸作为每个字母格的大小
    private fun onMeasureTextSize(): Rect {
        val rect = Rect()
        mTextPaint.getTextBounds("峰", 0, 1, rect)
        return rect
    }

    fun setOnNavigationScrollerListener(onNavigationScrollerListener: OnNavigationScrollerListener?) {
        mOnNavigationScrollerListener = onNavigationScrollerListener
    }

    /**
     * Empty arrays are ignored, which keeps contentLength above zero for the divisions in onDraw
     * and scrollCount.
     */
    fun setNavigationContent(content: Array<String>) {
        if (content.isNotEmpty()) {
            mNavigationContent = content
            requestLayout()
        }
    }

    /**
     * This block sits last but runs after the property initializers above, since Kotlin runs them
     * in source order. Defaults must come before initAttrs because its getters use them as
     * fallbacks.
     */
    init {
        initDefaultData()
        initAttrs(context, attrs)
    }
}
