/*
 * Carries module commands and data between an external network service and the classroom network.
 * Outgoing "ModuleCmd" and "ModuleData" messages are wrapped in a NetworkMessage stamped with the
 * current class session id. They are sent through the activity manager's network bridge, and the
 * outcome is reported back to the service under the message id. Incoming commands and data
 * transfers arrive through the two listeners built in the constructor; they are accepted only when
 * their class session id matches the current lesson, and their bytes are handed to the service.
 * The service reference is looked up in onBeforeStart and shared by all handlers, which also relay
 * connection changes to it.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.ability.network.IcrNetworkService;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.message.BaseMessage;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.module.service.ServiceManager;

import java.util.HashSet;

/**
 * 接收外部程序发送的通知，并通过课堂网络转发模块命令与数据
 */
@ClassAct(actType = ActType.MODULE_ADHOC)
public class ModuleAdHocActivity extends BaseClassAct {

    /**
     * Both tags are attached to every log line written by this activity.
     */
    private static final LogTag[] TAG = {com.nd.pad.icr.utils.log.LogTag.CLASS_ACTIVITY, com.nd.pad.icr.utils.log.LogTag.MODULE_AD_HOC};

    //网络服务
    private IcrNetworkService icrNetworkService;

    /**
     * Recipient set passed to handleCallback, filled in onInit with the single entry "TEACHER"; it
     * goes in the second argument on success and in the third on failure.
     */
    private HashSet<String> receivedUsers;

    /**
     * One command listener, created in the constructor and returned for every session id.
     */
    private ICommandReceivedListener listener;

    private IDataReceivedListener dataReceivedListener;

    public ModuleAdHocActivity() {
        // 初始化
        listener = new ICommandReceivedListener() {

            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // Commands from another class session, or arriving while no lesson is loaded, are
                // reported as invalid data and dropped.
                if (isValid(message)) {
                    byte[][] buffer = message.getData();
                    // Only the first block is forwarded to the service; any further blocks in the
                    // buffer are ignored.
                    if (buffer != null && buffer.length >= 1) {
                        byte[] data = buffer[0];
                        LogUtils.d(TAG, "onMessageReceived sessionId:" + sessionId + "data size:" + (data != null ? data.length : 0));
                        if (icrNetworkService != null) {
                            icrNetworkService.onReceiveData(data);
                        }
                    } else {
                        LogUtils.d(TAG, "onMessageReceived 错误 sessionId:" + sessionId + "buffer 为空或长度为0");
                    }
                } else {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RECEIVE_MODULE_AD_HOC_INVALID_DATA, null, null);
                }
            }
        };

        dataReceivedListener = new IDataReceivedListener() {

            @Override
            public int onBegin(long sessionId, NetworkMessage dataInfo, int totalSize) {
                // Returns 1 when the class session id matches the current lesson and 0 otherwise,
                // reporting the mismatch as invalid data.
                int onBegin = 0;
                if (isValid(dataInfo)) {
                    onBegin = 1;
                } else {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RECEIVE_MODULE_AD_HOC_INVALID_DATA, null, null);
                }
                LogUtils.d(TAG, "onBegin :" + onBegin);
                return onBegin;
            }

            @Override
            public void onProgress(long sessionId, int totalSize, int receiveSize) {
                LogUtils.d(TAG, "onProgress sessionId:" + sessionId + ",receiveSize:" + receiveSize);
            }

            @Override
            public void onSuccess(long sessionId, byte[] data) {
                // No session check is made here; the check for data transfers happens only in
                // onBegin.
                LogUtils.d(TAG, "onSuccess sessionId:" + sessionId + "data size:" + (data != null ? data.length : 0));
                if (icrNetworkService != null) {
                    icrNetworkService.onReceiveData(data);
                }
            }

            @Override
            public void onFail(long sessionId) {
                // Failed and cancelled transfers are only logged; the service is not told about
                // them.
                LogUtils.d(TAG, "onFail sessionId:" + sessionId);
            }

            @Override
            public void onCancel(long sessionId) {
                LogUtils.d(TAG, "onCancel sessionId:" + sessionId);
            }
        };
    }

    @Override
    public void onInit() {
        super.onInit();
        //初始化接收者列表
        receivedUsers = new HashSet<String>();
        // Every send outcome below reports this one-element recipient set.
        receivedUsers.add("TEACHER");
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // The service is looked up under the key "network"; a null result refuses the start and is
        // reported as an invalid state.
        Object serviceObj = ServiceManager.getInstance().getService("network");
        if (serviceObj == null) {

            LogUtils.d(TAG, "service is null");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RECEIVE_MODULE_AD_HOC_INVALID_STATE, null, null);
            return false;
        }

        icrNetworkService = (IcrNetworkService) serviceObj;

        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        // The same listener instance serves every session; sessionId is not used.
        return listener;
    }

    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return dataReceivedListener;
    }

    @MsgHandler(msgType = "ModuleCmd")
    public void onCmdMessageHandler(Message message) {

        final String mid = message.getId();
        // The properties carry the timeout as a decimal string, for example "5000" gives 5000.
        // Both null and "" throw NumberFormatException, so the timeout stays at Integer.MAX_VALUE.
        int timeOut = Integer.MAX_VALUE;

        try {
            timeOut = Integer.parseInt(message.getProperties());
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "cmd timeOut is invalid :" + message.getProperties() + ",icrNetworkService :" + icrNetworkService);
        }

        byte[][] buffer = message.getBuffer();

        // Null when no lesson or no class session id is current. In that case the command goes
        // into the failure argument of handleCallback and nothing is sent.
        NetworkMessage moduleRequest = getRequestMessage();

        if (moduleRequest == null) {
            if (icrNetworkService != null) {
                icrNetworkService.handleCallback(mid, null, receivedUsers);
            }
            return;
        }

        LogUtils.d(TAG, "cmd moduleRequest :" + moduleRequest + ",timeOut :" + timeOut + ",icrNetworkService :" + icrNetworkService);

        // 构造ModuleRequest进行发送
        moduleRequest.setData(buffer);

        // The returned session id is only logged. The callback keys every report by the message id
        // captured in mid.
        long sessionId = activityManager.getNetworkBridge().sendCommand(moduleRequest, timeOut, new IMessageSendCallback() {

            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                //只要开始发送进入handle callback不需要处理超时
                if (icrNetworkService != null) {
                    if (isSuccess) {
                        // Success puts the recipients in the second argument and failure puts them
                        // in the third.
                        icrNetworkService.handleCallback(mid, receivedUsers, null);
                    } else {
                        icrNetworkService.handleCallback(mid, null, receivedUsers);
                    }
                }

                LogUtils.d(TAG, "cmd onSendComplete isSuccess:" + isSuccess + ",mid :" + mid);
            }

            @Override
            public void onTimeOut() {
                //需要处理超时
                if (icrNetworkService != null){
                    // A timeout goes to the service's own timeout path instead of handleCallback.
                    icrNetworkService.onTimeOut(mid);
                }

                LogUtils.d(TAG, "cmd onTimeOut icrNetworkService:" + icrNetworkService + ",mid :" + mid);
            }
        });

        LogUtils.d(TAG, "sendCommand sessionId：" + sessionId);
    }

    @MsgHandler(msgType = "ModuleData")
    public void onDataMessageHandler(Message message) {

        final String mid = message.getId();
        int timeOut = Integer.MAX_VALUE;
        try {
            timeOut = Integer.parseInt(message.getProperties());
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "data timeOut is invalid :" + message.getProperties() + ",icrNetworkService :" + icrNetworkService);
        }

        // Only the first block of the message buffer is sent as the data payload.
        final byte[] data = message.getBuffer()[0];

        NetworkMessage moduleRequest = getRequestMessage();

        // When no request can be built and the service exists, the data counts as failed for the
        // recipients and nothing is sent.
        if (moduleRequest == null && icrNetworkService != null) {
            icrNetworkService.handleCallback(mid, null, receivedUsers);
            return;
        }

        LogUtils.d(TAG, "data moduleRequest :" + moduleRequest + ",timeOut :" + timeOut + ",icrNetworkService :" + icrNetworkService);

        // 构造ModuleRequest进行发送
        long sessionId = activityManager.getNetworkBridge().sendData(moduleRequest, data, timeOut, new IMessageSendCallback() {

            // Outcome reporting mirrors the command path: success fills the second handleCallback
            // argument, failure the third, and a timeout calls onTimeOut.
            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                //只要开始发送进入handle callback不需要处理超时
                if (icrNetworkService != null) {
                    if (isSuccess) {
                        icrNetworkService.handleCallback(mid, receivedUsers, null);
                    } else {
                        icrNetworkService.handleCallback(mid, null, receivedUsers);
                    }
                }

                LogUtils.d(TAG, "data onSendComplete isSuccess:" + isSuccess+ ",mid :" + mid);

            }

            @Override
            public void onTimeOut() {
                //需要处理超时
                if (icrNetworkService != null) {
                    icrNetworkService.onTimeOut(mid);
                }

                LogUtils.d(TAG, "data onTimeOut icrNetworkService:" + icrNetworkService+ ",mid :" + mid);
            }
        });

        LogUtils.d(TAG, "sendData sessionId：" + sessionId);
    }

    @Override
    protected boolean onStop(TriggerParams triggerParams) {

        //系统初始化停止时清理回调map
        if (triggerParams.getType() == TriggerType.SYSTEM_INIT_STOP && icrNetworkService != null){
            // Only a SYSTEM_INIT_STOP trigger clears the service's callback map; other stops leave
            // it as it is.
            icrNetworkService.clearCallBackMap();

            LogUtils.d(TAG, "icrNetworkService clearCallBackMap");
        }
        return super.onStop(triggerParams);
    }

    @MsgHandler(autoCreateActivity = false, msgType = "NetworkDisconnected")
    public void onNetworkDisconnect(Message message){
        // Connection changes reach the service only after onBeforeStart has stored it; otherwise
        // they are just logged.
        if (icrNetworkService != null) {
            LogUtils.d(TAG, "onNetworkDisconnect");
            icrNetworkService.onDisconnected();
        }else{
            LogUtils.d(TAG, "icrNetworkService is null onNetworkDisconnect");
        }
    }

    @MsgHandler(autoCreateActivity = false, msgType = "NetworkConnected")
    public void onNetworkConnected(Message message){
        if (icrNetworkService != null) {
            LogUtils.d(TAG, "onNetworkConnected");
            icrNetworkService.onConnected();
        }else{
            LogUtils.d(TAG, "icrNetworkService is null onNetworkConnected");
        }
    }

    /**
     * 从message属性中读取classSessionId，检查是否为当前课堂
     */
    private boolean isValid(NetworkMessage message) {
        // The message's JSON properties are read as a BaseMessage to get the sender's class
        // session id.
        BaseMessage baseMessage = message.getPropertiesObject(BaseMessage.class);
        String classSessionId = baseMessage.getClassSessionId();
        LessonInfo lessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
        if (lessonInfo == null) {
            LogUtils.d(TAG, "lessonInfo is null");
            return false;
        }

        String curClassSessionId = lessonInfo.getClassSessionId();
        // Both ids must be non-blank and equal. For example, incoming "A" against current "A"
        // passes, while "A" against "B", or a blank on either side, fails.
        if (StringUtils.isBlank(classSessionId) || StringUtils.isBlank(curClassSessionId) || !classSessionId.equals(curClassSessionId)) {
            LogUtils.d(TAG, "无效消息 抛弃 classSessionId：" + classSessionId + ", curClassSessionId:" + curClassSessionId);
            return false;
        }

        return true;
    }

    /**
     * Builds a one-block request tagged with this activity's type code. Its properties are the
     * JSON of a BaseMessage that carries only the current class session id.
     */
    private NetworkMessage getRequestMessage(){
        NetworkMessage moduleRequest = null;

        // 取当前的lessonInfo
        LessonInfo lessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
        if (lessonInfo == null) {
            LogUtils.d(TAG, "lessonInfo is null");
            return null;
        }

        // 取当前课堂会话id
        String curClassSessionId = lessonInfo.getClassSessionId();
        // A blank current id means there is no session to address, so no request is built.
        if (StringUtils.isBlank(curClassSessionId)) {
            LogUtils.d(TAG, "onMessageHandler 抛弃 curClassSessionId:" + curClassSessionId);
            return null;
        }

        moduleRequest = new NetworkMessage();
        moduleRequest.setActivityType(getActivityType().getCode());
        moduleRequest.setBlockCount(1);

        BaseMessage baseMessage = new BaseMessage();
        baseMessage.setClassSessionId(curClassSessionId);
        moduleRequest.setProperties(IcrJsonUtils.toJson(baseMessage));

        return moduleRequest;
    }
}
