package com.nd.sdp.increment;

import android.util.Log;

/**
 * Plain stand-in for the maker's incremental-update SDK, zip patching (written from its
 * callers): the patch is applied by the native xdelta3 library, which can't be had, so every
 * patch fails with a non-zero result and the caller falls back to the whole package.
 */
public final class AppFactoryPatch {
    /** The result of a patch that could not be applied. */
    private static final int PATCH_NOT_APPLIED = -1;

    private AppFactoryPatch() {
    }

    public static int applyPatch(String oldPath, String patchPath, String newPath) {
        Log.w("AppFactoryPatch", "no xdelta3 patcher here; " + patchPath + " is not applied");
        return PATCH_NOT_APPLIED;
    }
}
