package com.nd.pad.icr.bridge.network;

import com.nd.pad.icr.dispatcher.NetworkMessage;

/**
 * <p>Title: IDataReceivedListener </p>
 * <p>Description: 当数据内容被接收时的回调接口</p>
 */
public interface IDataReceivedListener {
    /**
     * <div>描述: 开始接收数据时的回调方法</div>
     * @param timeStamp     此指令对应的时间戳ID
     * @param command       对应的指令消息
     * @param remainingSize 数据的大小
     */
    int onBegin(long timeStamp, NetworkMessage command, int remainingSize);
    /**
     * <div>描述: 接收数据过程中的进度信息</div>
     * @param timeStamp   此指令对应的时间戳ID
     * @param size        数据的大小
     * @param hasReceived 已接受的大小
     */
    void onProgress(long timeStamp, int size, int hasReceived);
    /**
     * <div>描述: 接收数据失败时会回调此方法</div>
     * @param timeStamp  此指令对应的时间戳ID
     */
    void onFail(long timeStamp);
    /**
     * <div>描述: 数据接收被取消时会回调此方法</div>
     * @param timeStamp  此指令对应的时间戳ID
     */
    void onCancel(long timeStamp);
    /**
     * <div>描述: 当数据被成功接收时会调用该回调方法</div>
     * @param timeStamp  此指令对应的时间戳ID
     * @param dataBuffer 接受到的最终数据buffer
     */
    void onSuccess(long timeStamp, byte[] dataBuffer);
}
