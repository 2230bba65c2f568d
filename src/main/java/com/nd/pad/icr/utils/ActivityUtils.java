/*
 * Static helpers for leaving the app, showing toasts, looking up installed packages and their
 * version codes, telling whether the code runs in the update process, and formatting this app's
 * version name. Package lookups turn a missing package into false, -1 or null instead of letting
 * the exception escape.
 */
package com.nd.pad.icr.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.network.adhoc.AdHocManager;
import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.utils.log.LogTag;

public final class ActivityUtils {

	private static final LogTag[] TAG = { LogTag.UTILS_ACTIVITY };

	private ActivityUtils() {
	}

	/**
	 * 统一退出Activity,需要解除设备锁屏
	 * @param activity
	 */
	public static void exitApp(Activity activity) {
		// Teardown runs in a fixed order ending in System.exit(0), so every cleanup step has to
		// come before that call.
		LogUtils.d(TAG, "do Activity unlockDevice");
		DeviceKeyLocker.unlockDevice(activity);
		LogUtils.d(TAG, "do Activity finish");
		activity.finish();
		// 恢复初始屏幕亮度
		LogUtils.d(TAG, "do Activity setInitBrightness");
		BrightnessManager.getInstance().setInitBrightness();
		// 注销通信服务
		AdHocManager.getInstance().disconnectService();
		
		LogUtils.d(TAG, "断开网络服务");

		LogUtils.d(TAG, "杀进程");
		LogUtils.dTest(LogTag.APP_EXIT.getTag(), "退出智慧课堂");
		// Ends the whole process at once; no code after exitApp in the caller runs.
		System.exit(0);
	}

	public static void showToast(Context context, String msg) {
		// The application context is used so the toast holds no reference to a short-lived
		// activity.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo ai;
		try {
			// Only NameNotFoundException is caught, and it marks the package as not installed.
			ai = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (ai != null);
	}

	public static int getAppVersion(Context context, String packageName) {
		// -1 is what a caller gets when the package is not installed.
		int ver = -1;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.w(TAG, "App " + packageName + " not installed.");
		}
		if (pkgInfo != null) {
			ver = pkgInfo.versionCode;
		}
		return ver;
	}
	
	public static PackageInfo getAppInfo(Context context, String packageName) {
	    PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "App " + packageName + " not installed.");
        }
        return pkgInfo;
	}

	public static boolean isUpdateProcess(Context context) {
		String processName = "com.nd.pad.icr.update";
		// equals is called on the literal, so a null process name from getCurProcessName gives
		// false.
		if (processName.equals(getCurProcessName(context))) {
			return true;
		}
		return false;
	}

	private static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks for the running process whose pid matches this one; null is returned when none
		// matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	// 获取应用版本名称（去除版本中的build版本号，加入v开头）
    public static String getVersionName() {
        String versionName;

        PackageInfo info = getAppInfo(AppApplication.getAppContext(),
                AppApplication.getAppContext().getPackageName());
        
        if (info != null) {

            versionName = info.versionName;
            // A null or empty versionName skips the formatting and is returned as is.
            if (!TextUtils.isEmpty(versionName)) {
                // 当versionName不为空时，找出最后一个"-"，如果存在，截取左边。
                int replaceIndex = versionName.lastIndexOf("-");
                
                // Only a hyphen after the first character is cut: "1.2.3-456" becomes "1.2.3" and
                // then "v1.2.3", while a string beginning with a hyphen keeps it.
                if (replaceIndex > 0) {
                    versionName = versionName.substring(0, replaceIndex);
                }
                
                if (!(versionName.startsWith("v") || versionName.startsWith("V"))) {
                    versionName = "v" + versionName;
                }
                
            }

        } else {
            // "unknown" is returned only when this app's own package info cannot be read.
            versionName = "unknown";
        }

        return versionName;

    }

}
