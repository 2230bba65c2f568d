package com.nd.pad.icr.model.install;

/**
 * The last intranet install of the app (kept as JSON in the preferences): the APK, its
 * version code and the install state.
 */
public class ApkInstallInfo {
    private String apkPath;
    private int stateType;
    private int versionCode;

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public int getStateType() {
        return stateType;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
