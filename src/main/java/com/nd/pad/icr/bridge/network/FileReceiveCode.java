package com.nd.pad.icr.bridge.network;

/**
 * Answer to the start of a file transfer: positive accepts it, zero or below refuses it.
 */
public enum FileReceiveCode {
    /** 接收文件 */
    ACCEPT(1),
    /** 文件描述信息无效 */
    ERROR_INVALID_FILEINFO(-1),
    /** 缺少文件描述信息 */
    ERROR_LOST_FILEINFO(-2),
    /** 没有活动处理此文件 */
    ERROR_NO_ACTIVITY_HANDLER(-3),
    /** 没有文件接收监听器 */
    ERROR_NO_LISTENER(-4);

    private final int code;

    FileReceiveCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
