package com.nd.sdp.android.increment;

import java.io.IOException;

/**
 * Plain stand-in for the maker's incremental-update SDK, APK patching (written from its
 * callers): it patches through a native library, which can't be had, so canUseNative() is false
 * and applyPatch refuses; the caller then downloads the whole APK.
 */
public final class AppFactoryApplyPatch {

    private AppFactoryApplyPatch() {
    }

    public static boolean canUseNative() {
        return false;
    }

    public static void applyPatch(String oldApkPath, String patchPath, String newApkPath) throws IOException {
        throw new IOException("no native APK patcher here");
    }
}
