package com.nd.pad.icr.bridge.network;

import com.nd.pad.icr.dispatcher.NetworkMessage;

/**
 * <p>Title: IFileReceiveListener </p>
 * <p>Description: 当文件被接收时的回调接口</p>
 */
public interface IFileReceiveListener {
    /**
     * <div>描述: 当文件开始进行接收前会回调此方法</div>
     * @param timeStamp     此指令对应的时间戳ID
     * @param fileName      对应的文件名称
     * @param fileSize      文件的大小
     * @param commandMsg    对应的指令消息
     */
    int onBegin(long timeStamp, String fileName, int fileSize, NetworkMessage commandMsg);
    /**
     * <div>描述: 接收文件过程中的进度信息</div>
     * @param timeStamp   此指令对应的时间戳ID
     * @param size        文件的大小
     * @param hasReceived 已接收的大小
     */
    void onProgress(long timeStamp, int size, int hasReceived);
    /**
     * <div>描述: 当文件被成功接收时会回调该方法</div>
     * @param timeStamp 此指令对应的时间戳ID
     * @param file      接受到的最终文件信息
     */
    void onSuccess(long timeStamp, String file);
    /**
     * <div>描述: 接收文件失败时会调用此方法</div>
     * @param timeStamp 此指令对应的时间戳ID
     * @param errorCode  错误码
     */
    void onFail(long timeStamp, int errorCode);
}
