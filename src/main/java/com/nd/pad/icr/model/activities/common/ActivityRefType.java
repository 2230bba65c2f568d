package com.nd.pad.icr.model.activities.common;

/**
 * A child act's tie to its parent (see ClassActRuleEngine.checkParent).
 */
public enum ActivityRefType {
    /** 父活动不存在时创建父活动 */
    CREATE,
    /** 父活动必须已存在 */
    DEPENDENCY
}
