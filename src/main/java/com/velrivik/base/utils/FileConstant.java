package com.velrivik.base.utils;

import android.content.Context;

import java.io.File;

public class FileConstant {

    /** The app-private directory of the downloaded React Native bundles, ending with "/". */
    public static String getReactNativeDir(Context context) {
        File dir = new File(context.getFilesDir(), "reactnative");
        // The result is ignored; mkdirs returns false when the directory already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
