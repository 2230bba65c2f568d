/*
 * Base for classroom activities: each subclass is identified by its @ClassAct annotation, gets a
 * fresh id and may form a parent–child tree with other activities. The lifecycle runs from start,
 * which asks onBeforeStart and then registers with the ClassActManager, through stop, which asks
 * onStop, to finish, which asks onFinish and then detaches the activity from its parent and the
 * manager. setActivityManager must be called before start, finish or isActive, since they use the
 * manager directly. Subclasses customise behaviour through the protected hooks and the listener
 * getters, which return null by default.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.IClassState;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.UuidHelper;
import com.nd.pad.icr.utils.log.LogTag;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基础课堂活动<br/>
 * 一个课堂，学生端可能有多个活动。<br/>
 * 存在有父子关系的活动，所有活动都是继承当前类。<br/>
 *
 */
public abstract class BaseClassAct {
    private static final LogTag[] BASE_TAG = new LogTag[]{LogTag.CLASS_ACTIVITY};
    /**
     * Set only through setParent; addChild does not set it, so a parent must call both for finish
     * to detach the child.
     */
    private BaseClassAct parent;
    /**
     * May hold the same activity twice, because addChild does no duplicate check.
     */
    private List<BaseClassAct> children = new ArrayList<BaseClassAct>();
    private ClassAct activityInfo;
    private ActType activityType;

    /**
     * A new UUID per instance, so each new object of the same activity type gets its own id;
     * isActive looks the activity up by this id.
     */
    private String activityId = UuidHelper.createNoDividerUUID();

    // 结束代码
    private int exitCode = ActivityConstants.EXIT_CODE_DEFAULT;

    // 目标 activity ID
    private String targetActivityId;

    /**
     * Starts null, which lets changeState accept any first state.
     */
    protected IClassState state;

    // Activity的管理者
    protected ClassActManager activityManager;

    // 活动最后一次接收的数据
    private String lastData;

    // 活动最后一次转发的数据
    private String transmitData;

    public void setActivityManager(ClassActManager activityManager) {
        this.activityManager = activityManager;
    }

    protected BaseClassAct() {
        if (this.activityInfo == null) {
            Annotation[] annotations = getClass().getAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == ClassAct.class) {
                    this.activityInfo = (ClassAct) annotation;
                    break;
                }
            }
            if (this.activityInfo == null) {
                return;
            }
            this.activityType = this.activityInfo.actType();
        }
    }

    public final ClassAct getActivityInfo() {
        return this.activityInfo;
    }

    /**
     * 获取当前活动类型
     * @return 当前活动类型
     */
    public final ActType getActivityType() {
        return this.activityType;
    }

    /**
     * 获取当前活动ID。
     * @return the activityId
     */
    public final String getActivityId() {
        return activityId;
    }

    /**
     * 获取活动最后一次接收的参数数据，默认为空。
     *
     * @return 活动最后一次接收的参数数据
     */
    public String getLastData() {
        return lastData;
    }

    /**
     * 设置活动最后接收的数据
     *
     * @param lastData 活动最后接收的数据
     */
    public void setLastData(String lastData) {
        this.lastData = lastData;
    }

    /**
     * 获取活动最后一次转发的参数数据，默认为空。
     *
     * @return 活动最后一次转发的参数数据
     */
    public String getTransmitData() {
        return transmitData;
    }

    /**
     * 设置活动最后转发的数据
     *
     * @param transmitData 活动最后转发的数据
     */
    public void setTransmitData(String transmitData) {
        this.transmitData = transmitData;
    }

    protected final void setParent(BaseClassAct parent) {
        this.parent = parent;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    /**
     * 获取活动的父活动
     * @return 可能为空
     */
    public final BaseClassAct getParent() {
        return this.parent;
    }

    public final boolean hasChildren() {
        return !this.children.isEmpty();
    }

    /**
     * Returns false only for null; the child is appended without checking whether it is already
     * present.
     */
    public final boolean addChild(BaseClassAct activity) {
        boolean result = false;
        if (activity != null) {
            LogUtils.d(BASE_TAG, "活动" + this + "增加了子活动" + activity);
            this.children.add(activity);
            result = true;
        }
        return result;
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a child added twice is
     * still listed once after one call.
     */
    public final boolean removeChild(BaseClassAct activity) {
        boolean result = false;
        if (activity != null && this.children.contains(activity)) {
            LogUtils.d(BASE_TAG, "活动" + this + "移除了子活动" + activity);
            this.children.remove(activity);
            result = true;
        }
        return result;
    }

    /**
     * Returns a live iterator; because a child's finish calls removeChild on this parent, code
     * that finishes children while looping should use getSafeChildren instead.
     */
    public final Iterator<BaseClassAct> getChildrenIterator() {
        return this.children.iterator();
    }
    /**
     * 返回当前活动是否正在存活
     * @return 是否正在生效
     */
    public final boolean isActive() {
        // Active means the manager currently holds an activity with this id, i.e. start added it
        // and finish has not yet removed it.
        BaseClassAct successActivity = activityManager.getCurrentActivityById(getActivityId());
        if (successActivity != null) {
            return true;
        }
        return false;
    }

    /**
     * Separate from the start path; start does not call it, so onInit runs only when a caller
     * invokes init.
     */
    public final void init() {
        LogUtils.d(BASE_TAG, "初始化活动" + this);
        onInit();
    }

    public final boolean start() {
        return this.start(new TriggerParams(TriggerType.CREATE));
    }

    /**
     * If onBeforeStart refuses, the activity is stopped with START_FAIL_STOP and false is
     * returned; onAfterStart runs only when the manager accepts the activity, so a refused add
     * returns false without any further hook.
     */
    public final boolean start(TriggerParams triggerParams) {
        LogUtils.d(BASE_TAG, "尝试启动活动" + this + "，" + triggerParams);
        boolean result = onBeforeStart(triggerParams);
        if (!result) {
            LogUtils.d(BASE_TAG, "启动活动" + this + "失败");
            // This goes through onStop and, if allowed, finish, so the parent link and manager
            // removal are processed even though the activity was never added.
            this.stop(new TriggerParams(TriggerType.START_FAIL_STOP));
        } else {
            result = activityManager.addActivity(this);
            if (result) {
                this.onAfterStart(triggerParams);
            }
        }
        return result;
    }

    public final boolean stop() {
        return this.stop(new TriggerParams(TriggerType.STOP));
    }

    /**
     * onStop acts as a veto: when it returns false, finish is skipped and the activity stays
     * registered.
     */
    public final boolean stop(TriggerParams triggerParams) {
        LogUtils.d(BASE_TAG, "尝试中止活动" + this + "，" + triggerParams);
        boolean result = onStop(triggerParams);
        if (result) {
            result = this.finish(triggerParams);
        } else {
            LogUtils.d(BASE_TAG, "中止活动" + this + "失败");
        }
        return result;
    }

    public final boolean finish() {
        return this.finish(new TriggerParams(TriggerType.FINISH));
    }

    /**
     * onFinish is the last veto; only after it agrees is the activity removed first from its
     * parent's children and then from the manager.
     */
    public final boolean finish(TriggerParams triggerParams) {
        LogUtils.d(BASE_TAG, "尝试结束活动" + this + "，" + triggerParams);
        boolean result = onFinish(triggerParams);
        if (result) {
            if (this.parent != null) {
                LogUtils.d(BASE_TAG, "从父活动" + this.parent + "中移除子活动" + this);
                this.parent.removeChild(this);
            }
            // Reached also for activities whose start failed, since the START_FAIL_STOP path ends
            // here.
            this.activityManager.removeActivity(this);
            LogUtils.d(BASE_TAG, "结束活动" + this + "完成");
        }
        return result;
    }

    /**
     * 活动初始化
     */
    public void onInit() {
    }

    /**
     * 活动在启动之前的预处理。
     *
     * @return 返回是否允许启动
     */
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        return true;
    }

    /**
     * 活动加入管理者成功后调用
     * @param triggerParams 触发参数
     */
    protected void onAfterStart(TriggerParams triggerParams) {

    }

    /**
     * 活动中止时调用
     * @param triggerParams 触发参数
     * @return 是否允许中止
     */
    protected boolean onStop(TriggerParams triggerParams) {
        return true;
    }

    protected boolean onFinish(TriggerParams triggerParams) {
        return true;
    }

    /**
     * Only subclasses can set this; until they do, getExitCode returns EXIT_CODE_DEFAULT (0).
     */
    protected final void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public final int getExitCode() {
        return this.exitCode;
    }

    /**
     * 获取目标 activity ID
     * @return 目标activity id
     */
    public final String getTargetActivityId() {
        return targetActivityId;
    }

    /**
     * 设置目标 activityId
     * @param targetActivityId 目标activity id
     */
    public final void setTargetActivityId(String targetActivityId) {
        this.targetActivityId = targetActivityId;
    }

    /**
     * 获取当前状态
     */
    public final IClassState getState() {
        return this.state;
    }

    /**
     * 尝试改变状态<br>
     * 当前状态不允许切换到目标状态时返回false，否则返回true<br>
     * @param targetState 目标状态
     * @return 是否可以修改
     */
    public final synchronized boolean changeState(IClassState targetState) {
        // The current state decides whether the target is allowed, and a null current state
        // accepts anything. Synchronized so two concurrent changes cannot both pass the check
        // against the same old state.
        if (this.state == null || this.state.isAllowChangeToState(targetState)) {
            this.state = targetState;
            return true;
        }
        return false;
    }

    /**
     * 返回命令监听事件<br>
     * 当返回null时表示不处理网络事件
     * @param sessionId 会话ID
     * @return 返回命令处理事件,如果为null表示未处理
     */
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return null;
    }

    /**
     * 返回数据接收事件监听类<br>
     * 当返回null时表示不处理此事件
     * @param sessionId 会话ID
     * @param dataInfo 当前数据消息
     * @return 事件监听
     */
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return null;
    }

    /**
     * 返回文件接收事件监听类<br>
     * 当返回null时表示不处理此事件
     * @param sessionId 会话ID
     * @param filePath 文件地址
     * @param fileInfo 当前文件消息
     * @return 事件监听
     */
    public IFileReceiveListener getFileReceivedListener(long sessionId, String filePath, NetworkMessage fileInfo) {
        return null;
    }

    /**
     * 报告活动状态
     */
    public void informState() {

    }

    /**
     * 根据本地保存的状态恢复活动
     * @param activityStateInfo 活动的状态信息
     */
    public void restoreLocalState(ActivityStateInfo activityStateInfo) {

    }

    /**
     * 返回该活动的状态信息<br>
     * 默认返回null<br>
     * @return 活动状态内容
     */
    public String getStateData() {
        return null;
    }

    /**
     * Copies the children into a new array so callers can finish or remove children while looping
     * without touching the list being iterated; an empty list yields a zero-length array, never
     * null.
     */
    public final BaseClassAct[] getSafeChildren()
    {
        if(this.children!=null && !this.children.isEmpty()){
            return this.children.toArray(new BaseClassAct[this.children.size()]);
        }
        else{
            return new BaseClassAct[0];
        }
    }
    @Override
    public String toString() {
        // Uses ActType's own toString, so the log shows code and description alongside the id.
        return "【课堂活动{" + this.activityType + ", actId=" + this.activityId + "}】";
    }
}
