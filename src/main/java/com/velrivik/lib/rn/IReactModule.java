package com.velrivik.lib.rn;

import android.content.Context;

/**
 * A native module of the app's React Native package: RnPackages calls init when it creates the
 * module and release when the application releases the cloud.
 */
public interface IReactModule {
    void init(Context context);

    /**
     * Frees what init set up; RnPackages then drops the module.
     */
    void release();
}
