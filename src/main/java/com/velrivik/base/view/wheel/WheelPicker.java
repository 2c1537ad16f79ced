package com.velrivik.base.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items, shown with toString(). The item in the middle is the current one; when
 * a drag or fling settles on another item it becomes the selected one and the listener is told.
 * Setting the selected position from code does not call the listener.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;
    private int textColor;
    private int selectedTextColor;
    private int visibleCount;
    private int itemHeight;
    /** Offset from an item's centre line to its text baseline. */
    private final float baseline;
    private boolean cyclic;
    private int selectedPosition;
    /** Pixel offset of the wheel: item p sits in the middle when scrollOffset == p * itemHeight. */
    private int scrollOffset;
    private float lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        paint.setTextSize(ta.getDimension(R.styleable.WheelPicker_wheel_item_text_size, 18 * density));
        textColor = ta.getColor(R.styleable.WheelPicker_wheel_item_text_color, 0xff999999);
        selectedTextColor = ta.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, 0xff333333);
        visibleCount = ta.getInt(R.styleable.WheelPicker_wheel_visible_item_count, 5);
        int space = ta.getDimensionPixelSize(R.styleable.WheelPicker_wheel_item_space, (int) (16 * density));
        cyclic = ta.getBoolean(R.styleable.WheelPicker_wheel_cyclic, false);
        ta.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One slot is the text height plus the item space.
        itemHeight = (int) (fm.descent - fm.ascent) + space;
        baseline = -(fm.ascent + fm.descent) / 2;
        scroller = new Scroller(context);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        // The given list is held, not copied.
        this.data = data == null ? new ArrayList() : data;
        // Re-clamps the old position to the new data.
        setSelectedItemPosition(selectedPosition);
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Moves the wheel to the position at once, clamped to the data.
     */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        // With empty data this gives 0, though there is no item there.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = selectedPosition * itemHeight;
        invalidate();
    }

    /**
     * The item in the middle of the wheel now, also while it moves.
     */
    public int getCurrentItemPosition() {
        // Nearest slot, e.g. itemHeight 40 and offset 70 give 1.75, so slot 2.
        return indexOf(Math.round((float) scrollOffset / itemHeight));
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setSelectedItemPosition(selectedPosition);
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Data index of wheel slot n, or -1 when a plain wheel has no item there. */
    private int indexOf(int n) {
        int size = data.size();
        if (size == 0) {
            return -1;
        }
        if (cyclic) {
            // The double modulo keeps negative slots in range, e.g. n -1 with size 5 gives 4.
            return ((n % size) + size) % size;
        }
        return n < 0 || n >= size ? -1 : n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object o : data) {
            maxWidth = Math.max(maxWidth, paint.measureText(String.valueOf(o)));
        }
        int w = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int h = visibleCount * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // floor, not a cast, so negative cyclic offsets still give the slot at or above the
        // middle.
        int first = (int) Math.floor((float) scrollOffset / itemHeight);
        int half = visibleCount / 2 + 1;
        // One slot beyond each side is drawn so items cut by the edges still show while moving.
        for (int n = first - half; n <= first + half + 1; n++) {
            int index = indexOf(n);
            if (index < 0) {
                continue;
            }
            float y = centerY + n * itemHeight - scrollOffset;
            // The selected colour goes only to the item within half a slot of the centre.
            boolean middle = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(middle ? selectedTextColor : textColor);
            canvas.drawText(String.valueOf(data.get(index)), centerX, y + baseline, paint);
        }
    }

    private int minOffset() {
        // Halved so the offset plus a drag or fling cannot overflow int.
        return cyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        // Non-cyclic: the last item is the lowest one that can reach the middle.
        return cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, data.size() - 1) * itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the whole-pixel step is taken from lastY, so slow moves add up.
                int dy = (int) (event.getY() - lastY);
                scrollOffset -= dy;
                scrollOffset = Math.max(minOffset(), Math.min(maxOffset(), scrollOffset));
                lastY += dy;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int velocity = (int) tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                // The fling only finds where the wheel would stop; it is replaced below by a
                // scroll to the nearest slot.
                scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, minOffset(), maxOffset());
                int end = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
                scroller.forceFinished(true);
                scroller.startScroll(0, scrollOffset, 0, end - scrollOffset,
                        Math.min(800, 200 + Math.abs(velocity) / 4));
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Also stops settle from running again once the scroll is over.
        if (scroller.isFinished()) {
            return;
        }
        boolean more = scroller.computeScrollOffset();
        scrollOffset = scroller.getCurrY();
        invalidate();
        if (!more || scroller.isFinished()) {
            settle();
        }
    }

    private void settle() {
        int position = getCurrentItemPosition();
        // -1 only when there is no item in the middle, e.g. empty data.
        if (position < 0) {
            return;
        }
        // Keeps a cyclic wheel's offset small, so long use cannot run it out of range.
        scrollOffset = position * itemHeight;
        // The listener hears only real changes; setSelectedItemPosition sets the position directly
        // and never gets here.
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }
}
