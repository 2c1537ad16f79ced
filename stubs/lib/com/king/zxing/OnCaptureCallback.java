package com.king.zxing;

/** Replacement of ZXingLite 1.x (not served): the scan result callback; true means the caller handled it. */
public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
