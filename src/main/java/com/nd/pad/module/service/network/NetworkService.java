/*
 * Frames outgoing events as byte messages and unframes incoming ones for a connection layer that
 * subclasses supply. Subclasses implement the two abstract byte-level send methods and call back
 * onReceiveData, onConnected and onDisconnected. Each public send method checks its target users,
 * event name and timeout. It then packs the event name and payload into one frame with
 * combineEventNameAndMessage and passes the frame to either the ordinary or the command send path.
 * Received frames are split by extractMessage and handed to the EventCenterT singleton under their
 * event name, so senders and receivers share only event names and the frame layout.
 */
package com.nd.pad.module.service.network;

import android.util.Log;

import com.nd.pad.module.event.EventCenterT;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Set;

/**
 * 网络服务抽象类<P/>
 * 提供发送消息、接收消息等接口<P/>
 * 连接状态变化及收到的消息通过事件中心分发<P/>
 */
public abstract class NetworkService {
    protected static final String TAG = "NetworkService";
    /** int类型占用的字节数 */
    private static final int INT_LENGTH = 4;

    /* 用户ID定义 */
    /** 用户ID：老师端 */
    public static final String USER_TEACHER = "TEACHER";
    /** 用户ID：投影端 */
    public static final String USER_PROJECTOR = "PROJECTOR";

    /* Network Event */
    public static final String EVENT_CONNECTED = "CONNECTED";
    public static final String EVENT_DISCONNECTED = "DISCONNECTED";

    ///////////////////////////////////////// Method for Sending Messages /////////////////////////////////////////
    /**
     * 发送消息，带超时时间<P/>
     * 需要重写此方法
     * @param users 发送目标用户ID
     * @param message 合并事件名称后的消息内容
     * @param timeOut 超时时间，单位：毫秒
     * @return true表示发送成功，false表示发送失败
     */
    protected abstract boolean sendMessage(Set<String> users, byte[] message, int timeOut, MessageCallback callback);

    /**
     * 发送消息，无超时时间<P/>
     * 该方法为最终使用方法，无需重写
     * @param users 发送目标用户ID
     * @param eventName 发送的事件名称
     * @param message 附带的消息内容
     * @return true表示发送成功，false表示发送失败
     */
    public final boolean sendMessage(Set<String> users, String eventName, byte[] message, MessageCallback callback) {
        // Passes Integer.MAX_VALUE milliseconds as the timeout, so the positive-timeout check in
        // the overload passes and the implementation gets the largest wait an int can express.
        return sendMessage(users, eventName, message, Integer.MAX_VALUE, callback);
    }

    /**
     * 发送消息，带超时时间<P/>
     * 该方法为最终使用方法，无需重写
     * @param users 发送目标用户ID
     * @param eventName 发送的事件名称
     * @param message 附带的消息内容
     * @param timeOut 超时时间，单位：毫秒
     * @return true表示发送成功，false表示发送失败
     */
    public final boolean sendMessage(Set<String> users, String eventName, byte[] message, int timeOut, MessageCallback callback) {
        /* 0. 参数检查 */
        if(users == null || users.isEmpty()) {
            Log.e(TAG, "[sendMessage] No user specified when send message");
            return false;
        }
        // A name made only of whitespace fails here, but a name with surrounding spaces is sent
        // untrimmed, so receivers must register the exact string.
        if(eventName == null || eventName.trim().isEmpty()) {
            Log.e(TAG, "[sendMessage] No valid event name " + eventName);
            return false;
        }
        // Zero or negative timeouts are refused before any bytes are built; callers that want no
        // limit use the overload without timeOut.
        if(timeOut <= 0) {
            Log.e(TAG, "[sendMessage] No valid timeOut " + timeOut);
            return false;
        }

        /* 1. 合并事件名和消息 */
        byte[] ret = combineEventNameAndMessage(eventName, message);
        // Null only when the event name cannot be encoded as UTF-8; a null message is not an error
        // and becomes an empty payload.
        if(ret == null) {
            Log.e(TAG, "[sendMessage] Combine failed for event " + eventName);
            return false;
        }

        /* 2. 发送数据 */
        boolean result = sendMessage(users, ret, timeOut, callback);
        // The result is whatever the subclass's byte-level sendMessage reports, with no retry
        // added here.
        Log.d(TAG, "[sendMessage] Event " + eventName + " sent, result = " + result);
        return result;
    }

    /**
     * 收到数据时调用，转发事件<P/>
     * 该方法需要在具体的连接实现类中调用
     * @param data 收到的数据
     */
    public void onReceiveData(byte[] data) {
        // Malformed frames are logged and dropped, so they never reach the event center.
        ReceivedMessage message = extractMessage(data);
        if(message == null) {
            Log.e(TAG, "[onReceiveData] Invalid data received");
            return;
        }
        // message is null whenever the frame carried no payload bytes, so listeners must accept
        // null whether the sender passed null or an empty array.
        EventCenterT.getInstance().triggerEvent(message.eventName, message.message);
    }

    /**
     * 连接时调用<P/>
     * 该方法需要在具体的连接实现类中调用
     */
    public void onConnected() {
        EventCenterT.getInstance().triggerEvent(EVENT_CONNECTED, null);
    }

    /**
     * 断开连接时调用<P/>
     * 该方法需要在具体的连接实现类中调用
     */
    public void onDisconnected() {
        EventCenterT.getInstance().triggerEvent(EVENT_DISCONNECTED, null);
    }

    ///////////////////////////////////////// Private Methods /////////////////////////////////////////
    /**
     * 合并事件名称和消息内容
     * @param eventName 事件名称
     * @param message 收到的消息内容
     * @return 合并后的内容，null表示合并失败
     */
    private static byte[] combineEventNameAndMessage(String eventName, byte[] message) {
        try {
            // Lengths are counted in encoded bytes, not characters, so a short non-ASCII name can
            // take several bytes per character.
            byte[] nameByte = eventName.getBytes("utf8");
            int messageLength = message == null ? 0 : message.length;
            // Frame layout is two 4-byte ints, then the name bytes, then the payload; for name "A"
            // and a 3-byte message the buffer is 4*2 + 1 + 3 = 12 bytes.
            ByteBuffer bf = ByteBuffer.allocate(INT_LENGTH * 2 + nameByte.length + messageLength);
            // ByteBuffer writes big-endian by default, so that example starts 00 00 00 01 00 00 00
            // 03, and extractMessage reads with the same default order.
            bf.putInt(nameByte.length);
            bf.putInt(messageLength);
            bf.put(nameByte);
            if(messageLength > 0) {
                bf.put(message);
            }
            // The buffer was sized exactly and filled completely, so its backing array is the
            // finished frame with no spare bytes.
            return bf.array();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[combineEventNameAndMessage] Transform event name failed : " + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 从收到的数据中提取事件名称和消息内容
     * @param data 收到的数据
     * @return 提取结果
     */
    private static ReceivedMessage extractMessage(byte[] data) {
        // A valid frame needs at least one name byte after the 8 header bytes, so anything of 8
        // bytes or fewer is rejected.
        if(data == null || data.length <= INT_LENGTH * 2) {
            Log.e(TAG, "[extractMessage] Invalid data to extract");
            return null;
        }
        ByteBuffer bf = ByteBuffer.wrap(data);
        int eventNameLength = bf.getInt();
        int messageLength = bf.getInt();
        // An empty name is refused, matching the send side, which never frames a blank name.
        if(eventNameLength <= 0) {
            Log.e(TAG, "[extractMessage] Event name length invalid, length = " + eventNameLength);
            return null;
        }
        if(messageLength < 0) {
            Log.e(TAG, "[extractMessage] Message length invalid, length = " + messageLength);
            return null;
        }
        // The declared lengths must add up to the exact frame size: for the 12-byte example, 1 + 8
        // + 3 = 12 passes, while a truncated or padded frame is dropped.
        if(eventNameLength + INT_LENGTH * 2 + messageLength != data.length) {
            Log.e(TAG, "[extractMessage] Data length invalid, name length = " + eventNameLength + ", messageLength length = " + messageLength + ", total length = " + data.length);
            return null;
        }
        byte[] eventName = new byte[eventNameLength];
        System.arraycopy(data, INT_LENGTH * 2, eventName, 0, eventNameLength);
        String eventNameStr = null;
        try {
            eventNameStr = new String(eventName, "utf8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "[extractMessage] Parse bytes to string failed:\n" + Log.getStackTraceString(e));
            return null;
        }
        byte[] message = null;
        if(messageLength > 0) {
            message = new byte[messageLength];
            // Because the total was checked, data.length - messageLength equals 8 +
            // eventNameLength, so the payload is the tail of the frame.
            System.arraycopy(data, data.length - messageLength, message, 0, messageLength);
        }
        ReceivedMessage rm = new ReceivedMessage();
        rm.eventName = eventNameStr;
        rm.message = message;
        return rm;
    }

    /** 收到的消息数据 */
    private static class ReceivedMessage {
        /**
         * Plain holder for one decoded frame; message stays null when the payload length was zero.
         */
        String eventName;
        byte[] message;
    }

    ////////////////////////////////////// Method For Cmd Message ///////////////////////////////////////
    /**
     * 发送紧急消息，带超时时间<P/>
     * 需要重写此方法
     * @param users 发送目标用户ID
     * @param message 合并事件名称后的消息内容
     * @param timeOut 超时时间，单位：毫秒
     * @return true表示发送成功，false表示发送失败
     */
    protected abstract boolean sendCmdMessage(Set<String> users, byte[] message, int timeOut, MessageCallback callback);

    /**
     * 发送紧急消息，无超时时间<P/>
     * 该方法作为CMD发送专用，对每个命令有紧急优先发送的机制, 具体的发送机制由不同的连接管理实现方法去定义
     * 该方法为最终使用方法，无需重写
     * @param users 发送目标用户ID
     * @param eventName 发送的事件名称
     * @param message 附带的消息内容
     * @return true表示发送成功，false表示发送失败
     */
    public final boolean sendCmdMessage(Set<String> users, String eventName, byte[] message, MessageCallback callback) {
        // Same no-limit timeout as the ordinary sendMessage overload, routed to the command path
        // instead.
        return sendCmdMessage(users, eventName, message, Integer.MAX_VALUE, callback);
    }

    /**
     * 发送紧急消息，带超时时间<P/>
     * 该方法作为CMD发送专用，对每个命令有紧急优先发送的机制, 具体的发送机制由不同的连接管理实现方法去定义
     * 该方法为最终使用方法，无需重写
     * @param users 发送目标用户ID
     * @param eventName 发送的事件名称
     * @param message 附带的消息内容
     * @param timeOut 超时时间，单位：毫秒
     * @return true表示发送成功，false表示发送失败
     */
    public final boolean sendCmdMessage(Set<String> users, String eventName, byte[] message, int timeOut, MessageCallback callback) {
        /* 0. 参数检查 */
        if(users == null || users.isEmpty()) {
            Log.e(TAG, "[sendCmdMessage] No user specified when send message");
            return false;
        }
        if(eventName == null || eventName.trim().isEmpty()) {
            Log.e(TAG, "[sendCmdMessage] No valid event name " + eventName);
            return false;
        }
        if(timeOut <= 0) {
            Log.e(TAG, "[sendCmdMessage] No valid timeOut " + timeOut);
            return false;
        }

        /* 1. 合并事件名和消息 */
        byte[] data = combineEventNameAndMessage(eventName, message);
        if(data == null) {
            Log.e(TAG, "[sendCmdMessage] Combine failed for event " + eventName);
            return false;
        }

        // Only this hand-off differs from sendMessage: validation and framing are identical, and
        // how commands are prioritised is left to the subclass's sendCmdMessage.
        boolean result = sendCmdMessage(users, data, timeOut, callback);
        Log.d(TAG, "[sendCmdMessage] Event " + eventName + " sent, result = " + result);
        return result;
    }
}
