/*
 * Keeps one process-wide manager that creates classroom activities, tracks the active ones and
 * tears them down, and also holds the classroom state and its local save and restore. Activities
 * come from the type registry in ClassActInfoManager by reflection, and types marked singleton are
 * cached. The rule engine decides whether a new activity may join, names the activities it
 * displaces, and is told when one finishes. Messages reach activities through
 * ClassActMsgDispatcher and the global MessageDispatcher. init must run before changeState,
 * because currentState is null until then.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.INetworkBridge;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.LocalClassStateInfo;
import com.nd.pad.icr.model.state.StateRestoreTip;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课堂活动总管理器<br>
 */
public class ClassActManager {

    /**
     * 日志标记
     */
    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.ACT_LIFECYCLE };

    /**
     * 活动信息集中管理
     */
    private static final ClassActInfoManager activityInfoManager = ClassActInfoManager.getInstance();

    /**
     * 当前正在进行中（激活状态）的课堂活动<br>
     * KEY=活动ID，VALUE=课堂活动对象
     */
    private final Map<String, BaseClassAct> currentActivities = new HashMap<String, BaseClassAct>();

    /**
     * 单例课堂活动列表<br>
     * KEY=活动类型，VALUE=课堂活动对象
     */
    private final Map<ActType, BaseClassAct> singletonActivities = new HashMap<ActType, BaseClassAct>();

    /**
     * 课堂活动规则引擎
     */
    private ClassActRuleEngine ruleEngine = new ClassActRuleEngine(this);

    /**
     * 课堂活动消息分发器
     */
    private ClassActMsgDispatcher msgDispatcher = new ClassActMsgDispatcher(this);

    /**
     * 会话上下文
     */
    private SessionContext sessionContext;

    /**
     * 本地状态持久化服务
     */
    private DataPersistService persistenceService;

    /**
     * 网络操作桥
     */
    private INetworkBridge networkBridge;

    /**
     * 当前课堂状态
     */
    private ClassState currentState;

    /**
     * 私有化构造方法
     */
    private ClassActManager() {

        // The instance is built by the static sInstance initializer, so the session context is
        // read once, at class initialization, and kept in this field.
        sessionContext = ClassroomManager.getInstance().getSessionContext();
    }

    /**
     * 注入网络桥实现<br>
     * 
     * @param networkBridgeImpl
     *            网络桥实现
     */
    public void bindNetworkBridge(INetworkBridge networkBridgeImpl) {

        this.networkBridge = networkBridgeImpl;
        // networkBridgeImpl must not be null: the field is assigned first, and this call then
        // throws a NullPointerException on null. The three listeners are attached before the
        // network-state activity starts, so incoming commands, data and files already reach the
        // dispatcher.
        networkBridge.setCommandReceivedListener(msgDispatcher.getCommandReceivedListener());
        networkBridge.setDataReceivedListener(msgDispatcher.getDataReceivedListener());
        networkBridge.setFileReceiveListener(msgDispatcher.getFileReceivedListener());

        // 创建并启动「学生网络状态管理活动」
        BaseClassAct act = createActivity(ActType.STUDENT_NETWORK_STATE);
        // start runs only when creation returned an instance, so a null activity and a failed
        // start both end in the same error log.
        if (act != null && act.start()) {
            // 创建并启动活动成功
            LogUtils.d(TAG, "创建并激活" + ActType.STUDENT_NETWORK_STATE + "活动成功");
        } else {
            LogUtils.e(TAG, "创建并激活" + ActType.STUDENT_NETWORK_STATE + "活动失败");
        }
    }

    /**
     * 获取网络桥实现
     */
    public INetworkBridge getNetworkBridge() {

        return networkBridge;
    }

    /**
     * 注入数据持久化服务实现<br>
     * 
     * @param persistenceServiceImpl
     *            数据持久化服务实现
     */
    public void bindPersistenceService(DataPersistService persistenceServiceImpl) {

        // A null service is accepted and stored. Later persistence methods then log an error and
        // return false instead of throwing.
        persistenceService = persistenceServiceImpl;

        // 获取过期的课堂会话ID
        if (persistenceService != null) {
            // The two expired or non-auto-login session queries run only when a service was
            // supplied.
            ClassroomManager.getInstance().queryExpiredClassSessionIdsFromPersistence();
            ClassroomManager.getInstance().queryNoneAutoLoginClassSessionIdsFromPersistence();
        }
    }

    /**
     * 获取持久化数据服务<br>
     */
    public DataPersistService getPersistenceService() {

        return persistenceService;
    }

    /**
     * 单例对象
     */
    private static final ClassActManager sInstance = new ClassActManager();

    /**
     * 获取课堂活动总管理器对象
     * 
     * @return ClassActManager 课堂活动总管理器对象
     */
    public static ClassActManager getInstance() {

        // The instance is created eagerly during class initialization, so no locking is needed
        // here.
        return sInstance;
    }

    /**
     * 初始化活动管理器
     */
    public void init() {

        LogUtils.d(TAG, "初始化活动管理器");

        // 初始化课堂状态为：【已下课】
        LogUtils.d(TAG, "重置课堂状态为「已下课」");
        // The state is reset to CLASS_END before the clear, and changeState relies on currentState
        // being non-null from this point on.
        currentState = ClassState.CLASS_END;
        // 初始化时，清理全部尚在激活状态的课堂活动
        clear();
    }

    /**
     * 清理当前正在进行中的课堂活动。包括：
     * <p>
     * 1、清理消息队列
     * <p>
     * 2、发起结束当前正在进行中的课堂活动的请求
     */
    public void clear() {

        // Passing null means no activity is exempt: every active activity is stopped and the map
        // is emptied afterwards.
        clear(null);
    }

    /**
     * 清理除指定以外的当前正在进行中的课堂活动。包括：
     * <p>
     * 1、清理消息队列
     * <p>
     * 2、发起结束当前正在进行中的课堂活动的请求
     * 
     * @param notClearActivity
     *            不进行清理的活动
     */
    public void clear(BaseClassAct notClearActivity) {

        LogUtils.d(TAG, "清理活动管理器");

        // 清理消息队列
        msgDispatcher.init();

        LogUtils.d(TAG, "清理当前激活的课堂活动");

        // One trigger object of type SYSTEM_INIT_STOP is shared by every stop in this pass.
        TriggerParams triggerParams = new TriggerParams(TriggerType.SYSTEM_INIT_STOP);

        // The loop walks an array copy, so any change to currentActivities made while an activity
        // stops cannot disturb it.
        BaseClassAct[] acts = getSafeCurrentActivities();
        for (BaseClassAct act : acts) {

            // The exemption is matched by reference, not by ID, so an equal but different object
            // is still stopped.
            if (notClearActivity == act) {
                LogUtils.d(TAG, "跳过当前正在进行中的活动" + act);
            } else {
                // Only active activities receive stop. Inactive ones are still dropped from the
                // map below.
                if (act.isActive()) {
                    act.stop(triggerParams);
                }
            }
        }

        // 从当前活动集合中移除已清理的活动
        synchronized (currentActivities) {

            // With an exemption, only activities in the earlier copy are removed, so anything
            // added to the map while stopping survives. Without one, clear() removes those too.
            if (notClearActivity != null) {
                for (BaseClassAct act : acts) {

                    if (notClearActivity != act) {
                        currentActivities.remove(act.getActivityId());
                    }
                }
            } else {
                currentActivities.clear();
            }
        }
    }

    /**
     * 发送消息至UI层
     * 
     * @param msg
     *            消息对象
     */
    public void sendMessageToUI(Message msg) {

        // Posts to the UI side of the global dispatcher. sendMessageToActivity below posts to the
        // activity side.
        MessageDispatcher.getInstance().postToUI(msg);
    }

    /**
     * 发送消息至课堂活动
     * 
     * @param msg
     *            消息对象
     */
    public void sendMessageToActivity(Message msg) {

        MessageDispatcher.getInstance().postToAct(msg);
    }

    /**
     * 立即处理指定要处理的消息。<br>
     * 直接调用【课堂活动消息分发器】的process方法对指定消息进行加工处理<br>
     * 备注：此方法万不得已的情况下才可使用，尽可能的使用活动管理器的发送消息的方法
     * 
     * @param msg
     *            要处理的消息
     */
    public void processMessageRightNow(Message msg) {

        LogUtils.d("直接处理消息 " + msg.toString(), new LogTag[] { LogTag.MSG_DIS });
        // Calls process directly on the calling thread instead of queueing through
        // MessageDispatcher, so the message skips the usual ordering.
        msgDispatcher.process(msg);
    }

    /**
     * 根据指定的活动ID获取课堂活动实现<br>
     * 
     * @param activityId
     *            活动ID
     * @return BaseClassAct 课堂活动实现，未创建或者不存在时，返回null
     */
    public BaseClassAct getCurrentActivityById(String activityId) {

        // A blank ID or an unknown ID yields null. The lock keeps this read consistent with the
        // add and remove writers.
        synchronized (currentActivities) {
            // 如果不存在，返回null
            return (StringUtils.isBlank(activityId) || !currentActivities.containsKey(activityId)) ? null
                    : currentActivities.get(activityId);
        }
    }

    /**
     * 根据指定的活动类型获取课堂活动列表<br>
     * 
     * @param actType
     *            课堂活动类型
     * @return List<BaseClassAct> 课堂活动实现集合，未创建或者不存在时，返回new ArrayList<BaseClassAct>()
     */
    public List<BaseClassAct> getCurrentActivityByType(ActType actType) {

        // Always returns a new list, which is empty when actType is null or nothing matches.
        // Callers may iterate it without holding the lock.
        List<BaseClassAct> actList = new ArrayList<BaseClassAct>();
        if (actType != null) {

            synchronized (currentActivities) {
                for (BaseClassAct baseClassAct : currentActivities.values()) {

                    // Enum identity comparison. Each active activity of that type is included,
                    // whatever its ID.
                    if (actType == baseClassAct.getActivityType()) {
                        actList.add(baseClassAct);
                    }
                }
            }
        }
        return actList;
    }

    /**
     * 激活课堂活动<br>
     * 
     * @param act
     *            课堂活动实现
     * @return boolean 返回true：激活成功；返回false：激活失败
     */
    public boolean addActivity(BaseClassAct act) {

        // A null activity, a blank ID or a missing type returns false before the rule engine is
        // consulted.
        if (act == null) {

            LogUtils.d(TAG, "激活活动失败：activity对象为空");
        } else if (StringUtils.isBlank(act.getActivityId()) || act.getActivityType() == null) {

            LogUtils.d(TAG, "激活活动" + act + "失败：活动ID或类型为空");
        } else {

            boolean isOk = false;
            List<BaseClassAct> mutexActivities = new ArrayList<BaseClassAct>();
            // mutexActivities is an out-parameter that the rule engine fills with the activities
            // the new one displaces. isOk decides whether anything happens at all.
            isOk = ruleEngine.checkBeforeAddActivity(act.getActivityType(), mutexActivities, act);

            TriggerParams triggerParameter = new TriggerParams(TriggerType.RULE_MUTEX_STOP);
            // The trigger records the incoming activity, so each stopped activity can see what
            // displaced it.
            triggerParameter.setTriggerActivity(act);

            if (isOk) {
                // 停止与当前活动互斥的活动
                for (BaseClassAct mutexAct : mutexActivities) {
                    // Displaced activities are stopped before the new one is stored, so the new
                    // activity is never in the map while they shut down.
                    if (mutexAct.isActive()) {

                        LogUtils.d(TAG, "停止" + act + "互斥的活动：" + mutexAct);
                        mutexAct.stop(triggerParameter);
                    }
                }

                // 保存当前的活动实现
                synchronized (currentActivities) {
                    // Using an existing ID replaces the earlier entry without stopping it.
                    currentActivities.put(act.getActivityId(), act);
                }
                LogUtils.d(TAG, "激活活动" + act + "成功");
            }

            // When the rule engine refuses, nothing is stopped and nothing is stored.
            return isOk;
        }
        return false;
    }

    /**
     * 删除指定的课堂活动<br>
     * 
     * @param act
     *            课堂活动实现
     * @return boolean 返回true：删除成功；返回false：删除失败
     */
    public boolean removeActivity(BaseClassAct act) {

        boolean isRemoved = false;
        // Only active activities can be removed, so callers must remove before the activity marks
        // itself inactive.
        if (act == null) {

            LogUtils.d(TAG, "删除活动失败：activity对象为空");
        } else if (StringUtils.isBlank(act.getActivityId())) {

            LogUtils.d(TAG, "删除活动" + act + "失败：活动ID或类型为空");
        } else if (!act.isActive()) {

            LogUtils.d(TAG, "删除活动" + act + "失败：该课堂活动实例不在激活状态");
        } else {

            // 结束其所有子活动。当某个活动结束时，其所有子活动都需要同时被结束。
            TriggerParams triggerParameter = new TriggerParams(TriggerType.RULE_PARENT_STOP);
            // RULE_PARENT_STOP names this activity as the cause, and the stopped children receive
            // it.
            triggerParameter.setTriggerActivity(act);

            if (act.hasChildren()) {
                LogUtils.d(TAG, "中止活动" + act + "的所有子活动");
                // Children are iterated from a copy and only active ones are stopped, before the
                // parent leaves the map.
                BaseClassAct[] children = act.getSafeChildren();
                for (BaseClassAct child_act : children) {
                    if (child_act.isActive()) {
                        child_act.stop(triggerParameter);
                    }
                }
            }

            // 删除活动实现
            synchronized (currentActivities) {
                // Removal is by ID, so another object registered under the same ID would be
                // removed as well.
                currentActivities.remove(act.getActivityId());
            }
            LogUtils.d(TAG, "删除活动" + act + "成功");
            isRemoved = true;

            // The rule engine is notified only after removal, so it sees a map that no longer
            // holds this activity.
            ruleEngine.doAfterFinish(act);
        }
        return isRemoved;
    }

    /**
     * 根据指定的课堂活动类型创建课堂活动实现<br>
     * 
     * @param actType
     *            课堂活动类型
     * @return BaseClassAct 课堂活动实现，创建失败时返回null
     */
    public synchronized BaseClassAct createActivity(ActType actType) {

        // The method is synchronized on the manager, a different lock from currentActivities, so
        // two threads cannot each create a separate instance of a singleton type.
        Class<?> actCls = activityInfoManager.getClassByActType(actType);
        ClassAct act_anno = activityInfoManager.getActivityInfoByType(actType);
        // A type needs both an implementation class and a @ClassAct annotation. Missing either one
        // gives null.
        if (actCls == null) {

            LogUtils.d(TAG, "找不到课堂活动类型为" + actType + "对应的实现类");
        } else if (act_anno == null) {
            LogUtils.d(TAG, "找不到课堂活动类型为" + actType + "对应的@ClassAct注解，无法使用实现类");
        } else {

            // 判断是否单例
            BaseClassAct act = null;
            if (act_anno.isSingleton()) {
                // A cached singleton is returned as it is, without a fresh init. It may therefore
                // already be started or active.
                act = singletonActivities.get(actType);
                if (act != null) {
                    LogUtils.d(TAG, "课堂活动类型" + actType + "是单例活动，当前已存在，无需重复创建");
                    return act;
                }
            }

            try {
                // newInstance needs an accessible no-argument constructor. Without one it throws
                // InstantiationException or IllegalAccessException, and both are logged and give
                // null.
                Object obj = actCls.newInstance();
                if (obj instanceof BaseClassAct) {

                    act = (BaseClassAct) obj;
                    // The manager is attached before init, so init can already reach it.
                    act.setActivityManager(this);
                    LogUtils.d(TAG, "创建了课堂活动类型为" + actType + "的实例");

                    // 执行初始化方法
                    act.init();

                    // 如果是单例，将实例放入单例集合
                    if (act_anno.isSingleton()) {
                        // A singleton is cached only after init has returned, so an init that
                        // throws leaves nothing cached.
                        singletonActivities.put(actType, act);
                    }

                    // Creation does not register the activity in currentActivities. Only
                    // addActivity does that.
                    return act;
                } else {
                    // A class that is not a BaseClassAct is discarded, and the method falls
                    // through to return null.
                    LogUtils.d(TAG, "创建了课堂活动类型为" + actType + "的实例，但它并不是BaseClassAct的实例，无法使用");
                }
            } catch (InstantiationException e) {
                LogUtils.e(TAG, "创建课堂活动类型为" + actType + "的实例失败，原因是InstantiationException：" + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "创建课堂活动类型为" + actType + "的实例失败，原因是IllegalAccessException：" + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * 获取课堂活动信息集中管理对象<br>
     */
    public ClassActInfoManager getInfoManager() {

        return activityInfoManager;
    }

    /** **************************** 消息接口 ************************************************ */

    /**
     * 临时移除消息监听实现<br>
     * 
     * @param msgType
     *            消息类型
     * @param actType
     *            课堂活动类型
     */
    public void unregisterMsgHandlerTemporary(String msgType, ActType actType) {

        // These three methods only forward to the message dispatcher, which keeps the handler
        // registrations.
        msgDispatcher.unregisterMsgHandlerTemporary(msgType, actType);
    }

    /**
     * 临时注册网络消息监听实现<br>
     * 
     * @param actType
     *            课堂活动类型
     */
    public void registerNetworkMessageHandlerTemporary(ActType actType) {

        msgDispatcher.registerNetworkMessageHandlerTemporary(actType);
    }

    /**
     * 临时移除网络消息监听实现<br>
     * 
     * @param actType
     *            课堂活动类型
     */
    public void unregisterNetworkMessageHandlerTemporary(ActType actType) {

        msgDispatcher.unregisterNetworkMessageHandlerTemporary(actType);
    }

    /** **************************** 【课堂状态】接口 ************************************************ */

    /**
     * 获取当前课堂状态<br>
     * 
     * @return {@link ClassState}
     */
    public ClassState getCurrentState() {

        return currentState;
    }

    /**
     * 改变课堂状态<br>
     * 
     * @param targetState
     *            要改变到的课堂状态
     * @return boolean 是否允许并已改变
     */
    public boolean changeState(ClassState targetState) {

        // Whether a transition is allowed is decided by the current state enum. With currentState
        // still null, that is before init, this line throws.
        boolean isAllow = currentState.isAllowChangeToState(targetState);
        if (isAllow) {
            LogUtils.d(TAG, currentState + "跳转到" + targetState);
            // The new state is held only in memory. updateLocalState copies it into the saved
            // snapshot.
            currentState = targetState;
        } else {
            LogUtils.e(TAG, currentState + "不允许跳转到" + targetState);
        }

        return isAllow;
    }

    /** **************************** 其他接口 ************************************************ */

    /**
     * 获取当前正在进行中(激活的)课堂活动集合<br>
     * 
     * @return BaseClassAct[] 返回要获取的集合，可能大小为0，但是不会为null
     */
    public BaseClassAct[] getSafeCurrentActivities() {

        synchronized (currentActivities) {
            // Returns a fresh array copy taken under the lock, and a zero-length array when the
            // map is empty.
            return currentActivities.isEmpty() ? new BaseClassAct[0] : currentActivities.values().toArray(
                    new BaseClassAct[currentActivities.size()]);
        }
    }

    /**
     * 更新当前班级状态到本地
     * 
     * @return boolean 是否保存成功
     */
    public boolean updateLocalState() {

        LessonInfo lessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
        // Saving needs a lesson with a non-blank session ID, because that ID forms the storage
        // key.
        if (lessonInfo != null && StringUtils.isNotBlank(lessonInfo.getClassSessionId())) {

            // 获取当前活动集合
            BaseClassAct[] actList = getSafeCurrentActivities();
            List<ActivityStateInfo> actStateList = new ArrayList<ActivityStateInfo>();
            LogUtils.d(TAG, "获取激活的课堂活动状态");
            for (BaseClassAct baseClassAct : actList) {
                // Only active activities with non-null state data are written. An activity that
                // returns null is skipped, and the others are still saved.
                if (baseClassAct.isActive()) {
                    // 获取需要保存的数据
                    String data = baseClassAct.getStateData();
                    if (data != null) {
                        ActivityStateInfo activityStateInfo = new ActivityStateInfo();
                        activityStateInfo.setActivityId(baseClassAct.getActivityId());
                        // The type is stored as its code, which restoreActivites maps back with
                        // ActType.getActTypeByCode.
                        activityStateInfo.setActivityType(baseClassAct.getActivityType().getCode());
                        activityStateInfo.setData(data);

                        // 添加到集合中
                        actStateList.add(activityStateInfo);
                    }
                }
            }

            LocalClassStateInfo localClassStateInfo = new LocalClassStateInfo();
            localClassStateInfo.setLessonInfo(lessonInfo);
            localClassStateInfo.setClassState(currentState);
            localClassStateInfo.setActivitiesState(actStateList);

            if (persistenceService != null) {
                LogUtils.d(TAG, "持久化课堂活动状态。课堂会话ID=" + lessonInfo.getClassSessionId());
                // 课堂活动状态数组
                persistenceService.save("SessionData_" + lessonInfo.getClassSessionId(), localClassStateInfo);
                // True means save was called, and save's own outcome is not checked.
                return true;
            } else {
                LogUtils.e(TAG, "无法获取持久化能力");
            }
        } else {
            LogUtils.w(TAG, "试图更新本地状态，但是当前没有课堂会话ID，无法存储");
        }
        return false;
    }

    /**
     * 恢复本地状态
     * 
     * @return boolean 是否开始恢复
     */
    public boolean restoreLocalState() {

        boolean result = false;
        if (persistenceService != null) {

            // 读取保存的状态
            LogUtils.d(TAG, "读取本地课堂活动缓存状态数据");
            // The session ID is read from the "CurrentSessionId" entry, which this class never
            // writes.
            String currentClassSessionId = persistenceService.query("CurrentSessionId");
            if (StringUtils.isBlank(currentClassSessionId)) {
                LogUtils.d(TAG, "缓存的课堂会话ID为空，无法恢复");
            } else {
                // The key comes from the cached session ID, so each delete below removes the
                // cached session's data, not the current one's.
                String dataKey = "SessionData_" + currentClassSessionId;

                LessonInfo userLessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
                if (userLessonInfo == null || StringUtils.isBlank(userLessonInfo.getClassSessionId())) {
                    LogUtils.d(TAG, "当前课堂会话信息为空，无法恢复");
                } else {
                    LogUtils.d(TAG, "本地缓存的课堂会话ID=" + currentClassSessionId + "，当前系统课堂会话信息="
                            + userLessonInfo.getClassSessionId());
                    // A cached session that differs from the live one is treated as stale and its
                    // data is deleted.
                    if (!userLessonInfo.getClassSessionId().equals(currentClassSessionId)) {
                        LogUtils.d(TAG, "当前课堂会话信息与本地缓存的课堂会话ID不一致，无需恢复，清理缓存的课堂状态");
                        // 不相同，清理缓存的课堂状态
                        persistenceService.delete(dataKey);
                    } else {
                        String currentUserId = persistenceService.query("CurrentUserId");
                        if (StringUtils.isBlank(currentUserId)) {
                            LogUtils.d(TAG, "缓存的用户ID为空，无法恢复");
                        } else {
                            UserInfo userInfo = sessionContext.getUserInfo();
                            // A missing current user or a different user ID also deletes the
                            // cached data, so the state is never restored under another account.
                            if (userInfo == null || !currentUserId.equals(userInfo.getUserId())) {
                                LogUtils.d(TAG, "缓存的用户ID与当前登录的用户ID不一致，无法恢复，清理缓存的课堂状态");
                                // 清理缓存的课堂状态
                                persistenceService.delete(dataKey);
                            } else {
                                LocalClassStateInfo localClassStateInfo = persistenceService.query(dataKey,
                                        LocalClassStateInfo.class);
                                // Absent data is only logged. Unlike the invalid cases below,
                                // nothing is deleted.
                                if (localClassStateInfo == null) {
                                    LogUtils.e(TAG, "缓存的课堂会话" + currentClassSessionId + "数据为空，无法恢复");
                                } else if (localClassStateInfo.getLessonInfo() == null) {
                                    LogUtils.e(TAG, "缓存的课堂会话" + currentClassSessionId + "课堂信息数据为空，无法恢复，清理缓存的课堂状态");
                                    // 清理缓存的课堂状态
                                    persistenceService.delete(dataKey);
                                } else if (localClassStateInfo.getClassState() == null) {
                                    LogUtils.e(TAG, "缓存的课堂会话" + currentClassSessionId + "课堂状态为空，无法恢复，清理缓存的课堂状态");
                                    // 清理缓存的课堂状态
                                    persistenceService.delete(dataKey);
                                } else {
                                    // 获取到本地保存的课堂状态
                                    List<ActivityStateInfo> lca = localClassStateInfo.getActivitiesState();
                                    // A snapshot with no activity states is deleted and returns
                                    // false, even when the lesson and state are present.
                                    if (lca == null || lca.isEmpty()) {
                                        LogUtils.e(TAG, "缓存的课堂会话" + currentClassSessionId + "没有课堂活动状态数据，无法恢复，清理缓存的课堂状态");
                                        // 清理缓存的课堂状态
                                        persistenceService.delete(dataKey);
                                    } else {
                                        // 向UI提示恢复课堂状态信息
                                        StateRestoreTip stateRestoreTip = new StateRestoreTip();
                                        stateRestoreTip.setTip(AppApplication.getAppContext().getString(
                                                R.string.local_state_restoring_lesson));
                                        // The "restoring" tip goes to the UI before any activity
                                        // is touched, and restoreActivites sends the "finished"
                                        // tip afterwards.
                                        Message uiMsg = MessageFactory.createMessage(
                                                "StateRestoreCallback", stateRestoreTip);
                                        this.sendMessageToUI(uiMsg);

                                        // 恢复本地状态
                                        ClassroomManager.getInstance().getSessionContext()
                                                .setLessonInfo(localClassStateInfo.getLessonInfo());
                                        restoreActivites(lca);
                                        // True only means a restore was started. It is returned
                                        // even if every activity then fails to restore.
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "无法获取持久化能力");
        }
        return result;
    }

    /**
     * 处理课堂活动状态<br>
     * 
     * @param list
     *            {@link ActivityStateInfo}的集合
     */
    private void restoreActivites(List<ActivityStateInfo> list) {

        LogUtils.d(TAG, "本地状态恢复：处理课堂活动状态");
        // Restored in recoverLevel order, as the server sync does, so a parent comes before its
        // DEPENDENCY children.
        Collections.sort(list, new ActivityStateInfoComparator());
        // One LOCAL_STATE_RESTORE_CREATE trigger is shared by every activity created in this pass.
        TriggerParams tp = new TriggerParams(TriggerType.LOCAL_STATE_RESTORE_CREATE);
        for (ActivityStateInfo activityStateInfo : list) {

            // 根据活动类型编码获取活动类型
            ActType actType = ActType.getActTypeByCode(activityStateInfo.getActivityType());
            // An unknown type code skips that entry, and the rest are still processed.
            if (actType == null) {
                LogUtils.e(TAG, "本地状态恢复：找不到对应的活动类型" + activityStateInfo.getActivityType());
                continue;
            }

            // Matching is by type, not by ID. If two activities of the type are active, each
            // receives the same saved state.
            List<BaseClassAct> actList = getCurrentActivityByType(actType);
            if (actList == null || actList.isEmpty()) {

                LogUtils.d(TAG, "本地状态恢复：找不到已激活的活动" + actType + "，尝试创建");
                // 创建并激活活动
                BaseClassAct act = createActivity(actType);
                // A new activity gets its state only after start succeeds. A failed creation or
                // start just logs, and the entry is lost.
                if (act != null && act.start(tp)) {
                    LogUtils.d(TAG, act + "进行了本地状态恢复");
                    act.restoreLocalState(activityStateInfo);
                } else {
                    LogUtils.d(TAG, "本地状态恢复：无法激活活动" + actType + "，无法恢复");
                }
            } else {

                // 如果有则处理状态信息
                for (BaseClassAct baseClassAct : actList) {
                    if (baseClassAct.isActive()) {
                        LogUtils.d(TAG, baseClassAct + "进行了本地状态恢复");
                        // Inactive instances of the type are skipped, and no new instance is
                        // created for them.
                        baseClassAct.restoreLocalState(activityStateInfo);
                    }
                }
            }
        }
        // 向UI提示恢复课堂状态信息
        StateRestoreTip stateRestoreTip = new StateRestoreTip();
        stateRestoreTip.setTip(AppApplication.getAppContext().getString(
                R.string.local_state_restore_finished));
        Message uiMsg = MessageFactory.createMessage("StateRestoreCallback",
                stateRestoreTip);
        // The "finished" tip is sent even when no entry could be restored.
        this.sendMessageToUI(uiMsg);

    }

}
