package com.velrivik.base.view.linkrecycleview;

/**
 * The view side of a presenter: shows the data a presenter hands back, by flag.
 */
public interface ViewCallback<V> {
    /**
     * The flag tells the view how to read data.
     */
    void refreshView(int flag, V data);
}
