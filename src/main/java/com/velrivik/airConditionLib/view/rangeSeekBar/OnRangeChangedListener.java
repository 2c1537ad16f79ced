package com.velrivik.airConditionLib.view.rangeSeekBar;

/**
 * Callbacks from RangeSeekBar. isFromUser tells a drag apart from a programmatic change.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
