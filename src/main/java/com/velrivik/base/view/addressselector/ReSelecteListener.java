package com.velrivik.base.view.addressselector;

/**
 * Told when a level's tab is tapped to pick that level again.
 */
public interface ReSelecteListener {
    /**
     * Called after the tab's list is shown again or requested again.
     */
    void onReSelect();
}
