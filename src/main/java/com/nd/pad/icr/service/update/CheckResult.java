/*
 * Carries the outcome of CheckDownloadTask's background check to its onPostExecute: a code naming
 * the action, plus the APK path in value for INSTALL and MOVE.
 */
package com.nd.pad.icr.service.update;

class CheckResult {
    public enum CheckResultCode {
        // 不执行下载或安装
        PASS,

        // 启动下载服务
        DOWNLOAD,

        // 安装
        INSTALL,

        // 移动
        MOVE;
    }
    private CheckResultCode checkResultCode;

    private String value;

    public CheckResultCode getCheckResultCode() {
        return checkResultCode;
    }

    public void setCheckResultCode(CheckResultCode checkResultCode) {
        this.checkResultCode = checkResultCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
