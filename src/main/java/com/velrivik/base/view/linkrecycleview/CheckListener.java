package com.velrivik.base.view.linkrecycleview;

/**
 * Told which category is current: from a click on the category list, or (isScroll false) when the
 * product list's sticky title changes.
 */
public interface CheckListener {
    void check(int position, boolean isScroll);
}
