package com.nd.pad.icr.bridge.network;

import com.nd.pad.icr.dispatcher.NetworkMessage;

/** <p>Title: INetworkBridge </p>
    <p>ICR网络通信接口类</p>
 */
public interface INetworkBridge {
    /** 定义统一的超时时间 */
    static final int DEFAULT_TIME_OUT = 2147483;

    /**
     * <div>描述: 设置数据接收的回调接口</div>
     * @param receiveListener 数据接收完成的回调类
     */
    void setDataReceivedListener(IDataReceivedListener receiveListener);

    /**
     * <div>描述: 设置指令接收的回调接口</div>
     * @param receiveListener 指令接收完成的回调类
     */
    void setCommandReceivedListener(ICommandReceivedListener receiveListener);

    /**
     * <div>描述: 设置文件接收的回调接口</div>
     * @param receiveListener 文件接收完成的回调类
     */
    void setFileReceiveListener(IFileReceiveListener receiveListener);

    /**
     * <div>描述: 设置绑定的教师端ID</div>
     * @param teacherId 教师端的ID值
     */
    void setTeacherId(String teacherId);

    /**
     * <div>描述: 设置连接状态发生改变时的回调接口</div>
     * @param listener 绑定连接状态回调接口
     */
    void setConnectionChangeListener(IConnectionChangeListener listener);

    /**
     * <div>描述: 发送指令，返回当前发送数据对应的时间戳ID</div>
     * @param msg 发送的控制指令数据
     * @return 返回当前发送的指令对应的时间戳ID
     */
    long sendCommand(NetworkMessage msg, IMessageSendCallback imessageSendCallback);
    /**
     * <div>描述: 发送指令，可设置发送超时时间，
     * 返回当前发送数据对应的时间戳ID</div>
     * @param msg 发送的控制指令数据
     * @param timeOut 发送数据的超时时间
     * @return 返回当前发送的指令对应的时间戳ID
     */
    long sendCommand(NetworkMessage msg, int timeOut, IMessageSendCallback imessageSendCallback);
    /**
     * <div>描述: 发送指令及数据</div>
     * @param command                 命令数据
     * @return 返回当前发送的指令对应的时间戳ID
     */
    long sendData(NetworkMessage command, byte[] dataBuffer, IMessageSendCallback imessageSendCallback);
    /**
     * <div>描述: 发送指令及数据，可设置发送超时时间</div>
     * @param command 发送数据的指令类型
     * @return 返回当前发送数据对应的时间戳ID
     */
    long sendData(NetworkMessage command, byte[] dataBuffer, int timeOut, IMessageSendCallback imessageSendCallback);
    /**
     * <div>描述: 发送命令类型，不发送数据</div>
     * @param command                 命令数据
     */
    long sendData(NetworkMessage command, IMessageSendCallback imessageSendCallback);
    /**
     * <div>描述: 发送命令类型，不发送数据，可设置发送超时时间</div>
     * @param command                 命令数据
     */
    long sendData(NetworkMessage command, int timeOut, IMessageSendCallback imessageSendCallback);    /**
     * <div>描述: 暂停当前的session会话</div>
     * @param sessionId 当前的session会话id
     */
    void pauseSession(long sessionId);
    /**
     * <div>描述: 根据给定的session会话id恢复会话</div>
     * @param sessionId 恢复session会话id
     */
    void resumeSession(long sessionId);
    /**
     * <div>描述:  取消当前正在进行的发送操作</div>
     * @param sessionId 当前的session会话id
     */
    void cancelSend(long sessionId);
    /**
     * <div>描述: 取消当前正在进行的数据接收操作</div>
     */
    void cancelReceive(long sessionId);
    /**
     * <div>描述: 获取当前的时间戳ID值</div>
     * @return 返回当前时间戳ID
     */
    long getCurrentTimeStamp();
}
