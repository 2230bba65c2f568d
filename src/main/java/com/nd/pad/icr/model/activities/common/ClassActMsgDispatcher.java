/*
 * Routes in-process messages and network-message lookups to classroom activity instances. At
 * construction it registers itself with the global MessageDispatcher and scans each activity class
 * known to the info manager for public @MsgHandler methods taking one Message. From that scan it
 * builds a message-type to activity-types map and a message-type to handler map. init() copies the
 * scanned map into a working map and fills the set of activity types that listen to network
 * messages; the temporary register and unregister methods edit only these working copies, so the
 * next init() restores them. process() resolves the activity types for a message, fetches or
 * auto-creates their current instances through the activity manager, and invokes the matching
 * handler methods by reflection.
 */
package com.nd.pad.icr.model.activities.common;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.dispatcher.IMessageDispatcher;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.dispatcher.ActMsgHandler;
import com.nd.pad.icr.model.activities.common.dispatcher.ClassActCommandReceivedDispatcher;
import com.nd.pad.icr.model.activities.common.dispatcher.ClassActDataReceivedDispatcher;
import com.nd.pad.icr.model.activities.common.dispatcher.ClassActFileReceivedDispatcher;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassActMsgDispatcher implements IMessageDispatcher {
    private static final LogTag[] TAG = new LogTag[] {LogTag.CLASS_ACTIVITY, LogTag.ACT_MSG_DISPATCH};

    private ClassActManager actMgr; //活动管理器

    private ClassActCommandReceivedDispatcher activityCommandReceivedDispatcher;
    private ClassActDataReceivedDispatcher activityDataReceivedDispatcher;
    private ClassActFileReceivedDispatcher activityFileReceivedDispatcher;

    /**
     * Filled only by the annotation scan in the constructor and not changed afterwards; it is the
     * source from which init() rebuilds the working map, so temporary unregistrations can be
     * undone.
     */
    private Map<String, Set<ActType>> oriMsgHandlerActivities = new HashMap<String, Set<ActType>>();
    /**
     * Working copy read by process(); unregisterMsgHandlerTemporary removes entries here. It stays
     * empty until init() runs, so any message processed before then is dropped as having no
     * handling activity.
     */
    private Map<String, Set<ActType>> msgHandlerActivities = new HashMap<String, Set<ActType>>();

    //消息和对应的处理器集合
    private Map<String, Set<ActMsgHandler>> msgHandlers = new HashMap<String, Set<ActMsgHandler>>();

    //监听网络消息的活动类别集合
    private Set<ActType> networkActivityTypes = new HashSet<ActType>();

    /**
     * actMgr must be assigned before bindActivityMessageType, because the scan reads the activity
     * classes from its info manager. The three network dispatchers are created after the scan and
     * receive this instance.
     */
    public ClassActMsgDispatcher(ClassActManager actMgr) {
        this.actMgr = actMgr;
        bindMessageDispatcher();
        bindActivityMessageType();

        activityCommandReceivedDispatcher = new ClassActCommandReceivedDispatcher(this);
        activityDataReceivedDispatcher = new ClassActDataReceivedDispatcher(this);
        activityFileReceivedDispatcher = new ClassActFileReceivedDispatcher(this);
    }

    /**
     * Must run after construction, and may be rerun to discard every temporary change made through
     * the register and unregister methods. The working maps are rebuilt before the network
     * dispatchers' own init() calls.
     */
    public void init(){
        rebindMsgHandlerActivities();
        rebindNetworkMsgHandlerActivityTypes();

        activityCommandReceivedDispatcher.init();
        activityDataReceivedDispatcher.init();
        activityFileReceivedDispatcher.init();
    }

    /**
     * By default every activity type known to the info manager listens to network messages.
     * Clearing first removes types that were added temporarily but are no longer known.
     */
    private void rebindNetworkMsgHandlerActivityTypes() {
        networkActivityTypes.clear();
        Set<ActType> actTypes = actMgr.getInfoManager().getActTypes();
        networkActivityTypes.addAll(actTypes);
    }

    /**
     * Copies each original set into a new HashSet, so removals from the working map never reach
     * oriMsgHandlerActivities. Message types with a null or empty original set get no entry, and
     * process() then treats them as unhandled.
     */
    private void rebindMsgHandlerActivities() {
        msgHandlerActivities.clear();
        for(Map.Entry<String, Set<ActType>> oriMsgHandlerActivity: oriMsgHandlerActivities.entrySet()){
            Set<ActType> oriActTypes = oriMsgHandlerActivity.getValue();
            if(oriActTypes == null || oriActTypes.isEmpty()){
                continue;
            }

            Set<ActType> actTypes = new HashSet<ActType>();
            for(ActType actType: oriActTypes){
                actTypes.add(actType);
            }

            msgHandlerActivities.put(oriMsgHandlerActivity.getKey(), actTypes);
        }
    }

    /**
     * Removes one activity type from the working set of a message type, and the removal lasts
     * until the next init(). If the removed type was the last in the set, process() logs that no
     * activity handles that message. Null arguments, unknown message types and absent activity
     * types are only logged.
     */
    public void unregisterMsgHandlerTemporary(String msgType, ActType actType){
        if(msgType == null || actType == null){
            LogUtils.d(TAG, "申请临时取消绑定消息的处理器，但是参数为空");
            return;
        }

        if(!msgHandlerActivities.containsKey(msgType)){
            LogUtils.d(TAG, actType + "申请临时取消绑定" + msgType + "消息的处理器，"
                    + "但是原本就不存在该消息的处理器。");
            return;
        }

        Set<ActType> actTypes = msgHandlerActivities.get(msgType);
        if(actTypes == null || actTypes.isEmpty() || !actTypes.contains(actType)){
            LogUtils.d(TAG, actType + "申请临时取消绑定" + msgType + "消息的处理器，"
                    + "但是原本就不存在该处理器。");
            return;
        }

        LogUtils.d(TAG, actType + "临时取消绑定了" + msgType + "消息的处理器");

        actTypes.remove(actType);
    }

    /**
     * Adds an activity type to the network listeners until the next init() resets the set; a type
     * that is already present is only logged.
     */
    public void registerNetworkMessageHandlerTemporary(ActType actType){
        if(actType == null){
            LogUtils.d(TAG, "申请临时监听网络消息，但是参数为空");
            return;
        }

        if(networkActivityTypes.contains(actType)){
            LogUtils.d(TAG, actType + "申请临时监听网络消息，但是该活动已经监听。");
            return;
        }

        LogUtils.d(TAG, actType + "临时监听了网络消息");

        networkActivityTypes.add(actType);
    }

    /**
     * Removes an activity type from the network listeners, so filterActivitiesForNetworkMessage
     * returns null for it until the next init().
     */
    public void unregisterNetworkMessageHandlerTemporary(ActType actType){
        if(actType == null){
            LogUtils.d(TAG, "申请临时取消监听网络消息，但是参数为空");
            return;
        }

        if(!networkActivityTypes.contains(actType)){
            LogUtils.d(TAG, actType + "申请临时取消监听网络消息，但是该活动已不再监听。");
            return;
        }

        LogUtils.d(TAG, actType + "临时取消了网络消息的监听");

        networkActivityTypes.remove(actType);
    }

    /**
     * Runs before the scan in the constructor, so the global dispatcher holds this instance before
     * any handler maps exist.
     */
    private void bindMessageDispatcher(){
        MessageDispatcher.getInstance().bindActMessageDispatcher(this);
    }

    /***
     * 绑定活动类与对应的消息处理和网络消息处理
     */
    private void bindActivityMessageType(){
        Iterator<Class> iter = actMgr.getInfoManager().getActClasses();
        while(iter.hasNext()){
            Class clazz = iter.next();

            // getDeclaredMethods returns only the methods declared on the class itself, so
            // @MsgHandler methods inherited from a superclass are not registered for this class.
            Method[] methods = clazz.getDeclaredMethods();
            if(methods == null || methods.length <= 0){
                continue;
            }

            for(Method method: methods){
                Annotation annotation = method.getAnnotation(MsgHandler.class);
                if(annotation == null){
                    continue;
                }

                // Non-public annotated methods are skipped with an error log. Method.invoke in
                // callActivityProcessMessage runs without setAccessible, so the method has to be
                // public.
                if(!Modifier.isPublic(method.getModifiers())){
                    LogUtils.e(TAG, "课堂活动实现类" + clazz.getName()
                            + "的方法" + method.getName() + "声明了@MsgHandler但并不是public方法，请检查。");
                    continue;
                }

                // The single parameter must be exactly Message. A method taking a subclass of
                // Message, or taking more than one parameter, is rejected.
                if(method.getParameterTypes().length != 1
                        || method.getParameterTypes()[0] != Message.class){
                    LogUtils.e(TAG, "课堂活动实现类" + clazz.getName()
                            + "的方法" + method.getName() + "声明了@MsgHandler但参数不合法，请检查。");
                    continue;
                }

                MsgHandler msgHandler = (MsgHandler)annotation;

                // The activity type is looked up per annotated method, so one class with several
                // @MsgHandler methods adds the same type once per message type and one handler per
                // method.
                ActType actType = actMgr.getInfoManager().getActTypeByClass(clazz);
                bindMsgTypeAndActType(msgHandler.msgType(), actType);
                bindMsgTypeAndActHandler(actType, msgHandler.msgType(), clazz, method, msgHandler.autoCreateActivity(),
                        msgHandler.eventType());
            }
        }

        LogUtils.d(TAG, "共扫描到" + msgHandlers.size() + "种有处理器的消息");
        for(Map.Entry<String, Set<ActMsgHandler>> actMsgHandler : msgHandlers.entrySet()){
            if(actMsgHandler.getValue() != null){
                LogUtils.d(TAG, "消息"+ actMsgHandler.getKey()+ "共有" + actMsgHandler.getValue().size() + "个处理器。");
            }
        }
    }

    /**
     * Records that an activity type handles a message type. Because the value is a set,
     * registering the same pair twice leaves a single entry.
     */
    private void bindMsgTypeAndActType(String msgType, ActType actType){
        if(oriMsgHandlerActivities.containsKey(msgType)){
            Set<ActType> actTypes = oriMsgHandlerActivities.get(msgType);

            //set本身不应该为空的
            if(actTypes == null){
                actTypes = new HashSet<ActType>();
                actTypes.add(actType);
                oriMsgHandlerActivities.put(msgType, actTypes);
            }else {
                if(!actTypes.contains(actType)){
                    actTypes.add(actType);
                }
            }
        }else {
            Set<ActType> actTypes = new HashSet<ActType>();
            actTypes.add(actType);
            oriMsgHandlerActivities.put(msgType, actTypes);
        }
    }

    /**
     * Wraps the activity type, class, method, auto-create flag and PlayerEvent event name into one
     * ActMsgHandler and files it under the message type. Whether two wrappers count as duplicates
     * depends on ActMsgHandler equality.
     */
    private void bindMsgTypeAndActHandler(ActType actType, String msgType, Class clazz, Method method,
            boolean autoCreateActivity, String eventType){
        ActMsgHandler handler = new ActMsgHandler(actType, clazz, method,autoCreateActivity,
                eventType);
        LogUtils.d(TAG, "课堂活动实现类" + clazz.getName()
                + "的方法" + method.getName() + " 监听了消息" + msgType+",eventType:"+eventType);
        if(msgHandlers.containsKey(msgType)){
            Set<ActMsgHandler> handlers = msgHandlers.get(msgType);
            if(handlers == null){
                handlers = new HashSet<ActMsgHandler>();
                handlers.add(handler);
                msgHandlers.put(msgType, handlers);
            }else {
                if(!handlers.contains(handler)){
                    handlers.add(handler);

                }
            }
        }else {
            Set<ActMsgHandler> handlers = new HashSet<ActMsgHandler>();
            handlers.add(handler);
            msgHandlers.put(msgType, handlers);
        }
    }

    @Override
    public synchronized void process(Message message){

        if(message == null){
            LogUtils.d(TAG, "收到message为空");
            return;
        }

        if(message.getType() == null){
            LogUtils.d(TAG, "收到的message类型缺失，id为" + message.getId());
            return;
        }

        if(!msgHandlerActivities.containsKey(message.getType())){
            LogUtils.d(TAG, "收到的message{id=" + message.getId() + ", type=" + message.getType() + "，找不到活动处理Message");
            return;
        }

        Set<ActType> actTypes = msgHandlerActivities.get(message.getType());
        if(actTypes == null || actTypes.isEmpty()){
            LogUtils.d(TAG, "收到的message{id=" + message.getId() + ", type=" + message.getType() + "，找不到活动处理Message");
            return;
        }

        List<BaseClassAct> activities = getOrCreateCurrentActivitiesByActTypes(message, actTypes);
        if(activities.isEmpty()){
            LogUtils.d(TAG, "收到的message{id=" + message.getId() + ", type=" + message.getType() + "，"
                    + "没有激活的活动来处理Message");
            return;
        }

        // Sums, over all resolved activities, the number of handler methods that were invoked
        // without throwing.
        int count = 0;
        for(int i = 0; i < activities.size(); i++){
            count += callActivityProcessMessage(activities.get(i), message);
        }

        LogUtils.d(TAG, "共有" + count + "个方法处理了Message{type=" + message.getType() + "}");
    }

    /**
     * For each activity type, auto-creation is enabled when at least one of its handlers allows
     * it. Any auto-create handler enables it for a non-PlayerEvent message or a handler without an
     * event name. For example, a PlayerEvent whose event is pause, with one handler declared for
     * play and one with no event name, enables it through the second handler. Types with no
     * handler for this message are skipped and no instances are fetched for them.
     */
    private List<BaseClassAct> getOrCreateCurrentActivitiesByActTypes(Message message, Set<ActType> actTypes) {
        List<BaseClassAct> activities = new ArrayList<BaseClassAct>();

        Set<ActMsgHandler> handlers = msgHandlers.get(message.getType());
        if(handlers == null || handlers.isEmpty()){
            LogUtils.d(TAG, "找不到可以处理" + message.getType() + "的方法");
            return activities;
        }

        for(ActType actType : actTypes) {
            List<ActMsgHandler> actHandlers = findHandler(handlers , actType);

            if(actHandlers != null && !actHandlers.isEmpty()){
                boolean autoCreate = false;
                // PlayerEvent 消息只在事件名与处理器声明的事件名一致时才自动创建活动
                for(ActMsgHandler handler : actHandlers){
                    if(!handler.isAutoCreateActivity()){
                        continue;
                    }

                    if(TextUtils.equals(message.getType(),"PlayerEvent") && StringUtils.isNotBlank(handler.getEventName())){
                        String eventName = null;
                        PlayerEvent event = MessageFactory.createFromProperties(message, PlayerEvent.class);
                        if(null != event){
                            eventName =event.getEventName();
                        }

                        if(TextUtils.equals(eventName, handler.getEventName())){
                            LogUtils.d(TAG, "PLayerEvent事件：" + handler.getActType() + "处理Message{type=" + eventName+"}");
                            autoCreate = true;
                            break;
                        }
                        LogUtils.d(TAG, "PLayerEvent事件：" + handler.getActType() + "不处理Message{type=" + eventName+"}");
                    }else{
                        autoCreate = true;
                        break;
                    }
                }
                // Passes startRightNow as true and no network message, so an activity created here
                // is started with a MESSAGE_CREATE trigger carrying this message.
                activities.addAll(getOrCreateCurrentActivitiesByActType(actType, autoCreate, true, null, message)) ;
            }
        }
        return activities;
    }

    /**
     * Matches handlers by reference comparison of the activity type and returns a new list, which
     * is empty when nothing matches.
     */
    private List<ActMsgHandler> findHandler(Set<ActMsgHandler> handlers, ActType actType) {
        List<ActMsgHandler> actMsgHandlers = new ArrayList<ActMsgHandler>();
        for(ActMsgHandler handler : handlers){
            if(actType == handler.getActType()){
                actMsgHandlers.add(handler);
            }
        }
        return actMsgHandlers;
    }

    /**
     * Returns the existing current activities of the type unchanged whenever there are any. Only
     * when there are none and auto-creation is allowed does it create one through the manager.
     * That instance is kept only if creation succeeded and, when startRightNow is set, start()
     * returned true. The result is never null but may be empty.
     */
    private synchronized List<BaseClassAct> getOrCreateCurrentActivitiesByActType(ActType actType,
            boolean autoCreateActivity, boolean startRightNow, NetworkMessage networkMessage,Message message) {
        List<BaseClassAct> activities = new ArrayList<BaseClassAct>();

        List<BaseClassAct> activitiesForType = actMgr.getCurrentActivityByType(actType);
        if(activitiesForType == null || activitiesForType.isEmpty()){
            if(autoCreateActivity){
                LogUtils.d(TAG, "找不到激活的" + actType + "活动来处理Message，尝试创建新活动实例");

                BaseClassAct activity = actMgr.createActivity(actType);

                TriggerParams triggerParams;
                // The trigger records what caused the creation: a network message when one was
                // given, otherwise the in-process message.
                if(networkMessage != null){
                    triggerParams = new TriggerParams(TriggerType.NETWORK_MESSAGE_CREATE);
                    triggerParams.setTriggerNetworkMessage(networkMessage);
                } else {
                    triggerParams = new TriggerParams(TriggerType.MESSAGE_CREATE);
                    triggerParams.setTriggerMessage(message);
                }

                if(activity != null){
                    if(startRightNow){
                        if(activity.start(triggerParams)){
                            LogUtils.d(TAG, "创建并激活" + actType + "活动成功");
                            activities.add(activity);
                        } else {
                            LogUtils.d(TAG, "创建并激活" + actType + "活动失败");
                        }
                    }else{
                        LogUtils.d(TAG, "创建" + actType + "活动成功");
                        activities.add(activity);
                    }

                }else{
                    LogUtils.d(TAG, "创建" + actType + "活动失败");
                }
            }else{
                LogUtils.d(TAG, "找不到激活的" + actType + "活动来处理Message");
            }
        } else {
            activities.addAll(activitiesForType);
        }

        return activities;
    }

    /**
     * Calls every handler of this message type whose class is exactly the activity's runtime
     * class, so an instance of a subclass does not reach its parent's handlers. Handlers that
     * throw are logged, are not counted, and do not stop the remaining handlers.
     */
    private int callActivityProcessMessage(BaseClassAct activity, Message message) {
        assert(activity != null);
        assert(message != null);
        assert(message.getType() != null);

        String targetMessageType = message.getType();
        int count = 0;

        Set<ActMsgHandler> handlers = msgHandlers.get(targetMessageType);
        if(handlers == null || handlers.isEmpty()){
            LogUtils.d(TAG, "Message{type=" + message.getType() + "}没有绑定MsgHandler");
            return count;
        }

        for(ActMsgHandler handler : handlers){
            if(handler.getClazz() == null || handler.getClazz() != activity.getClass()) {
               continue;
            }
            Method method = handler.getMethod();
            if(method == null){
                continue;
            }
            try {
                // Handlers with a PlayerEvent event name run only when the event name parsed from
                // the message properties equals it. A message that cannot be parsed gives a null
                // name and matches no named handler.
                if(TextUtils.equals(message.getType(),"PlayerEvent") && StringUtils.isNotBlank(handler.getEventName())){
                    String eventName = null;
                    PlayerEvent event = MessageFactory.createFromProperties(message, PlayerEvent.class);
                    if(null != event){
                        eventName =event.getEventName();
                    }

                    LogUtils.d(TAG, "eventName:" + eventName + ",handler getEventName:" + handler.getEventName());

                    if(!TextUtils.equals(eventName, handler.getEventName())){
                        continue;
                    }
                }
                LogUtils.d(TAG, activity.getClass() + "调用了方法" + method.getName()
                        + "处理Message{type=" + targetMessageType + "}");
                method.invoke(activity, message);
                count++;
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "处理Message{type=" + targetMessageType
                        + "}调用@MsgHandler的方法报IllegalAccessException错：" + e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "处理Message{type=" + targetMessageType
                        + "}调用@MsgHandler的方法报InvocationTargetException错：" + e.getMessage(), e);
            }
        }

        LogUtils.d(TAG, activity.getClass() + "共有" + count + "个方法处理了Message{type=" + targetMessageType + "}");
        return count;
    }

    /**
     * Returns null when the activity type is null or not currently listening to network messages.
     * Otherwise it always allows auto-creation and returns the possibly empty list of current or
     * newly created activities. A created activity gets a NETWORK_MESSAGE_CREATE trigger with this
     * message, and is started first only if startRightNow is true.
     */
    public List<BaseClassAct> filterActivitiesForNetworkMessage(NetworkMessage message, ActType actType,
            boolean startRightNow){

        if(actType == null){
            LogUtils.d(TAG, "没有对应ActivityType=" + message.getActivityType() + "的活动");
            return null;
        }

        if(!networkActivityTypes.contains(actType)){
            LogUtils.d(TAG, "活动" + actType + "当前不处理任何网络消息");
            return null;
        }

        List<BaseClassAct> activities = getOrCreateCurrentActivitiesByActType(actType, true, startRightNow, message,null);
        if(activities == null || activities.isEmpty()){
            LogUtils.d(TAG, "当前没有激活的活动" + actType + "来处理消息");
        }

        return activities;
    }

    /**
     * The three getters return the dispatchers built in the constructor; each was given this
     * instance there, and init() initializes them after the working maps are rebuilt.
     */
    public ICommandReceivedListener getCommandReceivedListener() {
        return activityCommandReceivedDispatcher;
    }

    public IDataReceivedListener getDataReceivedListener() {
        return activityDataReceivedDispatcher;
    }

    public IFileReceiveListener getFileReceivedListener() {
        return activityFileReceivedDispatcher;
    }
}
