package com.nd.pad.icr.model.activities.common;

/**
 * How an act was started or stopped.
 */
public enum TriggerType {
    /** 创建 */
    CREATE,
    /** 停止 */
    STOP,
    /** 结束 */
    FINISH,
    /** 启动失败后停止 */
    START_FAIL_STOP,
    /** 系统初始化时停止 */
    SYSTEM_INIT_STOP,
    /** 互斥规则停止 */
    RULE_MUTEX_STOP,
    /** 父活动停止 */
    RULE_PARENT_STOP,
    /** 子活动创建父活动 */
    RULE_PARENT_CREATE,
    /** 流程规则创建 */
    RULE_FLOW_CREATE,
    /** 内部消息创建 */
    MESSAGE_CREATE,
    /** 网络消息创建 */
    NETWORK_MESSAGE_CREATE,
    /** 本地状态恢复创建 */
    LOCAL_STATE_RESTORE_CREATE,
    /** 课堂状态同步创建 */
    STATE_SYNC_CREATE
}
