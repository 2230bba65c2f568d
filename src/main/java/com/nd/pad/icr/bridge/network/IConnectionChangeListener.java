package com.nd.pad.icr.bridge.network;

/**
 * <p>Title: IConnectionChangeListener </p>
 * <p>Description: 当教师端连接状态改变时的回调接口</p>
 */
public interface IConnectionChangeListener {

    /**
     * <div>描述: 连接建立成功时会调用此方法</div>
     * @param teacherIp 教师端的ip地址
     */
    void onConnected(String teacherIp);
    /**
     * <div>描述: 连接断开时会调用此方法</div>
     * @param teacherIp 教师端的ip地址
     */
    void onDisconnected(String teacherIp);
    /**
     * <div>描述: 网络传输状态不佳时会调用此方法</div>
     * @param testSpeed 当前的网速
     */
    void onNetworkCongestion(int testSpeed);
}
