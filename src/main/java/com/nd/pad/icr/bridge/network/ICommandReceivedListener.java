package com.nd.pad.icr.bridge.network;

import com.nd.pad.icr.dispatcher.NetworkMessage;

/**
 * <p>Title: ICommandReceivedListener </p>
 * <p>Description: 当指令数据被接收时的回调接口</p>
 */
public interface ICommandReceivedListener {
    /**
     * <div>描述: 当一个控制指令数据到达时会调用该回调方法</div>
     * @param timeStamp 此指令对应的时间戳ID
     * @param command   接收到的网络通信消息类
     */
    void onMessageReceived(long timeStamp, NetworkMessage command);
}
