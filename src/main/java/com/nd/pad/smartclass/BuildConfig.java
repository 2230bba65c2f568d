package com.nd.pad.smartclass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.nd.pad.smartclass";
    public static final String BUILD_TYPE = "preproduction";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1474;
    public static final String VERSION_NAME = "1.11.0.19";
}
