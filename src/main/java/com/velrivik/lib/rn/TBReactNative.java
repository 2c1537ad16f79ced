package com.velrivik.lib.rn;

import java.io.File;

/**
 * The React Native page to open next: the bundle (an absolute download folder, or an asset
 * folder) and the component name that the RN page activity shows.
 */
public class TBReactNative {
    /**
     * Static state: set both values before opening the RN page; they stay until changed.
     */
    public static boolean rnAsset;
    public static String rnBundleName;
    public static String rnName;

    /**
     * name must not be null, since new File(null) throws.
     */
    public static void setRnBundleName(String name) {
        rnBundleName = name;
        // a downloaded bundle lies in an absolute folder; a product id names an asset folder
        rnAsset = !new File(name).isAbsolute();
    }

    public static void setRnName(String name) {
        rnName = name;
    }
}
