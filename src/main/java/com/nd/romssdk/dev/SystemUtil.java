/*
 * Wraps the system SDK class com.nd.romssdk.core.SystemUtil, which handles connecting, silent
 * install and uninstall, screenshots, verification and status bar locking, so that callers never
 * see its failures. Each call sits in a try block that catches both Exception and Error. A device
 * whose system lacks the class or one of its methods, which shows up as a linkage error, therefore
 * gets a fallback value instead of a crash. Raw install return codes are translated into this
 * class's own INSTALL_ERROR_CODE constants.
 */
package com.nd.romssdk.dev;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/***
 * 系统相关接口
 */
public class SystemUtil {

    /**
     * 安装apk错误码
     */
    public static final int INSTALL_ERROR_CODE_FAILED = -1;
    /**
     * These values are what callers receive; installPkg maps the raw codes onto them: 1 stays 1,
     * -4 becomes 4, -9999 becomes 5, -9000 becomes 6 and anything else becomes -1.
     */
    public static final int INSTALL_ERROR_CODE_SUCCESS = 1;
    public static final int INSTALL_ERROR_CODE_STORAGE_INSUFFICIENT = 4;
    public static final int INSTALL_ERROR_CODE_BLACKLIST_APP = 5;
    public static final int INSTALL_ERROR_CODE_GET_PACKAGEINFO = 6;
    public static final int INSTALL_ERROR_CODE_ERROR_PARAMETER = 7;
    /**
     * Returned when the core call throws, so callers can tell an unsupported system apart from a
     * failed install (-1).
     */
    public static final int INSTALL_ERROR_CODE_NOT_SUPPORT = 10001;

    private static final String PERSIST_KEY_PREFIX = "persist.sys.nd.";
    public static final int DESKTOP_MODE_STUDY = 1;
    public static final int DESKTOP_MODE_PLAY = 2;

    private static final String TAG = "DEV_SystemUtil";
    
    /**
     * 设备是否已连接
     */
    public static boolean isConnected() {
        try {
            // Any exception or error from the core call is logged and reported as not connected.
            return com.nd.romssdk.core.SystemUtil.isConnected();
        } catch (Exception e) {
            Log.d(TAG, "isConnected Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "isConnected Error");
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * 连接设备
     */
    public static boolean connect(Context cx, ServiceConnection conn) {
        try {
            // Returns false both when the core connect reports failure and when it throws.
            return com.nd.romssdk.core.SystemUtil.connect(cx, conn);
        } catch (Exception e) {
            Log.d(TAG, "connect Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "connect Error");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        try {
            // Failures are logged and swallowed, so a disconnect that did not happen looks the
            // same to the caller as one that did.
            com.nd.romssdk.core.SystemUtil.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "disconnect Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "disconnect Error");
            ex.printStackTrace();
        }
    }

    /**
     * 安装应用
     * 
     * @param String apkPath apk文件路径
     * @return int
     */
    public static int installPkg(String apkPath) {
        try {
            // retcode is boxed, and the comparisons with int constants unbox it, so a null return
            // throws NullPointerException, which the catch turns into
            // INSTALL_ERROR_CODE_NOT_SUPPORT. For example, a raw -4 returns 4.
            Integer retcode = com.nd.romssdk.core.SystemUtil.silentInstall(apkPath);
            if (retcode == INSTALL_ERROR_CODE_SUCCESS) {
                return INSTALL_ERROR_CODE_SUCCESS;
            } else if (retcode == -4) {
                return INSTALL_ERROR_CODE_STORAGE_INSUFFICIENT;
            } else if (retcode == -9999) {
                return INSTALL_ERROR_CODE_BLACKLIST_APP;
            } else if (retcode == -9000) {
                return INSTALL_ERROR_CODE_GET_PACKAGEINFO;
            } else {
                return INSTALL_ERROR_CODE_FAILED;
            }
        } catch (Exception e) {
            Log.d(TAG, "function not found.");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "installPkg Error");
            ex.printStackTrace();
        }
        return INSTALL_ERROR_CODE_NOT_SUPPORT;
    }

    /**
     * 安装应用并启动服务
     * 
     * @param String apkPath apk文件路径
     * @param String mPackageName 安装应用包名
     * @param String mClassName 启动类名
     * @return int
     */
    public static int installPkgAndStartService(String apkPath, String mPackageName, String mClassName) {
        // Checked before touching the SDK: a null or empty argument returns 7 straight away.
        if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mClassName)) {
            return INSTALL_ERROR_CODE_ERROR_PARAMETER;
        }
        try {
            // Applies the same raw-code mapping as installPkg, including the null-unboxing path to
            // NOT_SUPPORT.
            Integer retcode = com.nd.romssdk.core.SystemUtil.silentInstallAndStartService(apkPath, mPackageName,
                    mClassName);
            if (retcode == INSTALL_ERROR_CODE_SUCCESS) {
                return INSTALL_ERROR_CODE_SUCCESS;
            } else if (retcode == -4) {
                return INSTALL_ERROR_CODE_STORAGE_INSUFFICIENT;
            } else if (retcode == -9999) {
                return INSTALL_ERROR_CODE_BLACKLIST_APP;
            } else if (retcode == -9000) {
                return INSTALL_ERROR_CODE_GET_PACKAGEINFO;
            } else {
                return INSTALL_ERROR_CODE_FAILED;
            }
        } catch (Exception e) {
            Log.d(TAG, "function not found.");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "installPkg Error");
            ex.printStackTrace();
        }
        return INSTALL_ERROR_CODE_NOT_SUPPORT;
    }

    /**
     * 卸载应用
     * 
     * @param String pkgName 包名
     * @return int
     */
    public static int uninstallPkg(String pkgName) {
        try {
            // Only the raw value 1 counts as success here; every other code, including those
            // installPkg tells apart, becomes -1.
            Integer retcode = com.nd.romssdk.core.SystemUtil.silentUninstall(pkgName);
            if (retcode == INSTALL_ERROR_CODE_SUCCESS) {
                return INSTALL_ERROR_CODE_SUCCESS;
            } else {
                return INSTALL_ERROR_CODE_FAILED;
            }
        } catch (Exception e) {
            Log.d(TAG, "function not found.");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "uninstallPkg Error");
            ex.printStackTrace();
        }
        return INSTALL_ERROR_CODE_NOT_SUPPORT;
    }

    /**
     * 截屏
     */
    public static Bitmap screenshot(Context cx) {
        // Stays null when the capture fails or the SDK is unavailable, so callers must check
        // before using the bitmap.
        Bitmap screenBitmap = null;
        try {
            screenBitmap = com.nd.romssdk.core.SystemUtil.systemScreenshot(cx);
        } catch (Exception e) {
            Log.v(TAG, "screenshot Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "screenshot Error");
            ex.printStackTrace();
        }
        return screenBitmap;
    }

    /**
     * 系统是否提供安装应用并启动服务的接口
     * 
     * @return boolean
     */
    public static boolean isSupportInstallPkgAndStartService() {
        boolean ret = false;
        try {
            // Probes by reflection for a public silentInstallAndStartService(String, String,
            // String). getMethod throws when it is absent, and an Error is raised if the class is
            // missing; both are caught and leave ret false. Callers can check this before
            // installPkgAndStartService.
            Method mMethod = com.nd.romssdk.core.SystemUtil.class.getMethod("silentInstallAndStartService",
                    String.class, String.class, String.class);
            if (mMethod != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 验证
     * 
     * @param String key
     */
    public static boolean verify(String key) {
        try {
            // Verification counts as failed when the core call throws.
            return com.nd.romssdk.core.SystemUtil.verify(key);
        } catch (Exception e) {
            Log.v(TAG, "verify Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "verify Error");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 注册禁止打开statusbar
     */
    public static int registerForbidStatusBar() {
        try {
            // Passes the core result through unchanged; only a thrown failure becomes -1, the same
            // value as INSTALL_ERROR_CODE_FAILED.
            return com.nd.romssdk.core.SystemUtil.registerForbidStatusBar();
        } catch (Exception e) {
            Log.v(TAG, "registerForbidStatusBar Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "registerForbidStatusBar Error");
            ex.printStackTrace();
        }
        return INSTALL_ERROR_CODE_FAILED;
    }

    /**
     * 取消禁止打开statusbar
     */
    public static int unregisterForbidStatusBar() {
        try {
            // Same as registerForbidStatusBar: the core result passes through, and a thrown
            // failure becomes -1.
            return com.nd.romssdk.core.SystemUtil.unregisterForbidStatusBar();
        } catch (Exception e) {
            Log.v(TAG, "unregisterForbidStatusBar Exception");
            e.printStackTrace();
        } catch (Error ex) {
            Log.d(TAG, "unregisterForbidStatusBar Error");
            ex.printStackTrace();
        }
        return INSTALL_ERROR_CODE_FAILED;
    }
}
