package io.pririto.burgeridle;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "io.pririto.burgeridle";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 125;
    public static final String VERSION_NAME = "26.0.0";
}
