/*
 * Fixes the app's storage layout as path strings rooted at a hard-coded /sdcard directory, and
 * creates those directories through init. Every path is computed once at class load by string
 * concatenation, so changing getSdCardDir changes them all.
 */
package com.nd.pad.icr.model;

import android.content.Context;

import com.nd.pad.icr.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 此类定义了文件路径.
 */
public final class PathConf {

    public static final String EXTERNAL_ROOT_DIR_NAME = "com.nd.pad.smartclass";
    /**
     * With Android's "/" separator this yields /sdcard/com.nd.pad.smartclass, and
     * COURSEWARE_DOWNLOAD_DIR below becomes /sdcard/com.nd.pad.smartclass/Download.
     */
    public static final String EXTERNAL_ROOT_DIR = getSdCardDir() + File.separator + EXTERNAL_ROOT_DIR_NAME;
    public static final String COURSEWARE_DOWNLOAD_DIR = EXTERNAL_ROOT_DIR + "/Download";
    public static final String COURSEWARE_DIR = EXTERNAL_ROOT_DIR + "/h5";
    public static final String LOG_DIR = EXTERNAL_ROOT_DIR + "/log";
    // 存放下载的更新包目录
    public static final String COURSEWARE_UPDATE_DATA_DIR = EXTERNAL_ROOT_DIR + "/update/";
    public static final String IMAGE_CACHE_DIR = EXTERNAL_ROOT_DIR + "/imagecache";
    /**
     * Same directory as LOG_DIR, differing only by the trailing slash.
     */
    public static final String SCREEN_SHOT_DIR = EXTERNAL_ROOT_DIR + "/log/";
    public static final String USER_DATA = EXTERNAL_ROOT_DIR + "/userdata/";
    public static final String USER_DATA_EXERCISE = USER_DATA + "exercise/";
    public static final String VOTE_DATA = USER_DATA + "vote/";
    //工具箱小组件的本地目录
    public static final String TOOLBOX_DATA = EXTERNAL_ROOT_DIR + "/h5/toolbox/";
    //工具箱中心工具的本地目录
    public static final String TOOLS_DATA = EXTERNAL_ROOT_DIR + "/h5/player_student/configuration/";
    //android包目录地址
    public static final String PACKAGE_PAK_PATH = EXTERNAL_ROOT_DIR + "/package_apk";
    //工具的ref本地路径
    public static final String TOOLS_REF_DATA = EXTERNAL_ROOT_DIR + "/h5/player_student/ref/";


    private PathConf() {
    }

    public static void init(Context context) {
        // All creations share one try, so an IOException from any createDir skips the remaining
        // directories and is only printed. USER_DATA_EXERCISE, VOTE_DATA and TOOLS_REF_DATA are
        // not created here.
        try {
            FileUtils.createDir(EXTERNAL_ROOT_DIR);
            FileUtils.createDir(COURSEWARE_DOWNLOAD_DIR);
            FileUtils.createDir(COURSEWARE_DIR);
            FileUtils.createDir(LOG_DIR);
            FileUtils.createDir(COURSEWARE_UPDATE_DATA_DIR);
            FileUtils.createDir(IMAGE_CACHE_DIR);
            FileUtils.createDir(SCREEN_SHOT_DIR);
            FileUtils.createDir(USER_DATA);
            FileUtils.createDir(TOOLS_DATA);
            FileUtils.createDir(TOOLBOX_DATA);
            FileUtils.createDir(PACKAGE_PAK_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static String getSdCardDir() {
        return "/sdcard";
    }
}
