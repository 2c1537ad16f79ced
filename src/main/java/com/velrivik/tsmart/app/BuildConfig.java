package com.velrivik.tsmart.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velrivik.tsmart.ugt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "envRelease";
    public static final int VERSION_CODE = 1081;
    public static final String VERSION_NAME = "1.0.0.205.1081";
    public static final int HOST_TYPE = 3;
    public static final String xiaomiId = "YOUR_XIAOMI_APP_ID";
    public static final String xiaomiKey = "YOUR_XIAOMI_APP_KEY";
}
