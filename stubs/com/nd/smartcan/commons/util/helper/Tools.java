package com.nd.smartcan.commons.util.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the maker's smartcan app helper, written from its callers: the installed version
 * code, and the system installer prompt for an APK file.
 */
public final class Tools {
    private static final String TAG = "Tools";

    private Tools() {
    }

    /** Opens the system package installer on the APK; a refusal by the system is logged. */
    public static void installApk(String apkPath, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "can not start the installer for " + apkPath + ": " + e);
        }
    }

    /** The version code of the calling package, or -1 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
