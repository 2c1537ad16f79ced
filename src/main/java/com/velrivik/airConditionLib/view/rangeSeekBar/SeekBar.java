package com.velrivik.airConditionLib.view.rangeSeekBar;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * The thumb of a RangeSeekBar: its drawable, drawn centred on the bar's progress position.
 */
public class SeekBar {
    private final RangeSeekBar bar;
    private Drawable thumb;

    /**
     * Package-private: only RangeSeekBar creates its thumb.
     */
    SeekBar(RangeSeekBar bar, @DrawableRes int thumbId) {
        this.bar = bar;
        setThumbDrawableId(thumbId);
    }

    public void setThumbDrawableId(@DrawableRes int thumbDrawableId) {
        // Only a redraw is requested, so a thumb of another size does not change the measured
        // height until the next layout.
        thumb = ContextCompat.getDrawable(bar.getContext(), thumbDrawableId);
        bar.invalidate();
    }

    int getSize() {
        // The larger side is used, so the thumb is drawn square; no drawable gives 0.
        return thumb == null ? 0 : Math.max(thumb.getIntrinsicHeight(), thumb.getIntrinsicWidth());
    }

    void draw(Canvas canvas, float x, float y) {
        if (thumb == null) {
            return;
        }
        // Integer halving: a size of 41 gives half 20 and bounds 40 wide, and x and y are
        // truncated.
        int half = getSize() / 2;
        thumb.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        thumb.draw(canvas);
    }
}
