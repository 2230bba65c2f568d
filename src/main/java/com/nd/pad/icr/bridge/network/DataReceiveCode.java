package com.nd.pad.icr.bridge.network;

/**
 * Answer to the start of a data transfer: positive accepts it, zero or below refuses it (the
 * receive is then cancelled); the negative codes tell why.
 */
public enum DataReceiveCode {
    /** 接收数据 */
    ACCEPT(1),
    /** 不需要此数据 */
    NO_NEED_DATA(0),
    /** 数据描述信息无效 */
    ERROR_INVALID_DATAINFO(-1),
    /** 缺少数据描述信息 */
    ERROR_LOST_DATAINFO(-2),
    /** 没有活动处理此数据 */
    ERROR_NO_ACTIVITY_HANDLER(-3),
    /** 没有数据接收监听器 */
    ERROR_NO_LISTENER(-4),
    /** 当前课堂状态不允许接收文件 */
    ERROR_REC_FILE_CLASS_STATUS(-5),
    /** 课件标识与本节课不符 */
    ERROR_REC_FILE_COURSEWARE_KEY_DIF(-6),
    /** 存储空间不足 */
    ERROR_REC_FILE_SPACE_LACK(-7),
    /** 没有上课信息 */
    ERROR_REC_FILE_LESSON_INFO_NULL(-8);

    private final int code;

    DataReceiveCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
