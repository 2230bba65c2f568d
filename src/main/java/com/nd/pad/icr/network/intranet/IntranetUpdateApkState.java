/*
 * Lists the status codes the intranet update service reports, each pairing an int stateType with a
 * Chinese message. Negative codes are failures and 0 to 4 are update stages. All of them stay
 * below 1000, so IntranetUpdateApkManager broadcasts them instead of treating them as progress,
 * and it compares incoming codes with UPDATING's value to open its notification.
 */
package com.nd.pad.icr.network.intranet;

/**
 * Apk 自组网状态列表.
 */
public enum  IntranetUpdateApkState {

    //ERROR_CASE
    ERROR_UNDEFINED (-11, "错误信息未定义"),//错误信息未定义
    //不支持 ROM
    ERROR_NOT_SUPPORT(-10, "不是Acme ROM,不支持"),
    //包信息获取失败
    ERROR_GET_PACKAGEINFO(-9, "getPackageArchiveInfo exception"),//包信息获取失败
    ERROR_BLACKLIST_APP(-8, "禁止安装黑名单应用"),//禁止安装黑名单应用
    ERROR_PARAMETER(-7, "参数错误"),//参数错误
    ERROR_STORAGE_INSUFFICIENT(-6, "存储空间不足"),
    ERROR_CONNECT_ROM_SDK_FAIL(-5, "rom sdk连接失败"),

    ERROR_AUTHENTICATION_FAIL(-4, "认证失败"),//认证失败
    ERROR_FILE_ILLEQAL(-3, "文件不合法(不是apk或者损坏)"),//文件不合法(不是apk或者损坏)
    ERROR_RECEIVE_FILE_EXCEPTION(-2, "接收文件异常"),//接收文件异常
    ERROR(-1, "更新异常"),

    //更新中
    UPDATING(0, "正在更新"),

    //成功
    SUCCESS(1, "更新成功"),

    //结束
    FINISH(2, "更新结束"),

    //分发结束
    UPDATE_FINISH(3, "分发结束"),

    START_INSTALL(4, "开始安装");

    private int mStateType;
    private String mMessage;

    IntranetUpdateApkState(int stateType, String message) {
        this.mStateType = stateType;
        this.mMessage = message;
    }

    /**
     * 获取状态类型.
     */
    public int getStateType() {
        return mStateType;
    }

    /**
     * 设置状态类型.
     */
    public void setStateType(int stateType) {
        // Changes the value on the shared enum constant, so every later getStateType() call sees
        // it, including the manager's UPDATING check.
        this.mStateType = stateType;
    }

    /**
     * 获取消息提示.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 设置消息提示.
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }
}
