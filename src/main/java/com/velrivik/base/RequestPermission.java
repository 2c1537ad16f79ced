package com.velrivik.base;

/**
 * Implemented by a host activity that asks for the camera permission on behalf of its fragments.
 */
public interface RequestPermission {
    /**
     * This takes no callback, so the host has to report the outcome by its own means.
     */
    void onRequestCameraPermission();
}
