/*
 * Routes the stages of a multi-part network data transfer to class activities, keyed by sender ID.
 * onBegin asks the shared message dispatcher for active activities matching the message's activity
 * type, and the first one that supplies a listener decides whether to take the transfer; a taken
 * transfer is bound in the sender map. Later onProgress, onSuccess, onFail and onCancel calls for
 * that sender reach only bound listeners whose activity is still active. The three terminal
 * callbacks unbind the sender afterwards, so a transfer must begin with a positive code before any
 * other stage is delivered.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.ClassActMsgDispatcher;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将网络层收到的数据消息分发给激活的课堂活动
 */
public class ClassActDataReceivedDispatcher implements IDataReceivedListener {
    private static final LogTag[] TAGS = {LogTag.CLASS_ACTIVITY, LogTag.ACT_MSG_DISPATCH};

    private ClassActMsgDispatcher msgDispatcher;

    /**
     * Maps each sender ID to the listener bindings created by positive onBegin results. A key is
     * present only while bindings exist, because removing the last handler also removes the key;
     * the containsKey early returns rely on this.
     */
    private Map<Long, Set<ActDataListenerHandler>> dataReceivedListeners = new HashMap<Long, Set<ActDataListenerHandler>>();

    public ClassActDataReceivedDispatcher(ClassActMsgDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Drops every binding, so transfers still in flight lose their listeners and their later
     * callbacks are only logged.
     */
    public void init() {
        dataReceivedListeners.clear();
    }

    @Override
    public int onBegin(long senderID, NetworkMessage dataInfo, int dataLength) {
        if (dataInfo == null) {
            LogUtils.d(TAGS, "收到的网络层消息为空");
            return DataReceiveCode.ERROR_LOST_DATAINFO.getCode();
        }

        int actTypeCode = dataInfo.getActivityType();
        ActType actType = ActType.getActTypeByCode(actTypeCode);

        // Only the first selected activity that returns a non-null listener is consulted, because
        // the loop returns its code at once. For example, with activity A returning a null
        // listener and B returning 1, A is logged and skipped, B is bound and 1 is returned, and
        // any activity after B is never asked.
        List<BaseClassAct> willReceiverActivities = msgDispatcher.filterActivitiesForNetworkMessage(dataInfo, actType, true);
        if (willReceiverActivities == null || willReceiverActivities.isEmpty()) {
            LogUtils.d(TAGS, "数据消息" + senderID + "找不到激活的活动" + actType + "来处理onBegin消息");
        } else {
            for (BaseClassAct activity : willReceiverActivities) {
                IDataReceivedListener dataReceivedListener = activity.getDataReceivedListener(senderID, dataInfo);
                if (dataReceivedListener == null) {
                    LogUtils.e(TAGS, "当前激活的活动" + actType + "返回的命令监听器为空，无法处理数据消息" + senderID + "的onBegin消息");
                    continue;
                }
                int code = dataReceivedListener.onBegin(senderID, dataInfo, dataLength);

                LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器执行onBegin方法，返回结果为" + code);
                // Only a positive code creates the binding; zero or a negative code is returned
                // without binding, so later stages for that sender find nothing.
                if (code > 0) {
                    bindDataReceivedListener(senderID, activity, dataReceivedListener);
                }
                return code;
            }

        }

        // Reached when no activity matched or every matched activity returned a null listener.
        return DataReceiveCode.ERROR_NO_ACTIVITY_HANDLER.getCode();
    }

    @Override
    public void onProgress(long senderID,int currentLength, int totalDataCount) {
        // Progress is not terminal, so the binding stays; inactive handlers are pruned one by one
        // instead of dropping the whole sender.
        if (!dataReceivedListeners.containsKey(senderID)) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理进度数据");
            return;
        }

        Set<ActDataListenerHandler> listeners = dataReceivedListeners.get(senderID);
        if (listeners == null || listeners.isEmpty()) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理进度数据");
            return;
        }

        // iterate over a copy, inactive handlers are removed from the set inside the loop
        for (ActDataListenerHandler listenerHandler : new HashSet<ActDataListenerHandler>(listeners)) {
            if (listenerHandler.getActivity().isActive()) {
                LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器执行onProgress方法");
                listenerHandler.getListener().onProgress(senderID,currentLength, totalDataCount);
            } else {
                removeDataReceivedListener(senderID, listenerHandler);
                LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器所在的活动已不在激活状态，无法执行onProgress方法");
            }
        }
    }

    @Override
    public void onSuccess(long senderID, byte[] userData) {
        if (!dataReceivedListeners.containsKey(senderID)) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理数据接收成功消息");
            return;
        }

        Set<ActDataListenerHandler> listeners = dataReceivedListeners.get(senderID);
        if (listeners == null || listeners.isEmpty()) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理数据接收成功消息");
        } else {
            // Inactive handlers are skipped but not removed here, since the whole sender entry is
            // removed after the loop however many listeners ran.
            for (ActDataListenerHandler listenerHandler : listeners) {
                if (listenerHandler.getActivity().isActive()) {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器执行onSuccess方法");
                    listenerHandler.getListener().onSuccess(senderID, userData);
                } else {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器所在的活动已不在激活状态，无法执行onSuccess方法");
                }
            }
        }

        removeDataReceivedListener(senderID);
    }

    @Override
    public void onFail(long senderID) {
        Set<ActDataListenerHandler> listeners = null;
        // A sender ID of 0 fails every bound transfer. Handlers from all senders are merged into
        // one set, each active one receives onFail(0) rather than its own sender ID, and the whole
        // map is cleared afterwards.
        if (senderID == 0) {
            listeners = new HashSet<ActDataListenerHandler>();
            LogUtils.d(TAGS, "sessionId为0，所有的处理器都需要执行onFail方法");
            for (Long key : dataReceivedListeners.keySet()) {
                listeners.addAll(dataReceivedListeners.get(key));
            }
        } else {
            if (!dataReceivedListeners.containsKey(senderID)) {
                LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理数据接收失败消息");
                return;
            }

            listeners = dataReceivedListeners.get(senderID);
        }

        if (listeners == null || listeners.isEmpty()) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理数据接收失败消息");
        } else {
            for (ActDataListenerHandler listenerHandler : listeners) {
                if (listenerHandler.getActivity().isActive()) {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器执行onFail方法");
                    listenerHandler.getListener().onFail(senderID);
                } else {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器所在的活动已不在激活状态，无法执行onFail方法");
                }
            }
        }

        // Clearing the map matches the merge above; for a specific sender only that entry goes,
        // and other transfers stay bound.
        if (senderID == 0) {
            dataReceivedListeners.clear();
        } else {
            removeDataReceivedListener(senderID);
        }
    }

    @Override
    public void onCancel(long senderID) {
        if (!dataReceivedListeners.containsKey(senderID)) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理取消数据接收消息");
            return;
        }

        // Follows the same notify-then-unbind sequence as onSuccess, so a cancelled transfer
        // receives no further stage callbacks.
        Set<ActDataListenerHandler> listeners = dataReceivedListeners.get(senderID);
        if (listeners == null || listeners.isEmpty()) {
            LogUtils.d(TAGS, "数据消息" + senderID + "没有绑定监听器，无法处理取消数据接收消息");
        } else {
            for (ActDataListenerHandler listenerHandler : listeners) {
                if (listenerHandler.getActivity().isActive()) {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器执行onCancel方法");
                    listenerHandler.getListener().onCancel(senderID);
                } else {
                    LogUtils.d(TAGS, "数据消息" + senderID + "对应的处理器所在的活动已不在激活状态，无法执行onCancel方法");
                }
            }
        }

        removeDataReceivedListener(senderID);
    }

    /**
     * Creates a fresh handler on each call. Because ActDataListenerHandler keeps Object identity
     * equality, binding the same activity and listener twice under one sender adds two entries,
     * and both would be notified.
     */
    private void bindDataReceivedListener(long senderID, BaseClassAct activity, IDataReceivedListener dataReceivedListener) {
        ActDataListenerHandler actNetworkDataListenerHandler = new ActDataListenerHandler(activity, dataReceivedListener);
        Set<ActDataListenerHandler> actNetworkDataListenerHandlers = null;
        if (!dataReceivedListeners.containsKey(senderID)) {
            actNetworkDataListenerHandlers = new HashSet<ActDataListenerHandler>();
            dataReceivedListeners.put(senderID, actNetworkDataListenerHandlers);
        } else {
            actNetworkDataListenerHandlers = dataReceivedListeners.get(senderID);
        }

        actNetworkDataListenerHandlers.add(actNetworkDataListenerHandler);
    }

    private void removeDataReceivedListener(long senderID, ActDataListenerHandler actNetworkDataListenerHandler) {
        if (dataReceivedListeners.containsKey(senderID)) {
            Set<ActDataListenerHandler> listenerHandlers = dataReceivedListeners.get(senderID);
            if (listenerHandlers != null && listenerHandlers.contains(actNetworkDataListenerHandler)) {
                listenerHandlers.remove(actNetworkDataListenerHandler);

                // Removing the empty set keeps containsKey in step with having listeners, so later
                // callbacks for this sender return early.
                if (listenerHandlers.isEmpty()) {
                    dataReceivedListeners.remove(senderID);
                }
            }
        }
    }

    /**
     * Drops the sender's entire handler set; a missing key is ignored.
     */
    private void removeDataReceivedListener(long senderID) {
        if (dataReceivedListeners.containsKey(senderID)) {
            dataReceivedListeners.remove(senderID);
        }
    }
}
