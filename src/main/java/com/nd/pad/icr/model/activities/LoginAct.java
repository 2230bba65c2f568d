/*
 * Drives a student's sign-in to the classroom session: it gathers credentials from the UI, from
 * persisted login data or from the in-memory session, sends one login command over the network
 * bridge, and turns the reply into UI messages and class-state changes. Every attempt goes through
 * login(), which tags the request with a fresh UUID held by the LoginState, arms a repeating
 * timeout on the async handler and installs a LoginSendCallback for the send result. Replies reach
 * LoginCallbackListener and are acted on only while the activity state is LOG_IN_ING and the UUID
 * matches. Disconnects, timeouts and finish() all stop the timer through cancelTimeoutProcessor
 * and, where needed, invalidate the send callback. Nothing proceeds unless the class state is
 * SIGN_OFF or HANDLE.
 */
package com.nd.pad.icr.model.activities;

import android.content.Context;
import android.os.Handler;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.ability.persistence.LoginHisPersistenceService;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.InfoKey;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.Reason;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.login.LoginInfoRequest;
import com.nd.pad.icr.model.login.LoginInfoResponse;
import com.nd.pad.icr.model.login.LoginInitData;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.model.login.LoginResponse;
import com.nd.pad.icr.model.login.LoginState;
import com.nd.pad.icr.model.login.StudentLoginResult;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.LoginDataPersister;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.smartclass.R;

import java.util.Map;
import java.util.UUID;

/**
 * Registered as the single STUDENT_LOGIN activity. The inherited state field is compared by
 * identity with LoginState constants and is cast to LoginState before any of its transitions are
 * called.
 */
@ClassAct(actType = ActType.STUDENT_LOGIN, isSingleton = true)
public class LoginAct extends BaseClassAct
{

    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.LOGIN }; //登录日志标签

    /**
     * Created once in onInit and returned for every session id, so every reply to this activity
     * goes through the same LoginCallbackListener.
     */
    private ICommandReceivedListener listener;

    /**
     * Sent as forceLogin in the request. It is set only from a UI LoginRequest and reset to false
     * on a rule-flow start; onLoginConfirmFromUI sets it to true after the server reports that the
     * account is already logged in.
     */
    private boolean isForceLogin = false; //是否强制登录

    /**
     * Static, so it is shared by all instances: restoreLocalState runs after the first successful
     * login only, and later logins skip it.
     */
    private static boolean isLocalStateRestoreFinished = false; //是否已执行过本地状态恢复

    /**
     * Decides whether the password is persisted and whether it is written into the login history;
     * when false, persistLoginData stores null in place of the password.
     */
    private boolean isSaveLoginInfo; //是否记住密码

    private boolean isAutoLogin; //是否自动登录

    private String mUserName; //用户名

    /**
     * May come from the UI, from persisted data, or from the in-memory session password that
     * saveUserInfoSession stored after an earlier success.
     */
    private String mPassword; //密码

    /**
     * Tick count shown to the UI as progress. login() sets it to 1, each timeout tick raises it up
     * to 3, and cancelTimeoutProcessor(true) resets it to 0. It is volatile because the timeout
     * runnable writes it and the UI message builders read it.
     */
    private volatile int loginCount = 0; //UI模拟登录次数

    /**
     * The same instance is posted by startLoginTimeOutHandler and removed by
     * cancelTimeoutProcessor; removeCallbacks matches by instance, so a new Runnable would never
     * be removed.
     */
    private Runnable loginTimeOut = new Runnable() {
        @Override
        public void run() {
            loginTimeOutProcess();
        }
    };

    /**
     * Passed to postDelayed as milliseconds, so 60 * 100 = 6000 ms per tick. With three ticks
     * before failure, a login that gets no reply fails about 18000 ms after it was sent.
     */
    private static final int MAX_LOGIN_OUT_TIME = 60 * 100; //最大超时时间

    /**
     * Taken once when the object is built; every timeout runnable runs on this handler's looper.
     */
    private Handler mHandler = AsyncProcessor.getInstance().getHandler(); //线程handler

    /**
     * Replaced on each login(). It is set invalid and cleared on finish or on the final timeout,
     * so a send result that arrives later is only reported and not acted on.
     */
    private LoginSendCallback sendCallback; //登录请求发送回调

    @Override
    public void onInit()
    {
        // Built once here, not per message, so getCommandReceivedListener hands out the same
        // listener for every session.
        listener = new LoginCallbackListener();
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams)
    {
        // Clears any exit code left from an earlier run; onLoginSuccess sets 1 when it leaves
        // SIGN_OFF.
        this.setExitCode(0);
        LogUtils.d(TAG, "onBeforeStart");

        ClassState classState = activityManager.getCurrentState();
        // Login may start only while the class is signed off or suspended (HANDLE). Any other
        // class state is reported as LOGIN_INVALID_CLASS_STATE, and the start is refused by
        // returning false.
        if (classState != ClassState.SIGN_OFF && classState != ClassState.HANDLE) {
            LogUtils.w(TAG, "当前课堂状态为" + classState + "，不允许启动登录活动");
            Map<String, String> info = ExceptionSubmitter.buildInfo(null, InfoKey.CLASS_STATE.name(),
                    classState.getStateName());
            ExceptionSubmitter.buildInfo(info, InfoKey.EXCEPTION_METHOD.name(), "onBeforeStart");
            ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_INVALID_CLASS_STATE, info);
            return false;
        }

        // Every start begins from SIGN_OFF, so login() does not see a stale LOG_IN_ING from an
        // earlier run and refuse.
        state = LoginState.SIGN_OFF;

        boolean result = true;
        // Only a rule-flow start loads credentials and may log in. Any other trigger sends no UI
        // message and returns true.
        if (TriggerType.RULE_FLOW_CREATE == triggerParams.getType()) {
            mUserName = LoginDataPersister.getUserName();
            mPassword = LoginDataPersister.getPassword();
            // The password kept in memory by saveUserInfoSession after a previous success. It is
            // used only when the persisted password is blank, for example when remember-password
            // was off.
            String lastPassword = ClassroomManager.getInstance().getSessionContext().getPassword();
            LogUtils.d(TAG, "当前用户名：" + mUserName + "，当前密码为空：" + StringUtils.isBlank(mPassword)
                    + ",内存缓存密码为空:" + StringUtils.isBlank(lastPassword));
            isSaveLoginInfo = LoginDataPersister.getRememberLoginData();
            // Automatic attempts never force the login; force is set only through the UI confirm
            // path.
            isForceLogin = false;

            ClassroomManager classroomManager = ClassroomManager.getInstance();
            LessonInfo lessonInfo = classroomManager.getSessionContext().getLessonInfo();
            String classSessionId = lessonInfo == null ? null : lessonInfo.getClassSessionId();
            // When the session id is marked as no-auto-login, the UI is told to reset to its login
            // screen and no attempt is made; result stays true.
            if (classroomManager.isNoneAutoLoginClassSessionId(classSessionId)) {
                LogUtils.d(TAG, "无需自动登录");
                Message responseMsg = UIStateManager.getInstance().getResetToLoginMsg();
                activityManager.sendMessageToUI(responseMsg);
            } else {
                if (StringUtils.isBlank(mPassword)) {
                    mPassword = lastPassword;
                    LogUtils.d(TAG, "密码来自内存");
                }

                isAutoLogin = LoginDataPersister.getAutoLoginData();
                boolean autoLogin = isAutoLogin;
                boolean directLogin = false;
                // Example: if the trigger activity ended with exit code 5, directLogin becomes
                // true, so a stored user name and password log in even when the auto-login setting
                // is off.
                if (triggerParams.getTriggerActivity().getExitCode() == 5) { //触发活动以退出码5结束时直接登录
                    directLogin = true;
                }

                // Signed off: an attempt is made only with both credentials and at least one of
                // the two flags; otherwise the form is shown. showLoginUI is sent before login(),
                // so the form opens already in the logging-in state.
                if (ClassState.HANDLE != activityManager.getCurrentState()) {//非挂起状态
                    LogUtils.d(TAG, "autoLogin：" + autoLogin + ";directLogin" + directLogin);
                    if (StringUtils.isNotBlank(mPassword) && StringUtils.isNotBlank(mUserName)
                            && (autoLogin || directLogin)) {
                        showLoginUI(getLoginInitData(true));
                        result = login();
                    } else {
                        showLoginUI(getLoginInitData(false));
                    }
                } else if (ClassState.HANDLE == activityManager.getCurrentState()) {
                    // Suspended: the flags are ignored and stored credentials are used at once.
                    // Without credentials, the activity is cleared, the class is signed off and
                    // the empty form is shown.
                    if (StringUtils.isNotBlank(mPassword) && StringUtils.isNotBlank(mUserName)) {
                        result = login();
                    } else {
                        activityManager.clear(this);
                        activityManager.getCurrentState().signOff();
                        showLoginUI(getLoginInitData(false));
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "非RULE_FLOW_CREATE创建");
        }
        // False only when login() declined to send a request; showing the form or the
        // no-auto-login reset still returns true.
        return result;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId)
    {
        return listener;
    }

    @Override
    public void informState()
    {
        // Rebuilds the login form from the current fields. This is skipped while suspended or
        // before any user name is known.
        if (activityManager.getCurrentState() != ClassState.HANDLE&&StringUtils.isNotBlank(mUserName)) {
            LoginInitData initData = new LoginInitData();
            initData.setName(mUserName);
            initData.setPassword(mPassword);
            initData.setSaveLoginInfo(isSaveLoginInfo);
            // Re-read from persisted storage here rather than taken from the field.
            isAutoLogin = LoginDataPersister.getAutoLoginData();
            initData.setAutoLogin(isAutoLogin);
            // While logging in, the UI gets the current tick count so its progress matches. After
            // a failure, it gets the reason stored in the LoginState.
            if (state == LoginState.LOG_IN_ING) {
                initData.setIsLogining(true);
                initData.setLoginCount(loginCount);
            }
            if (state == LoginState.LOG_IN_FAILED) {
                initData.setTipMessage(((LoginState) state).getFailReason());
            }
            
            boolean isNetConnected = ClassroomManager.getInstance().getSessionContext().isNetConnected();
            initData.setIsNetConnected(isNetConnected);
            
            Message responseMsg = MessageFactory.createMessage("StudentLoginRestore", initData);
            activityManager.sendMessageToUI(responseMsg);
        }
    }

    /**
     * Handles the UI's Login message. Returns true only when login() sent a request.
     */
    @MsgHandler(msgType = "Login")
    public boolean onLoginInput(Message message)
    {
        boolean result = false;
        Context context = AppApplication.getAppContext();
        LoginRequest loginRequest = MessageFactory.createFromProperties(message, LoginRequest.class);
        // Each rejected input marks the state failed and pushes a not-logging-in callback with its
        // own message; the stored credential fields are left unchanged.
        if (null == loginRequest) {
            LogUtils.e(TAG, "获取登录信息异常，登录请求 = " + message);
            String errorMessage = context.getString(R.string.user_login_fail);
            ((LoginState) state).loginFailed(this, errorMessage);
            pushLoginCallbackToUI(errorMessage, false);
        } else if (StringUtils.isBlank(loginRequest.getName())) {
            LogUtils.e(TAG, "用户名为空，登录请求 = " + message);
            String errorMessage = context.getString(R.string.user_name_error_hint);
            ((LoginState) state).loginFailed(this, errorMessage);
            pushLoginCallbackToUI(errorMessage, false);
        } else if (StringUtils.isBlank(loginRequest.getPassword())) {
            LogUtils.e(TAG, "密码为空，登录请求 = " + message);
            String errorMessage = context.getString(R.string.pwd_error_hint);
            ((LoginState) state).loginFailed(this, errorMessage);
            pushLoginCallbackToUI(errorMessage, false);
        } else {
            // Fields are overwritten only for a complete request, so persistLoginData later saves
            // exactly what this attempt used.
            mUserName = loginRequest.getName();
            mPassword = loginRequest.getPassword();
            isSaveLoginInfo = loginRequest.isSaveLoginInfo();
            isForceLogin = loginRequest.getIsForceLogin();
            isAutoLogin = loginRequest.isAutoLogin();
            result = login();
        }
        return result;
    }

    /**
     * Starts one network login attempt. Returns true once the command is handed to the network
     * bridge, and false for an invalid class state, an attempt already running, or no class
     * session id.
     */
    private boolean login()
    {
        boolean result = false;
        ClassState currentState = activityManager.getCurrentState();
        if (ClassState.SIGN_OFF != currentState && ClassState.HANDLE != currentState) {
            LogUtils.e(TAG, "状态无效，当前课堂状态是" + currentState + "模拟用户主动触发的下课");
            Map<String, String> info = ExceptionSubmitter.buildInfo(null, InfoKey.CLASS_STATE.name(),
                    currentState.getStateName());
            ExceptionSubmitter.buildInfo(info, InfoKey.EXCEPTION_METHOD.name(), "login");
            ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_INVALID_CLASS_STATE, info);
            result = false;
        } else if (state == LoginState.LOG_IN_ING) {
            LogUtils.e(TAG, "状态无效，当前登录活动状态是登录中");
        } else {
            LessonInfo lessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
            // Without a class session id the attempt fails locally. The UI gets
            // login_error_for_lesson_session_error, and LOGIN_INVALID_CLASS_SESSION_ID is
            // reported.
            if (lessonInfo == null || StringUtils.isBlank(lessonInfo.getClassSessionId())) {
                LogUtils.e(TAG, "不存在有效课堂会话,向UI返回登录失败");
                String errorMessage = AppApplication.getAppContext().getString(
                        R.string.login_error_for_lesson_session_error);
                ((LoginState) state).loginFailed(this, errorMessage);
                pushLoginCallbackToUI(errorMessage, false);

                ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_INVALID_CLASS_SESSION_ID, null, null);
            } else {
                // 模拟登陆状态
                loginCount = 1;

                // A fresh UUID for each attempt. loginStart stores it in the LoginState, and the
                // listener compares it with the reply's uuid to drop answers to any other attempt.
                String requestId = UUID.randomUUID().toString();
                LogUtils.d(TAG, "登录请求requestId：" + requestId);

                ((LoginState) state).loginStart(this, requestId);
                // The request body is the JSON of LoginInfoRequest, stored in the message
                // properties together with this activity's type code.
                NetworkMessage loginRequest = new NetworkMessage();
                loginRequest.setActivityType(getActivityType().getCode());
                LoginInfoRequest loginInfoRequest = new LoginInfoRequest();
                loginInfoRequest.setUuid(requestId);
                loginInfoRequest.setClassSessionId(lessonInfo.getClassSessionId());
                loginInfoRequest.setUserName(mUserName);
                loginInfoRequest.setUserPwd(mPassword);
                loginInfoRequest.setForceLogin(isForceLogin);
                loginInfoRequest.setDeviceType("pad");
                loginRequest.setProperties(IcrJsonUtils.toJson(loginInfoRequest));
                // 添加超时计时器
                startLoginTimeOutHandler();
                // Each attempt gets a new callback marked valid; the previous callback is not
                // reused.
                sendCallback = new LoginSendCallback();
                sendCallback.setValid(true, "");
                // When suspended, the UI gets the login_class_ing notice through the confirm
                // channel instead of the normal login callback.
                if (activityManager.getCurrentState() == ClassState.HANDLE) {
                    String message = AppApplication.getAppContext().getString(R.string.login_class_ing);
                    pushLoginCallbackToUIConfirm(message);
                }
                // Starts the "login" timer; onLoginSuccess logs its elapsed time.
                TimekeeperUntils.begin("login");
                // The timeout is already armed at this point, so a send that never completes still
                // ends the attempt.
                activityManager.getNetworkBridge().sendCommand(loginRequest, sendCallback);
                result = true;
            }
        }

        return result;
    }

    @MsgHandler(autoCreateActivity = false, msgType = "NetworkDisconnected")
    public void onNetworkDisconnect(Message message)
    {
        // 登录中发生网络断开,登录失败
        String failMessage = null;
        // A running attempt fails with the send-fail text and its timer stops, which also resets
        // loginCount to 0.
        if (state == LoginState.LOG_IN_ING) {
            failMessage = AppApplication.getAppContext().getString(R.string.login_error_for_send_fail);
            ((LoginState) state).loginFailed(this, failMessage);
            cancelTimeoutProcessor(true);
        }
        // Always sent, so the UI sees the new network flag even when no attempt was running; the
        // message is null in that case.
        pushLoginCallbackToUI(failMessage, false);
    }

    @MsgHandler(autoCreateActivity = false, msgType = "NetworkConnected")
    public void onNetworkConnected(Message message)
    {
        // Tells the UI whether an attempt is still running so it can keep its progress display;
        // loginCount is carried along.
        boolean isLogining = false;
        if (state == LoginState.LOG_IN_ING) {
            isLogining = true;
        }
        pushLoginCallbackToUI(null, isLogining);
    }

    private void showLoginUI(LoginInitData initData)
    {
        // Sent as StudentPrepareLoginCallback, the message used to open or reset the login form
        // with the given data.
        Message responseMsg = MessageFactory.createMessage("StudentPrepareLoginCallback", initData);
        activityManager.sendMessageToUI(responseMsg);
    }

    private void pushLoginCallbackToUI(String message, boolean isLogining)
    {
        // Normal result channel, StudentLoginCallback. It carries the message (which may be null),
        // whether an attempt is running, the tick count and the current network flag.
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setMessage(message);
        loginResponse.setIsLogining(isLogining);
        loginResponse.setLoginCount(loginCount);
        
        boolean isNetConnected = ClassroomManager.getInstance().getSessionContext().isNetConnected();
        loginResponse.setIsNetConnected(isNetConnected);

        Message responseMsg = MessageFactory.createMessage("StudentLoginCallback", loginResponse);

        activityManager.sendMessageToUI(responseMsg);
    }

    /**
     * 登录成功保存登录数据到更新到SessionContext对象
     * 
     * @param userInfo 用户信息
     */
    private void saveUserInfoSession(UserInfo userInfo)
    {
        // onBeforeStart falls back to the password stored here when the persisted password is
        // blank.
        ClassroomManager.getInstance().getSessionContext().setUserInfo(userInfo);
        ClassroomManager.getInstance().getSessionContext().setPassword(mPassword);
    }

    /**
     * Writes the remember and auto-login flags and the user name. The password is stored only when
     * remember is on; otherwise any stored password is overwritten with null.
     */
    private void persistLoginData()
    {
        //保存业务数据
        LoginDataPersister.saveRememberLoginData(isSaveLoginInfo);
        LoginDataPersister.saveAutoLoginData(isAutoLogin);
        // A blank name is skipped, so a previously stored name is kept.
        if (StringUtils.isNotBlank(mUserName)) {
            LoginDataPersister.savaUserName(mUserName);
        }
        if (isSaveLoginInfo) {
            LoginDataPersister.savaPassword(mPassword);
        } else {
            LoginDataPersister.savaPassword(null);
        }
    }

    /**
     * Receives the outcome of sending the login command. valid is changed through a synchronized
     * setter, and reason records why the callback was invalidated, for the exception report.
     */
    private class LoginSendCallback implements IMessageSendCallback
    {

        private String reason;

        private boolean valid = true;

        public synchronized void setValid(boolean valid, String reason)
        {
            this.valid = valid;
            this.reason = reason;
        }

        @Override
        public void onSendComplete(boolean isSuccess, int errorCode)
        {
            // An invalidated callback (activity finished or attempt timed out) only reports
            // INVALID_LOGIN_CALLBACK with its reason.
            if (!valid) {
                LogUtils.w(TAG, "接收到无效登录发送回调，抛弃");
                Map<String, String> info = ExceptionSubmitter.buildInfo(null, InfoKey.EXCEPTION_SOURCE.name(), reason);
                ExceptionSubmitter.getInstance().submitException(Reason.INVALID_LOGIN_CALLBACK, info);
            } else {
                LogUtils.d(TAG, "登录请求发送结果 " + isSuccess);

                // A failed send stops the timer first. The attempt is then failed only if still
                // LOG_IN_ING, through the confirm channel while suspended and the normal channel
                // otherwise.
                if (!isSuccess) {
                    // 发送失败，登录失败
                    cancelTimeoutProcessor(true);
                    if (state != LoginState.LOG_IN_ING) {
                        LogUtils.e(TAG, "当前登录活动状态不是登录中，不处理");
                    } else {
                        if (activityManager.getCurrentState() == ClassState.HANDLE) {
                            String message = AppApplication.getAppContext().getString(R.string.login_class_fail);
                            ((LoginState) state).loginFailed(LoginAct.this, message);
                            pushLoginCallbackToUIConfirm(message);
                        } else {
                            String message = AppApplication.getAppContext().getString(
                                    R.string.login_error_for_send_fail);
                            ((LoginState) state).loginFailed(LoginAct.this, message);
                            pushLoginCallbackToUI(message, false);
                        }
                    }
                } else {
                    // A successful send changes nothing; the outcome comes from the reply listener
                    // or from the timeout.
                    LogUtils.d(TAG, "登录请求发送成功");
                }
            }
        }

        /**
         * Only logs; waiting too long is handled by the activity's own timer.
         */
        @Override
        public void onTimeOut()
        {
            LogUtils.d(TAG, "超时无穷大 异常回调超时");
        }

    }

    /**
     * Checks run in this order: class state, activity state, message presence, parse result, then
     * UUID match. A reply is acted on only for the attempt currently running.
     */
    private class LoginCallbackListener implements ICommandReceivedListener
    {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message)
        {
            ClassState classState = activityManager.getCurrentState();
            if (classState != ClassState.SIGN_OFF && classState != ClassState.HANDLE) {
                LogUtils.w(TAG, "当前课堂状态为" + classState + "，抛弃登录消息。");
            } else if (state != LoginState.LOG_IN_ING) {
                LogUtils.w(TAG, "当前登录活动状态为" + state + "，抛弃登录消息。");
            } else if (message == null) {
                LogUtils.e(TAG, "登录回调消息为空，无法处理");
            } else {
                LoginInfoResponse response = message.getPropertiesObject(LoginInfoResponse.class);
                if (response == null) {
                    LogUtils.e(TAG, "登录回调消息格式有误，无法处理。消息内容为：" + message.getProperties());
                    ExceptionSubmitter.getInstance().submitException(
                                    ExceptionSubmitConstant.Reason.LOGIN_RESULT_PARSE_EXCEPTION, null, null);
                } else {
                    // 请求和结果的唯一标识
                    String requestId = ((LoginState) state).getUuid();
                    String responseId = response.getUuid();
                    
                    // The LoginState no longer holds a request id, so the reply is dropped.
                    if(requestId == null){
                        LogUtils.d(TAG, "收到登录结果时唯一标识已为空，应该是超时或断线等原因触发了登录失败，抛弃该结果");
                    }else if (!requestId.equals(responseId)) {
                        LogUtils.w(TAG, "登录结果的uuid与请求的不一致，收到的为：" + responseId + ", 当前等待的为：" + requestId);
                    } else if (response.getResultCode() == StudentLoginResult.SUCCESS.getCode()) {
                        onLoginSuccess(response);
                    } else {
                        onLoginFailed(response);
                    }
                }
            }

        }

        private void onLoginSuccess(LoginInfoResponse response)
        {
            LogUtils.d(TAG, "登录成功");
            Context context = AppApplication.getAppContext();
            // The timer stops first, so no tick can fail the attempt while the success path runs.
            cancelTimeoutProcessor(true);
            
            // A success reply without user info is treated as a failure and reported as
            // EMPTY_USER_INFO.
            if (response.getUserInfo() == null) {
                LogUtils.e(TAG, "获取的用户信息为空");
                String errorMessage = AppApplication.getAppContext().getString(
                        R.string.login_error_for_unknown_error, "用户信息为空");
                ((LoginState) state).loginFailed(LoginAct.this, errorMessage);
                pushLoginCallbackToUI(errorMessage, false);

                ExceptionSubmitter.getInstance().submitException(Reason.EMPTY_USER_INFO, null, null);
            } else {
                ((LoginState) state).loginSuccess(LoginAct.this);
                // Credentials and flags are persisted, the Wi-Fi lock is bound to the current
                // network, and the user info goes into the session before the class state moves
                // on.
                persistLoginData();
                //登录成功，Wifi锁绑定
                IcrWifiLockHelper.saveCurrentWifiId(context);
                IcrWifiLockHelper.setInClass(true);//更改是否处于上课状态
                IcrWifiLockHelper.checkAndProcess(context);
                saveUserInfoSession(response.getUserInfo());
                boolean needRestore = false;
                ClassState currentState = activityManager.getCurrentState();
                // From SIGN_OFF: exit code 1, the class state goes through finishLogin then
                // restoring, and the UI gets the success text. From HANDLE: the UI gets an empty
                // confirm callback, and a version check is queued further down.
                if (currentState == ClassState.SIGN_OFF) {
                    setExitCode(1);
                    activityManager.getCurrentState().finishLogin();
                    activityManager.getCurrentState().restoring();
                    String message = AppApplication.getAppContext().getString(R.string.user_login_success);
                    pushLoginCallbackToUI(message, false);
                } else if (currentState == ClassState.HANDLE) {
                    LogUtils.d(TAG, "从挂起状态变化");
                    pushLoginCallbackToUIConfirm("");
                    needRestore = true;
                }

                // restoreLocalState runs only once, guarded by the static flag shared by all
                // instances.
                if (!isLocalStateRestoreFinished) {
                    isLocalStateRestoreFinished = true;
                    activityManager.restoreLocalState();
                } else {
                    LogUtils.d(TAG, "已执行过本地状态恢复，不再重复执行");
                }

                if (null != response.getUserInfo()) {
                    //持久化当前用户ID并记录登录历史
                    DataPersistService persistenceService = activityManager.getPersistenceService();
                    // Without a persistence service, neither the current user id nor the login
                    // history is written; the rest of the success path still runs.
                    if (persistenceService != null) {
                        LogUtils.d(TAG, "持久化当前用户ID");
                        persistenceService.save("CurrentUserId",
                                response.getUserInfo().getUserId());

                        LogUtils.d(TAG, "记录登录历史");
                        LoginHis loginHis = new LoginHis();
                        loginHis.setUserId(mUserName);
                        // The history keeps the password only when remember is on. The display
                        // name prefers the real name and falls back to the nick name when it is
                        // blank.
                        loginHis.setPwd(isSaveLoginInfo ? mPassword : null);
                        if (StringUtils.isNotBlank(response.getUserInfo().getRealName())) {
                            loginHis.setName(response.getUserInfo().getRealName());
                        } else {
                            loginHis.setName(response.getUserInfo().getNickName());
                        }
                        loginHis.setGradeName(response.getUserInfo().getGradeName());
                        loginHis.setClassName(response.getUserInfo().getClassName());
                        loginHis.setNumber(response.getUserInfo().getOrgUserCode());
                        loginHis.setSex(response.getUserInfo().getOrgSex());
                        LoginHisPersistenceService.getInstance().saveOrUpdate(loginHis);
                    } else {
                        LogUtils.e(TAG, "无法获取持久化能力");
                    }

                }
                
                //同步设备状态
                Message deviceStatusSyncMsg = MessageFactory.createMessage("DeviceStatusSync");
                // DeviceStatusSync is always sent to activities after success; CheckVersionStart
                // is sent only when coming back from HANDLE.
                activityManager.sendMessageToActivity(deviceStatusSyncMsg);
                if(needRestore){
                    //从挂起状态还原后开始版本检测
                    LogUtils.d(TAG, "从挂起状态还原");
                    Message checkVersionStartMsg = MessageFactory.createMessage("CheckVersionStart");
                    activityManager.sendMessageToActivity(checkVersionStartMsg);
                }
                
                // Time elapsed since TimekeeperUntils.begin("login") was called in login().
                long startDuration = TimekeeperUntils.spendTime("login");
                LogUtils.dTest(LogTag.LOGIN.getTag(), "【登录】耗时：" + startDuration + "ms");
                
                // 登陆成功，销毁自己
                finish();

                //登录成功，清除过期及无需自动登录的课堂会话ID记录
                ClassroomManager classroomManager = ClassroomManager.getInstance();
                // After finish(), the expired and no-auto-login session id lists are emptied both
                // in memory and in persistence, under their two keys.
                classroomManager.resetExpiredClassSessionIds();
                classroomManager.resetNoneAutoLoginClassSessionIds();
                
                classroomManager.deleteClassSessionIdsFromPersistence("ExpiredClassSessionId");
                classroomManager.deleteClassSessionIdsFromPersistence("noAutoLoginSessionId");
            }
        }

        /**
         * Maps the result code to a user message. FAIL_ALREADY_LOGIN switches to confirmation
         * instead and returns before the shared failure handling.
         */
        private void onLoginFailed(LoginInfoResponse response)
        {
            Context context = AppApplication.getAppContext();
            int resultCode = response.getResultCode();
            StudentLoginResult result = StudentLoginResult.getResultByCode(resultCode);
            String message = null;
            // Unknown code: the code itself is formatted into login_error_for_unknown_result_code,
            // so code 99 shows 99 in the text, and LOGIN_FAILED is reported.
            if (result == null) {
                LogUtils.e(TAG, "登录失败，未知的错误代码：" + resultCode);
                message = context.getString(R.string.login_error_for_unknown_result_code, resultCode);
                Map<String, String> info = ExceptionSubmitter.buildInfo(null, message, String.valueOf(resultCode));
                ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_FAILED, info);
            } else {
                switch (result) {
                    case FAIL_USERNAME:
                        LogUtils.d(TAG, "登录失败，用户名不存在。");
                        message = context.getString(R.string.login_error_for_user_nonentity);
                        break;
                    case FAIL_PASSWORD:
                        LogUtils.d(TAG, "登录失败，密码错误。");
                        message = context.getString(R.string.login_error_for_pwd_error);
                        break;
                    case FAIL_INVALID_SESSION_ID:
                        LogUtils.d(TAG, "登录失败，课堂会话ID无效");
                        message = context.getString(R.string.login_error_for_lesson_session_error);

                        // Reported with the current session id, or with the text "session is null"
                        // when none is set.
                        LessonInfo lessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
                        String sessionId = "session is null";
                        if (lessonInfo != null && !StringUtils.isBlank(lessonInfo.getClassSessionId())) {
                            sessionId = lessonInfo.getClassSessionId();
                        }
                        Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                                InfoKey.INVALID_SESSION_ID.name(), sessionId);
                        ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_FAILED, info);
                        break;
                    case FAIL_ALREADY_LOGIN:
                        LogUtils.d(TAG, "登录失败，该账号已经登录，进行登录确认");
                        // Returns early, so the state is not marked failed; onLoginConfirm stops
                        // the timer and moves the state to confirm.
                        onLoginConfirm();
                        return;
                    default://其他错误码，统一处理
                        LogUtils.e(TAG, "登录失败，未知的错误代码：" + resultCode);
                        message = context.getString(R.string.login_error_for_unknown_result_code, resultCode);
                        info = ExceptionSubmitter.buildInfo(null, InfoKey.ERROR_CODE.name(),
                                String.valueOf(resultCode));
                        ExceptionSubmitter.getInstance().submitException(Reason.LOGIN_FAILED, info);
                        break;
                }
            }
            ((LoginState) state).loginFailed(LoginAct.this, message);
            cancelTimeoutProcessor(true);
            // While suspended, a failure drops back to signed off and reopens the empty form;
            // otherwise the message goes through the normal callback.
            if (activityManager.getCurrentState() == ClassState.HANDLE) {
                activityManager.clear(LoginAct.this);
                activityManager.getCurrentState().signOff();
                showLoginUI(getLoginInitData(false));
                LogUtils.e(TAG, "挂起状态下登录失败，理论上这里只会因为教师端重新上课导致课堂会话id不一致");
            } else {
                pushLoginCallbackToUI(message, false);
            }
        }
        
             
    }

    /**
     * Invalidates the pending send callback and stops the timer, so nothing from a running attempt
     * acts after finish. Always returns true.
     */
    @Override
    protected boolean onFinish(TriggerParams triggerParams)
    {
        if (sendCallback != null) {
            sendCallback.setValid(false, "activity finish");
            sendCallback = null;
        }
        cancelTimeoutProcessor(true);

        return true;
    }

    /**
     * Used when the server says the account is already logged in. The timer stops, the state moves
     * to confirm, and the UI gets the already-logged-in notice.
     */
    private void onLoginConfirm()
    {
        cancelTimeoutProcessor(true);
        String message = AppApplication.getAppContext().getString(R.string.login_error_for_already_login);
        ((LoginState) state).loginConfirm(this);
        pushLoginCallbackToUIConfirm(message);
    }

    /**
     * Confirm channel, StudentLoginConfirmCallback. It carries the LoginState object itself in
     * place of a tick count.
     */
    private void pushLoginCallbackToUIConfirm(String message)
    {
        LogUtils.d(TAG, message);
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setMessage(message);
        loginResponse.setLoginState((LoginState) state);
        
        boolean isNetConnected = ClassroomManager.getInstance().getSessionContext().isNetConnected();
        loginResponse.setIsNetConnected(isNetConnected);
        
        Message responseMsg = MessageFactory.createMessage("StudentLoginConfirmCallback", loginResponse);
        activityManager.sendMessageToUI(responseMsg);

    }

    /**
     * Synchronized on this together with cancelTimeoutProcessor and loginTimeOutProcess, so
     * posting and removing the runnable do not interleave.
     */
    synchronized private void startLoginTimeOutHandler()
    {
        mHandler.postDelayed(loginTimeOut, MAX_LOGIN_OUT_TIME);
        LogUtils.d(TAG, "开启学生端登录超时处理");
    }

    synchronized private void cancelTimeoutProcessor(boolean needClearCount)
    {
        // false is used when re-arming during a tick, so the count keeps rising; true ends the
        // attempt's progress count at 0.
        if(needClearCount){
            loginCount = 0;
        }
        if (null != loginTimeOut) {
            LogUtils.d(TAG, "取消学生登录超时");
            mHandler.removeCallbacks(loginTimeOut);
        }
    }

    /**
     * Runs on each tick and acts only while LOG_IN_ING. Trace: login() sets 1; the tick at 6000 ms
     * makes it 2 and the tick at 12000 ms makes it 3, each re-arming and pushing a logging-in
     * callback with an empty message; the tick at 18000 ms finds 3 > 2 and fails the attempt.
     */
    synchronized private void loginTimeOutProcess()
    {
        if (state == LoginState.LOG_IN_ING) {
            if (loginCount <= 2) {
                loginCount++;
                LogUtils.d(TAG, "学生模拟登录次数：" + loginCount);
                //重新计时
                cancelTimeoutProcessor(false);
                startLoginTimeOutHandler();
                String message = "";
                pushLoginCallbackToUI(message, true);
            } else {
                LogUtils.d(TAG, "学生登录超时");
                Context context = AppApplication.getAppContext();
                //需要清空发送回调，防止后续发送回调超时还要处理
                cancelTimeoutProcessor(true);
                // The send callback is invalidated so a send result arriving after the timeout
                // does not fail the attempt a second time.
                if(sendCallback != null){
                    sendCallback.setValid(false, "time out");
                    sendCallback = null;
                }
                // A suspended failure uses the confirm channel with login_class_fail; otherwise
                // the time-out text goes through the normal channel.
                if (activityManager.getCurrentState() == ClassState.HANDLE) {
                    String message = context.getString(R.string.login_class_fail);
                    ((LoginState) state).loginFailed(this, message);
                    pushLoginCallbackToUIConfirm(message);
                } else {
                    String message = context.getString(R.string.login_error_for_time_out);
                    ((LoginState) state).loginFailed(this, message);
                    pushLoginCallbackToUI(message, false);
                }
            }
        }
    }

    /**
     * Answer from the confirm prompt. No request body means cancel; any body means retry with
     * forceLogin set.
     */
    @MsgHandler(autoCreateActivity = false, msgType = "LoginConfirm")
    public void onLoginConfirmFromUI(Message message)
    {
        LoginRequest loginRequest = MessageFactory.createFromProperties(message, LoginRequest.class);
        // Cancel clears the activity, signs off both the login state and the class state, and
        // shows the empty form.
        if (null == loginRequest) {
            //取消确认，回到登录界面
            activityManager.clear(this);
            ((LoginState) state).signOff(this);
            showLoginUI(getLoginInitData(false));
            activityManager.getCurrentState().signOff();
            activityManager.clear(this);
        } else {
            loginRequest.setIsForceLogin(true);
            // Request code 1 uses the form's request as sent; any other code takes the name,
            // password and flags from persisted login data. The request is serialized back into
            // the message because onLoginInput parses it from there.
            if (loginRequest.getRequestCode() == 1) {//登录页面上的确认
                message.setProperties(IcrJsonUtils.toJson(loginRequest));
                LogUtils.d(TAG, "[Login operation] msgType:LoginConfirm;LoginRequest.FROM_LOGIN user:"
                        + loginRequest.getName());
                onLoginInput(message);
            } else {
                String userName = LoginDataPersister.getUserName();
                String password = LoginDataPersister.getPassword();
                boolean isSaveLoginInfo = LoginDataPersister.getRememberLoginData();
                loginRequest.setName(userName);
                loginRequest.setPassword(password);
                loginRequest.setSaveLoginInfo(isSaveLoginInfo);
                loginRequest.setAutoLogin(LoginDataPersister.getAutoLoginData());
                message.setProperties(IcrJsonUtils.toJson(loginRequest));
                LogUtils.d(TAG, "[Login operation] msgType:LoginConfirm;user:" + loginRequest.getName());
                onLoginInput(message);
            }
        }
    }

    /**
     * Snapshot of the current fields for the form; isLogining decides whether the form opens in
     * the logging-in state.
     */
    private LoginInitData getLoginInitData(boolean isLogining)
    {
        LoginInitData initData = new LoginInitData();
        initData.setName(mUserName);
        initData.setPassword(mPassword);
        initData.setSaveLoginInfo(isSaveLoginInfo);
        initData.setIsLogining(isLogining);
        initData.setAutoLogin(isAutoLogin);
        return initData;
    }

}
