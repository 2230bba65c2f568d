package com.nd.pad.icr.network.mock;

/**
 * 模拟 连接状态变化.
 */
public class MockConnectionChanged {

    /**
     * 讲课老师的id.
     */
    public String teacherId;

    /**
     * 连接状态类型.
     */
    public int type;

}
