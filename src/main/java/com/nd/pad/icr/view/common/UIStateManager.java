/*
 * Tracks the current Activity and decides, per message, whether the UI must switch or close before
 * UIManager delivers it. initMessageUIRelation reads @UIMsgRelation from a fixed class list into a
 * type-to-Activity map and a set of types that may not start a UI from nothing; navigateIfNeeded
 * finds no target until it has run. Activities register and unregister themselves here.
 * navigateIfNeeded sets the page-change flag, and UIManager sets the page-close flag through
 * setWaitingForPageClose. UIManager holds messages while either flag is set. flushAfterRegister
 * and unRegisterCurrentUI clear the flags and call UIManager.flushMessageQueue to resume delivery.
 */
package com.nd.pad.icr.view.common;

import android.app.Activity;
import android.content.Intent;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.classend.LogOutResponse;
import com.nd.pad.icr.network.adhoc.AdHocManager;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;
import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.icr.view.splash.StartupUI;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UIStateManager {
    /**
     * Intent extra key under which navigateIfNeeded passes the triggering message's properties to
     * the launched Activity.
     */
    public static final String NAVIGATE_DATA = "navigate_data";
    private static LogTag[] TAG_INIT = new LogTag[]{LogTag.USM, LogTag.USM_INIT};
    private static LogTag[] TAG_CURRENT = new LogTag[]{LogTag.USM, LogTag.USM_CUR};
    private static LogTag[] TAG_NAV = new LogTag[]{LogTag.USM, LogTag.USM_NAV};
    private static UIStateManager sInstance = new UIStateManager();
    private UIStateManager() {}
    public static UIStateManager getInstance(){
        return sInstance;
    }

    /* ******************************************************************
     * 此处定义 消息到界面的映射关系
     * 使用UIMsgRelation注解，标注界面类与消息的关系
     * ******************************************************************/

    public void initMessageUIRelation() {

        // The first class to claim a type keeps it; a later claim, including a second call of this
        // method, only logs an error and is skipped.
        Class[] classes = getUIClasses();
        for (Class clazz : classes) {
            // 获取绑定注解
            Annotation annotation = clazz.getAnnotation(UIMsgRelation.class);

            // 是否存在绑定关系, 不存在则直接跳过
            if (annotation == null || annotation.annotationType() != UIMsgRelation.class) {
                LogUtils.e(TAG_INIT, "界面类" + clazz.getName() + "缺失@UIMsgRelation标签, 无法处理。" , null);
                continue;
            }

            // 获取注解内容, 若不存在自动事件直接跳过
            UIMsgRelation classUIMsgRelation = (UIMsgRelation) annotation;
            String[] autoSwitch = classUIMsgRelation.autoSwitch();
            String[] noAutoStart = classUIMsgRelation.noAutoStart();
            LogUtils.d(TAG_INIT, "扫描到界面类 " + clazz.getName() + ", 全自动事件 = " + Arrays.toString(autoSwitch) + ", 半自动事件 = " + Arrays.toString(noAutoStart));
            // Validated before the empty-autoSwitch check; semi-auto types must be a subset of
            // this class's own autoSwitch list.
            HashSet<String> noAutoSet = findValidNoAutoTypes(autoSwitch, noAutoStart);
            if (autoSwitch == null || autoSwitch.length <= 0) {
                continue;
            }

            // 绑定自动事件
            for (String auto : autoSwitch) {
                Class activity = autoSwitchUIMessages.get(auto);
                // 已绑定的绑定事件
                if (activity != null) {
                    LogUtils.e(TAG_INIT, "事件 " + auto + " 已注册给界面 " + activity + ", 不允许在 " + clazz + " 中重复注册" , null);
                    if (noAutoSet != null) {
                        noAutoSet.remove(auto);
                    }
                    continue;
                }
                autoSwitchUIMessages.put(auto, clazz);
                LogUtils.d(TAG_INIT, "绑定全自动事件 " + auto + " 到界面 " + clazz);
            }

            // 注册半自动事件
            if (noAutoSet == null || noAutoSet.isEmpty()) {
                continue;
            }
            // Merged into one global set, so a semi-auto type applies whichever class it maps to.
            noAutoStartMsgType.addAll(noAutoSet);
            LogUtils.d(TAG_INIT, "注册半自动事件集 " + noAutoSet);
        }
    }

    /**
     * 检查自动启动事件和半自动事件
     * 半自动事件不合法时返回null
     * 半自动事件重复时，删除重复元素
     * @param autoSwitch
     * @param noAutoStart
     */
    private HashSet<String> findValidNoAutoTypes(String[] autoSwitch, String[] noAutoStart) {
        // Example: autoSwitch {A, B} with noAutoStart {B, C} yields {B} and logs C as invalid;
        // with no valid entries the result is null.
        if(noAutoStart == null || noAutoStart.length == 0) {
            return null;
        }
        if(autoSwitch == null || autoSwitch.length == 0) {
            LogUtils.e(TAG_INIT, "半自动事件集 " + Arrays.toString(noAutoStart) + " 不是全自动事件集 " + Arrays.toString(autoSwitch) + " 的子集", null);
            return null;
        }

        // Duplicates in autoSwitch are only logged; the set keeps one copy.
        HashSet<String> autoSet = new HashSet<String>();
        for (String auto : autoSwitch) {
            if(!autoSet.contains(auto)) {
                autoSet.add(auto);
            } else {
                LogUtils.e(TAG_INIT, "全自动事件 " + auto + " 在自动事件列表中重复", null);
            }
        }

        HashSet<String> validNoAutoSet = new HashSet<String>();
        for(String noAuto : noAutoStart) {
            if (autoSet.contains(noAuto)) {
                validNoAutoSet.add(noAuto);
            } else {
                LogUtils.e(TAG_INIT, "半自动事件 " + noAuto + " 不存在于全自动事件列表中", null);
            }
        }
        return validNoAutoSet.isEmpty() ? null : validNoAutoSet;
    }

    /**
     * @return 所有的界面类
     */
    private Class[] getUIClasses(){
        // Fixed list; a UI class missing here never has its annotation read.
        Class[] classes = new Class[]{
                StartupUI.class,
                StudentWaitTeacherUI.class,
                StudentLoginUI.class,
                CoursewareDisplayUI.class,
        };
        return classes;
    }

    /**
     * 消息与Activity的映射
     */
    private HashMap<String, Class<? extends Activity>> autoSwitchUIMessages = new HashMap<String, Class<? extends Activity>>();

    /**
     * 不会自动启动界面消息的类型集合
     */
    private HashSet<String> noAutoStartMsgType = new HashSet<String>();

    /**
     * 记录最近跳转到的界面
     */
    private Class<? extends Activity> latestUIClass = null;

    /* ******************************************************************
     * 此处定义 界面实例的管理机制
     * 注册/反注册
     * ******************************************************************/

    // 当前Activity
    private WeakReference<Activity> mActivity;

    // 正在等待关闭的界面
    private Activity mUIWaitingForClose;

    // 是否正在等待新界面启动
    private boolean mWaitingForPageChange;

    // 是否正在等待界面关闭
    private boolean mWaitingForPageClose;

    //是否正在显示StartUp activity
    private boolean isShowingStartUpUI;

    /**
     * 注册当前界面，替换原有界面
     * @param currentActivity
     */
    public synchronized void registerCurrentUI(Activity currentActivity) {

        // 清除原有界面
        if (mActivity != null) {
            // Replaces any previous Activity without checking it; the page-change flag is left for
            // flushAfterRegister to clear.
            LogUtils.d(TAG_CURRENT, "注册到 " + currentActivity + ", 原界面 = " + String.valueOf(mActivity.get()));
            mActivity.clear();
            mActivity = null;
        } else {
            LogUtils.d(TAG_CURRENT, "注册到 " + currentActivity + ", 原界面为空");
        }

        // 设置当前界面
        mActivity = new WeakReference<Activity>(currentActivity);


    }

    /**
     * 处理消息队列
     */
    public synchronized void flushAfterRegister() {
        // Does nothing unless a navigation is pending; the flag is cleared before flushing because
        // the flush may call navigateIfNeeded, which can set it again.
        if (mWaitingForPageChange) {
            mWaitingForPageChange = false;
            LogUtils.d(TAG_NAV, "界面跳转完毕，处理消息队列中的消息");
            UIManager.getInstance().flushMessageQueue();
        }
    }

    /**
     * 反注册顶层界面
     * @param activity 需要反注册的界面
     */
    public synchronized void unRegisterCurrentUI(Activity activity) {

        // 与注册的界面一致，清除原有界面
        if (mActivity != null) {
            Activity oldActivity = mActivity.get();
            // Reference comparison, so a late unregister from an Activity already replaced leaves
            // the newer one registered.
            if (oldActivity == activity) {
                LogUtils.d(TAG_CURRENT, "反注册 " + activity);
                mActivity.clear();
                mActivity = null;
            } else {
                LogUtils.e(TAG_CURRENT, "反注册 " + activity + ", 但是当前界面是 " + String.valueOf(mActivity.get()), null);
            }
        } else {
            LogUtils.e(TAG_CURRENT, "反注册 " + activity + ", 但是当前界面为空", null);
        }

        // The close wait ends even when the unregister did not match the current Activity,
        // provided it is the one being waited on.
        if(mWaitingForPageClose &&
                (mUIWaitingForClose == activity || mUIWaitingForClose == null)) {
            mWaitingForPageClose = false;
            mUIWaitingForClose = null;
            LogUtils.d(TAG_NAV, "界面关闭完毕，处理消息队列中的消息");
            UIManager.getInstance().flushMessageQueue();

            // After the flush, if nothing is pending, no Activity is current and no latest UI is
            // remembered, the ad hoc service is disconnected and the process exits.
            if(!mWaitingForPageClose && !mWaitingForPageChange && getCurrentActivity() == null
                    && latestUIClass == null) {
                AdHocManager.getInstance().disconnectService();
                System.exit(0);
            }
        }
    }

    synchronized Activity getCurrentActivity() {
        // Null both before any registration and after the Activity has been garbage-collected.
        return (mActivity != null) ? mActivity.get() : null;
    }

    /**
     * 接到消息，在发到订阅者前先调用本函数来检测是否需要跳转界面
     * @param message 接到的消息
     * @return 是否需要跳转界面。此时会发起跳转，调用者不需要进行任何操作。
     */
    synchronized boolean navigateIfNeeded(Message message) {

        Activity current = getCurrentActivity();

        // Matched by reference against the shared sentinel; it always sets the login UI as latest,
        // and only when the wait-teacher UI is showing is it retyped and routed through the normal
        // lookup below.
        if(message == resetToLoginMsg) {
            LogUtils.d(TAG_NAV, "重置最新界面为登录界面");
            latestUIClass = StudentLoginUI.class;
            if(current != null && current.getClass() == StudentWaitTeacherUI.class) {
                message.setType("StudentPrepareLoginCallback");
            } else {
                return false;
            }
        }

        boolean willCause = willCauseUINavigate(message);
        if (willCause) { // 消息是否跳转界面
            // 获取跳转目标界面
            Class<? extends Activity> requiredUIClass = autoSwitchUIMessages.get(message.getType());
            if (current != null) { // 当前有界面, 调用startActivity
                // Set before starting the Activity so UIManager holds later messages until the new
                // page calls flushAfterRegister.
                mWaitingForPageChange = true;
                Intent intent =  new Intent(current, requiredUIClass);
                intent.putExtra(NAVIGATE_DATA, message.getProperties());
                current.startActivity(intent);
                current.finish(); // 关闭当前界面
                LogUtils.d(TAG_NAV, "从当前界面 " + current + " 跳转到 " + requiredUIClass);
                latestUIClass = requiredUIClass;
            } else if (!noAutoStartMsgType.contains(message.getType())) { // 无界面, 全自动启动的事件才可以创建界面
                // Only fully automatic types may start a UI from nothing; starting an Activity
                // from the application context requires FLAG_ACTIVITY_NEW_TASK.
                mWaitingForPageChange = true;
                LogUtils.d(TAG_NAV, "当前无界面, 创建新任务, 跳转到 " + requiredUIClass);
                Intent intent = new Intent(AppApplication.getAppContext(), requiredUIClass);
                intent.putExtra(NAVIGATE_DATA, message.getProperties());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.getAppContext().startActivity(intent);
                latestUIClass = requiredUIClass;
            } else {
                LogUtils.d(TAG_NAV, "当前无界面, 且为半自动消息, 不需要跳转到 " + requiredUIClass);
                // Reported as no navigation, so UIManager hands the message to processors instead.
                willCause = false;
            }
        }

        return willCause;
    }

    /**
     * 判断是否引起界面的跳转。
     * @param message 接到的消息。
     * @return true,需要跳转，如果没有注册界面(getCurrentActivity()=null)也认为是需要跳转。
     *   false,不需要跳转
     */
    private synchronized boolean willCauseUINavigate(Message message) {
        boolean needNavigate = false;
        // True when the type is mapped and there is no current Activity or it is of another class;
        // for the same class the message goes to that page's processors.
        Class<? extends Activity> requiredUIClass = autoSwitchUIMessages.get(message.getType());

        if(requiredUIClass == null) {
            // 当前消息未指定界面
            LogUtils.d(TAG_NAV,"消息 " + message + " 未指定界面, 无需跳转");
        } else {
            Activity currentUI = getCurrentActivity();
            if (currentUI == null) {
                // 当前无界面
                LogUtils.d(TAG_NAV, "当前无界面, 直接跳转");
                needNavigate = true;
            }
            else {
                if (!currentUI.getClass().equals(requiredUIClass)) {
                    needNavigate = true;
                }

                if (needNavigate) {
                    LogUtils.d(TAG_NAV, "界面不同, 当前界面是 " + String.valueOf(currentUI.getClass()) + ", 目标界面是 " + requiredUIClass + ", 需要跳转" );
                } else {
                    LogUtils.d(TAG_NAV, "界面相同, 当前界面是 " + String.valueOf(currentUI.getClass()) + ", 目标界面是 " + requiredUIClass + ", 无需跳转" );
                }
            }
        }

        return needNavigate;
    }

    boolean willCauseUIClose(Message message) {
        // Only these two literal types count as closing messages.
        return "ShowEndLesson".equals(message.getType()) || "CloseUI".equals(message.getType());
    }

    /**
     * Unsynchronized accessors for the same flag that isWaitingForPageChange reads under the lock.
     */
    public boolean ismWaitingForPageChange() {
        return mWaitingForPageChange;
    }

    public void setmWaitingForPageChange(boolean mWaitingForPageChange) {
        this.mWaitingForPageChange = mWaitingForPageChange;
    }

    public synchronized boolean isWaitingForPageChange(){
        return mWaitingForPageChange;
    }

    public boolean isShowingStartUpUI() {
        // While true, UIManager keeps every message queued; setting it back to false does not
        // flush by itself.
        return isShowingStartUpUI;
    }

    public void setIsShowingStartUpUI(boolean isShowingStartUpUI) {
        LogUtils.d(TAG_INIT, "setIsShowingStartUpUI ：" + isShowingStartUpUI);
        this.isShowingStartUpUI = isShowingStartUpUI;
    }

    public synchronized boolean isWaitingForPageClose() {
        return mWaitingForPageClose;
    }

    synchronized void setWaitingForPageClose(Message message) {
        // Records whichever Activity is current now as the one whose unregister ends the wait.
        mWaitingForPageClose = true;
        mUIWaitingForClose = getCurrentActivity();
    }

    public synchronized Class<? extends Activity> getLatestUIClass() {
        return latestUIClass;
    }

    synchronized void resetIfNeeded(Message message) {
        // ShowEndLesson always clears the latest UI; CloseUI clears it only when its properties
        // parse into a LogOutResponse asking for a reset.
        if ("ShowEndLesson".equals(message.getType())) {
            latestUIClass = null;
            LogUtils.d(TAG_NAV, "下课，重置最新界面");
        } else if("CloseUI".equals(message.getType())) {
            LogOutResponse lor = MessageFactory.createFromProperties(message, LogOutResponse.class);
            if(lor != null && lor.getNeedToReset()) {
                latestUIClass = null;
                LogUtils.d(TAG_NAV, "主动退出，重置最新界面");
            }
        }
    }

    public synchronized void resetLatestUI() {
        latestUIClass = null;
    }

    /**
     * Single shared instance recognised by reference; the retyping in navigateIfNeeded changes
     * this same object.
     */
    private static final Message resetToLoginMsg = new Message();

    public Message getResetToLoginMsg() {
        return resetToLoginMsg;
    }
}
