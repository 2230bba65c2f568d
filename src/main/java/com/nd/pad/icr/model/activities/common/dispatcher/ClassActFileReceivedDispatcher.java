/*
 * Routes file-transfer callbacks from the network layer to the class activity that claims each
 * transfer, keyed by session id. onBegin asks msgDispatcher for matching activities, takes the
 * first one, gets a listener from it and forwards onBegin; a positive result records the activity
 * and listener for that session. onProgress, onSuccess and onFail look up that record and forward
 * only while the activity is still active. onSuccess and onFail drop the record afterwards, and
 * onProgress drops it once the activity is found inactive. init empties all records, and onFail
 * with session 0 fans out to every bound session.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.bridge.network.FileReceiveCode;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.ClassActMsgDispatcher;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * description:接收到文件之后的处理逻辑
 */
public class ClassActFileReceivedDispatcher implements IFileReceiveListener{

    private static final LogTag[] TAGS = {LogTag.CLASS_ACTIVITY, LogTag.ACT_MSG_DISPATCH};
    /**
     * Session id to the activity and listener chosen in onBegin; entries are added only by
     * bindFileReceivedListener after a positive onBegin result.
     */
    private Map<Long, ActFileListenerHandler> fileReceivedListeners = new HashMap<Long, ActFileListenerHandler>();
    private ClassActMsgDispatcher msgDispatcher;

    /**
     * The message dispatcher is used only in onBegin to find which activities may take a file
     * message.
     */
    public ClassActFileReceivedDispatcher(ClassActMsgDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Drops every binding, so callbacks for sessions begun earlier are only logged until a new
     * onBegin binds them again.
     */
    public void init(){
        fileReceivedListeners.clear();
    }

    @Override
    public int onBegin(long sessionId, String topic, int fileSize, NetworkMessage netMsg) {
        // Each branch below assigns code before it is returned, so the initial -1 never reaches
        // the caller.
        int code = -1;
        if(netMsg == null){
            LogUtils.d(TAGS, "收到的网络层消息为空");
            code = FileReceiveCode.ERROR_LOST_FILEINFO.getCode();
        }else{
            int activityType = netMsg.getActivityType();
            ActType actType = ActType.getActTypeByCode(activityType);
            boolean ignoreBackGroundActs = true;
            List<BaseClassAct> actList = msgDispatcher.filterActivitiesForNetworkMessage(netMsg, actType, ignoreBackGroundActs);
            // No activity matched this message; falls through to ERROR_NO_ACTIVITY_HANDLER below.
            if(null == actList || actList.isEmpty()){
                LogUtils.d(TAGS, "文件消息"+sessionId+"找不到激活的活动" + actType + "来处理onBegin消息");
            }else{
                // Only the first activity in the filtered list handles the file, and any others
                // are only counted in the log.
                BaseClassAct mostInTopAct = actList.get(0);
                int actCount = actList.size();
                if(actCount > 1){
                    LogUtils.d(TAGS, "当前激活的活动" + actType + "共有" + actCount + "个，取得第一个活动{" + mostInTopAct.getActivityId() + "}进行处理");
                }
                IFileReceiveListener listener = mostInTopAct.getFileReceivedListener(sessionId, topic, netMsg);
                if(listener != null){
                    //mostInTopAct已经是激活(顶层)的了，不需要再次判断是否 isActive() 了；其他存在激活的父类 暂时不关心
                    code = listener.onBegin(sessionId, topic, fileSize, netMsg);
                    LogUtils.d(TAGS, "文件消息"+sessionId+"对应的处理器执行onBegin方法，返回结果为"+code);
                    // Only a positive result binds the session. A zero or negative code is still
                    // returned to the caller, but later progress, success or fail calls for that
                    // session find no binding and are only logged.
                    if(code > 0){
                        bindFileReceivedListener(sessionId, mostInTopAct, listener);
                    }
                    return code;
                }else{
                    LogUtils.e(TAGS, "当前激活的活动" + actType + "返回的命令监听器为空，无法处理文件消息" + sessionId + "的onBegin消息");
                }
            }
            // Reached when no activity matched or the chosen activity returned no listener.
            code = FileReceiveCode.ERROR_NO_ACTIVITY_HANDLER.getCode();
        }
        return code;
    }

    @Override
    public void onProgress(long sessionId, int fileSize, int receivedLength) {
        // Example: after onBegin for session 7 returned 1, onProgress(7, ...) is forwarded while
        // the activity is active. Once onSuccess(7) has removed the binding, a later call for 7
        // only logs.
        if (!fileReceivedListeners.containsKey(sessionId)) {
            LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onProgress方法");
        }else{
            ActFileListenerHandler fileListenerHandler = fileReceivedListeners.get(sessionId);
            if(fileListenerHandler == null){
                LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onProgress方法");
            }else {
                if (fileListenerHandler.getActivity().isActive()){
                    LogUtils.d(TAGS, "文件消息"+sessionId+"对应的处理器执行onProgress方法");
                    fileListenerHandler.getListener().onProgress(sessionId, fileSize, receivedLength);
                }else{
                    LogUtils.d(TAGS, "文件消息"+sessionId+"对应的活动{activityId=" + fileListenerHandler.getActivity().getActivityId() +"}已经不再激活，无法处理onProgress方法");
                    // Unlike onSuccess and onFail, a progress call drops the binding only when the
                    // activity is no longer active. An active activity keeps receiving progress
                    // until a final callback arrives.
                    removeFileReceivedListener(sessionId);
                }
            }
        }
    }

    @Override
    public void onSuccess(long sessionId, String fileName) {
        if (!fileReceivedListeners.containsKey(sessionId)) {
            LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onSuccess方法");
        }else{
            ActFileListenerHandler fileListenerHandler = fileReceivedListeners.get(sessionId);
            if(fileListenerHandler == null){
                LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onSuccess方法");
            }else {
                if (fileListenerHandler.getActivity().isActive()){
                    LogUtils.d(TAGS, "文件消息"+sessionId+"对应的处理器执行onSuccess方法");
                    fileListenerHandler.getListener().onSuccess(sessionId, fileName);
                }else{
                    LogUtils.d(TAGS, "文件消息"+sessionId+"对应的活动{activityId=" + fileListenerHandler.getActivity().getActivityId() +"}已经不再激活，无法处理onSuccess方法");
                }
                // The binding is removed whether or not the activity was active, so a session gets
                // at most one final callback.
                removeFileReceivedListener(sessionId);
            }
        }
    }

    @Override
    public void onFail(long sessionId, int code) {
        Set<Long> sessionIds;
        // Session 0 means the failure applies to every bound session. Each active listener
        // receives onFail under its own session id.
        if(sessionId == 0L){
            LogUtils.d(TAGS, "sessionId为0，所有的处理器都需要执行onFail方法");
            sessionIds = fileReceivedListeners.keySet();
            for(Long theSessionId : sessionIds){
                ActFileListenerHandler fileListenerHandler = fileReceivedListeners.get(theSessionId);
                if(fileListenerHandler.getActivity().isActive()){
                    LogUtils.d(TAGS, "文件消息"+theSessionId+"对应的处理器执行onFail方法");
                    fileListenerHandler.getListener().onFail(theSessionId, code);
                }else{
                    LogUtils.d(TAGS, "文件消息"+theSessionId+"对应的活动{activityId=" + fileListenerHandler.getActivity().getActivityId() +"}已经不再激活，无法处理onFail方法");
                }
            }
            // The map is cleared after the loop rather than inside it, because removing entries
            // while iterating keySet would break the iteration.
            fileReceivedListeners.clear();
        }else {
            if (!fileReceivedListeners.containsKey(sessionId)) {
                LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onFail方法");
            } else {
                ActFileListenerHandler fileListenerHandler = fileReceivedListeners.get(sessionId);
                if (fileListenerHandler == null) {
                    LogUtils.d(TAGS, "文件消息"+sessionId+"没有绑定监听器，无法处理onFail方法");
                } else {
                    if (fileListenerHandler.getActivity().isActive()) {
                        LogUtils.d(TAGS, "文件消息"+sessionId+"对应的处理器执行onFail方法");
                        fileListenerHandler.getListener().onFail(sessionId, code);
                    }else{
                        LogUtils.d(TAGS, "文件消息"+sessionId+"对应的活动{activityId=" + fileListenerHandler.getActivity().getActivityId() +"}已经不再激活，无法处理onFail方法");
                    }
                    // As in onSuccess, the binding is dropped even when the activity was inactive
                    // and was not notified.
                    removeFileReceivedListener(sessionId);
                }
            }
        }
    }

    private void bindFileReceivedListener(long sessionId, BaseClassAct activity, IFileReceiveListener listener){
        // If a session is already bound, the first binding is kept and a later positive onBegin
        // for the same id does not replace it.
        if(!fileReceivedListeners.containsKey(sessionId)){
            ActFileListenerHandler fileListenerHandler = new ActFileListenerHandler(activity, listener);
            fileReceivedListeners.put(sessionId, fileListenerHandler);
        }
    }

    /**
     * After removal, further callbacks for this session are only logged.
     */
    private void removeFileReceivedListener(long sessionId){
        if(fileReceivedListeners.containsKey(sessionId)){
            fileReceivedListeners.remove(sessionId);
        }
    }

}
