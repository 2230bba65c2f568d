package com.nd.pad.icr.bridge.network;

/** <p>Title: NetworkErrorCode </p>
 *  <p>网络传输数据错误码</p>
 */
public final class NetworkErrorCode {

    /**
     * Holds constants only. SUCCESS is 0 and every failure is negative: TEACHER_CANCEL is -10001,
     * and the rest run from -11000 to -11005.
     */
    private NetworkErrorCode() {
        /** Empty constructor to avoid instantiation. */
    }

    /** 操作成功 */
    public static final int SUCCESS = 0;

    /** 老师取消了网络通信 */
    public static final int TEACHER_CANCEL = -10001;

    /** 网络服务无法连接 */
    public static final int NETWORK_SERVICE_NOT_CONNECTED = -11000;
    /** 无法创建唯一的sessionId值 */
    public static final int CAN_NOT_CREATE_SESSION_ID = -11001;
    /** 与返回的sessionId值不对应 */
    public static final int ECI_RETURN_DIFFERENT_SESSION_ID = -11002;
    /** 发送的指令为空值 */
    public static final int COMMAND_IS_EMPTY = -11003;
    /** 发送的数据为空值 */
    public static final int DATA_IS_EMPTY = -11004;
    /** 发送的数据信息为空值 */
    public static final int DATA_INFO_IS_EMPTY = -11005;
}
