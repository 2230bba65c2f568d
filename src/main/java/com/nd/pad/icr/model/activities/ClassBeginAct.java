/*
 * Handles the teacher's class-begin command. The listener built in onBeforeStart turns each
 * network message into a LessonInfo and passes it to classBeginProcess. That method compares the
 * incoming class session ID with the one held in the shared SessionContext, picks an exit code for
 * a new, same, different or ended class, and then finishes the activity. On the begin path it also
 * checks the teacher version against the student app version and a minVersion manifest value. The
 * three message handlers serve the change-account screen: they move the ClassBeginState and store
 * login data through LoginDataPersister. onBeforeStart must run before any command arrives,
 * because it creates the listener and fetches sessionContext.
 */
package com.nd.pad.icr.model.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.classbegin.ClassBeginState;
import com.nd.pad.icr.model.common.CommonResponse;
import com.nd.pad.icr.model.login.LoginInitData;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.LoginDataPersister;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

@ClassAct(actType = ActType.CLASS_BEGIN)
public class ClassBeginAct extends BaseClassAct {

    private static final int MAX_NUM_COUNT = 2;
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.BEGIN_CLASS};
    private static final LogTag[] TAG_COURSEWARE_RECEIVE = {LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_RECEIVE};


    /**
     * Created in onBeforeStart; until then getCommandReceivedListener returns null.
     */
    private ICommandReceivedListener listener;
    /**
     * Holds the LessonInfo of the current class. classBeginProcess reads its session ID for
     * comparison, and saveLessonInfoToSession replaces it.
     */
    private SessionContext sessionContext;

    /**
     * Runs before start. It resets state to ClassBeginState.DEFAULT so each run starts from the
     * same state, and it always returns true.
     */
    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // If the properties cannot be parsed into LessonInfo, the null that results is
                // reported inside classBeginProcess rather than here.
                classBeginProcess(message.getPropertiesObject(LessonInfo.class));
            }
        };

        sessionContext = ClassroomManager.getInstance().getSessionContext();
        state = ClassBeginState.DEFAULT;
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    /**
     * Decides what a class-begin command means from three inputs: whether a session ID is present,
     * whether it has expired, and how it relates to the previous ID. Depending on the branch it
     * sets exit code 2, -2 or 0, or leaves the code unchanged, and then either finishes or moves
     * to login.
     */
    private void classBeginProcess(LessonInfo lessonInfo) {
        if (lessonInfo == null) {
            LogUtils.w(TAG, "服务端提供的课堂会话信息为空或格式有误，无法解析");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.CLASS_BEGIN_DATA_INVALID, null, null);
        } else {
            if (StringUtils.isBlank(lessonInfo.getTeacherId())) {
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.CLASS_BEGIN_TEACHER_ID_INVALID, null, null);
                //老师id为空不影响上课。
            } else {
                // The teacher ID is forwarded only when it is not blank; a blank ID is reported
                // but processing continues.
                activityManager.getNetworkBridge().setTeacherId(lessonInfo.getTeacherId());

            }

            // 先比较
            String lastSessionId = null;
            // The previous session ID counts only while the state machine is not in CLASS_END. So
            // after a class has ended, any incoming ID goes to beginNewClass instead of being
            // compared.
            if (activityManager.getCurrentState() != ClassState.CLASS_END && sessionContext.getLessonInfo() != null) {
                lastSessionId = sessionContext.getLessonInfo().getClassSessionId();
            }
            String sessionId = lessonInfo.getClassSessionId();

            if (StringUtils.isNotBlank(sessionId)) {
                // 注册自己的命令消息处理器
                activityManager.registerNetworkMessageHandlerTemporary(ActType.CLASS_PREPARE);
                // 判断是否已过期
                if (ClassroomManager.getInstance().isExpiredClassSessionId(sessionId)) {
                    LogUtils.w(TAG, "收到已过期的课堂会话ID " + sessionId + "，可能自组网切换有点慢");
                } else {
                    LogUtils.d(TAG, "老师正在上课，课堂会话ID为" + sessionId + "，当前课堂状态机状态为：" + activityManager.getCurrentState());
                    // 取消注册他的命令消息处理器
                    activityManager.unregisterNetworkMessageHandlerTemporary(ActType.CLASS_BEGIN);
                    // Sends the update-service broadcast with true on every non-expired session
                    // ID.
                    UpdateUtil.sendBroadcastForUpdateService(AppApplication.getAppContext(), true);

                    if (StringUtils.isNotBlank(lastSessionId)) {
                        LogUtils.d(TAG, "学生端当前已在课堂会话中，原课堂会话ID为" + lastSessionId + "，新课堂会话ID为" + sessionId);
                        if (!lastSessionId.equals(sessionId)) {
                            // ID不一样
                            beginDifferentClass(lessonInfo);
                        } else {
                            // ID一样
                            beginSameClass(lessonInfo);
                        }
                    } else {
                        beginNewClass(lessonInfo);
                    }
                    //判断当前版本是正确版本
                    String versionName = lessonInfo.getVersionName();
                    // Reads the installed version name of this app so it can be compared with the
                    // teacher's version name.
                    String packageName = AppApplication.getAppContext().getPackageName();
                    PackageInfo packageInfo = ActivityUtils.getAppInfo(AppApplication.getAppContext(), packageName);
                    String studentVersionName = packageInfo.versionName;
                    if (!checkVersionName(versionName, studentVersionName)) {
                        VersionInfoResponse versionInfo = new VersionInfoResponse();
                        // The recommended version is the teacher's major.minor; if that cannot be
                        // parsed, the student's is used instead.
                        String recommendVersion = parseVersionNameStr(versionName);
                        if (!TextUtils.isEmpty(recommendVersion)) {
                            LogUtils.d(TAG, "recommendVersion :" + recommendVersion);
                        } else {
                            recommendVersion = parseVersionNameStr(studentVersionName);
                            LogUtils.d(TAG, "studentVersionName parse recommendVersion :" + recommendVersion);
                        }
                        // Adds a leading "v" to the student version for display, e.g. "2.3.1"
                        // becomes "v2.3.1".
                        if (!studentVersionName.startsWith("v")) {
                            studentVersionName = "v" + studentVersionName;
                        }
                        if (recommendVersion == null) {
                            recommendVersion = "null";
                        }
                        // parseVersionNameStr strips every "v", so this normally applies. For
                        // example, teacher "v2.1.0" gives "2.1", which becomes "v2.1.x.x". When
                        // both versions fail to parse, the result is "vnull.x.x".
                        if (!recommendVersion.startsWith("v")) {
                            recommendVersion = "v" + recommendVersion + ".x.x";
                        }
                        versionInfo.setStudentVersion(studentVersionName);
                        versionInfo.setTeacherVersion(versionName);
                        versionInfo.setRecommendVersion(recommendVersion);
                        versionInfo.setSessionId(sessionId);

                        // Stored in the session context as well as sent, so the version details
                        // stay available after this activity finishes.
                        sessionContext.setVersionInfoResponse(versionInfo);


                        Message versionReportMsg = MessageFactory.createMessage("ReportVersion", versionInfo);
                        activityManager.sendMessageToActivity(versionReportMsg);

                        // Exit code 0 together with the return skips the teacher-online path
                        // below.
                        setExitCode(0);
                        finish();
                        return;
                    }
                }
            } else {
                LogUtils.d(TAG, "服务端提供的课堂会话ID为空，说明当前已在下课状态。当前课堂状态机状态为：" + activityManager.getCurrentState());
                // 之前在上课
                if (StringUtils.isNotBlank(lastSessionId)) {
                    // endClass runs only if a class was in progress; with no previous ID, nothing
                    // changes and the activity just finishes.
                    endClass();
                }
            }

            // Exit code 2 comes from beginNewClass, or from beginSameClass in HANDLE state. If the
            // state can also move to WAIT_LOGIN, the activity stays open: it calls teacherOnline
            // and tells the UI the teacher is online. Any other case finishes at once.
            if (2 == getExitCode() && state.isAllowChangeToState(ClassBeginState.WAIT_LOGIN)) {
                LogUtils.d(TAG, "当前在切换帐号界面，无法立即登录：" + state);
                // 如果上一次在切换帐号界面，直接转到正在登录的状态
                ((ClassBeginState) state).teacherOnline(this);
                //发送消息通知更新切换帐号界面状态
                Message responseMsg = MessageFactory.createMessage("TeacherOnline", true);
                activityManager.sendMessageToUI(responseMsg);
            } else {
                finish();
            }
        }
    }

    /**
     * Moves the state machine into change-account mode, then sends the UI the stored user name,
     * password and the remember and auto-login flags so it can prefill its form.
     */
    @MsgHandler(msgType = "PrepareChangeAccount")
    public boolean onPrepareChangeAccount(Message message) {
        LogUtils.d(TAG, "进入切换帐号界面" + state);
        ((ClassBeginState) state).prepareChangeAccount(this);

        LoginInitData info = new LoginInitData();
        String userName = LoginDataPersister.getUserName();
        String password = LoginDataPersister.getPassword();
        boolean isSaveLoginInfo = LoginDataPersister.getRememberLoginData();
        boolean isAutoLogin = LoginDataPersister.getAutoLoginData();
        info.setName(userName);
        info.setPassword(password);
        info.setSaveLoginInfo(isSaveLoginInfo);
        info.setAutoLogin(isAutoLogin);
        Message responseMsg = MessageFactory.createMessage("PrepareChangeAccountCallback", info);
        activityManager.sendMessageToUI(responseMsg);
        return true;
    }


    /**
     * In WAIT_LOGIN, cancelling finishes with the exit code already set (2 from the teacher-online
     * path). In any other state it only returns the state to default.
     */
    @MsgHandler(msgType = "CancelChangeAccount")
    public boolean onCancelAccount(Message message) {
        LogUtils.d(TAG, "退出切换帐号界面" + state);
        if (state == ClassBeginState.WAIT_LOGIN) {
            finish();
        } else {
            ((ClassBeginState) state).gotoDefault(this);
        }
        return true;
    }

    /**
     * Checks the request in a fixed order: first that it parsed, then the name, then the password
     * rules, which depend on state. Any failure sends a failure callback and returns false before
     * anything is saved.
     */
    @MsgHandler(msgType = "ChangeAccount")
    public boolean onChangeAccount(Message message) {
        LogUtils.d(TAG, "进行切换帐号" + state);

        Context context = AppApplication.getAppContext();
        // Returns null when the message properties cannot be read as a LoginRequest; the branch
        // below reports that as a login failure.
        LoginRequest request = MessageFactory.createFromProperties(message, LoginRequest.class);
        //获取登陆信息失败
        if (request == null) {
            LogUtils.e(TAG, "获取登录信息异常，切换请求 = " + message);
            String errorMessage = context.getString(R.string.user_login_fail);
            pushLoginCallbackToUI(false, errorMessage);
            return false;
        }
        String name = request.getName();
        //判断用户名
        if (StringUtils.isBlank(name)) {
            LogUtils.e(TAG, "用户名为空，切换请求 = " + message);
            String errorMessage = context.getString(R.string.user_name_error_hint);
            pushLoginCallbackToUI(false, errorMessage);
            return false;
        }
        //已上课情况下，密码为空时不能登录
        if (state == ClassBeginState.WAIT_LOGIN) {
            if (StringUtils.isBlank(request.getPassword())) {
                LogUtils.e(TAG, "已上课情况下，密码为空，切换请求 = " + message);
                String errorMessage = context.getString(R.string.pwd_error_hint);
                pushLoginCallbackToUI(false, errorMessage);
                return false;
            }
            if (!request.isSaveLoginInfo()) {
                // When the password is not to be remembered, it is kept only in the session
                // context so the upcoming login can still use it.
                ClassroomManager.getInstance().getSessionContext().setPassword(request.getPassword());
            }
        } else {
            // Outside WAIT_LOGIN, a blank password is accepted only when neither remember-login
            // nor auto-login is requested.
            if (StringUtils.isBlank(request.getPassword())) {
                if (request.isSaveLoginInfo()) {
                    LogUtils.e(TAG, "未上课情况下，密码为空且要保存用户信息，切换请求 = " + message);
                    String errorMessage = context.getString(R.string.pwd_error_hint);
                    pushLoginCallbackToUI(false, errorMessage);
                    return false;
                } else if (request.isAutoLogin()) {
                    LogUtils.e(TAG, "未上课情况下，密码为空且要自动登录，切换请求 = " + message);
                    String errorMessage = context.getString(R.string.pwd_error_hint);
                    pushLoginCallbackToUI(false, errorMessage);
                    return false;
                }
            }
        }

        //保存登陆信息，需保存登录信息时才保存密码
        LoginDataPersister.saveRememberLoginData(request.isSaveLoginInfo());
        // Both flags are saved on every accepted request, even when they are false.
        LoginDataPersister.saveAutoLoginData(request.isAutoLogin());

        if (StringUtils.isNotBlank(request.getName())) {
            LoginDataPersister.savaUserName(request.getName());
        }
        // The password is persisted only with the remember flag; otherwise the stored password is
        // cleared by saving null.
        if (request.isSaveLoginInfo()) {
            LoginDataPersister.savaPassword(request.getPassword());
        } else {
            LoginDataPersister.savaPassword(null);
        }

        // In WAIT_LOGIN, finishing with exit code 5 hands over to login. Otherwise the state
        // returns to default and the UI gets a success callback.
        if (state == ClassBeginState.WAIT_LOGIN) {
            setExitCode(5);
            finish();
        } else {
            ((ClassBeginState) state).gotoDefault(this);
            pushLoginCallbackToUI(true, context.getString(R.string.change_account_success));
        }
        return true;
    }

    private void pushLoginCallbackToUI(boolean success, String message) {
        // Result code 0 means success and 1 means failure, wrapped in a ChangeAccountCallback
        // message.
        CommonResponse response = new CommonResponse(success ? 0 : 1, message);
        Message responseMsg = MessageFactory.createMessage("ChangeAccountCallback", response);
        activityManager.sendMessageToUI(responseMsg);
    }

    private void beginNewClass(LessonInfo lessonInfo) {
        activityManager.getCurrentState().signOff();
        saveLessonInfoToSession(lessonInfo);
        setExitCode(2);
    }

    private void beginSameClass(LessonInfo lessonInfo) {
        LogUtils.d(TAG, "课堂会话ID一致");
        // The same session ID yields exit code 2 only in HANDLE state; in any other state the exit
        // code is left unchanged.
        if (activityManager.getCurrentState() == ClassState.HANDLE) {
            setExitCode(2);
        }
    }

    private void beginDifferentClass(LessonInfo lessonInfo) {
        LogUtils.w(TAG, "课堂会话ID不一致");
        // In SIGN_OFF the new lesson simply replaces the stored one and the exit code is
        // untouched; in any other state exit code -2 is set.
        if (activityManager.getCurrentState() == ClassState.SIGN_OFF) {
            saveLessonInfoToSession(lessonInfo);
        } else {
            setExitCode(-2);
        }
    }

    private void endClass() {
        setExitCode(-2);
    }

    private void saveLessonInfoToSession(LessonInfo lessonInfo) {
        LogUtils.d(TAG_COURSEWARE_RECEIVE, "saveLessonInfoToSession:" + IcrJsonUtils.toJson(lessonInfo));

        // Checks, from the courseware key and the student courseware MD5, whether the courseware
        // must be transferred, and records the result on the session.
        boolean isNeedTransferFile = CoursewarePathUtil.needTransferFile(lessonInfo.getCoursewareKey(), lessonInfo.getStudentCoursewareMd5());
        sessionContext.setIsNeedTransferCourseware(isNeedTransferFile);

        sessionContext.setLessonInfo(lessonInfo);

        DataPersistService persistenceService = activityManager.getPersistenceService();
        if (persistenceService != null) {
            LogUtils.d(TAG, "持久化当前课堂活动ID");
            // Persists the session ID under "CurrentSessionId" when a persistence service is
            // available; without one it only logs an error.
            persistenceService.save("CurrentSessionId", lessonInfo.getClassSessionId());
        } else {
            LogUtils.e(TAG, "无法获取持久化能力");
        }
    }

    /**
     * Returns true when no teacher version was sent. Returns false if any parse fails or any value
     * is zero. Otherwise it returns true only when minVersion <= teacher <= student, comparing
     * major and minor parts as numbers. Example: minVersion 1.5, student "2.3.1" gives 2.3, and teacher
     * "v2.1.0" gives 2.1, so it passes; teacher 2.4 would fail.
     */
    private boolean checkVersionName(String versionName, String studentVersionName) {
        if (TextUtils.isEmpty(versionName)) {
            //当老师端没有发送过来自己的版本号时，不进行比较。
            LogUtils.d(TAG, "versionName is null");
            return true;
        }
        LogUtils.d(TAG, "versionName :" + versionName);
        String teacherVersionNumbers = parseVersionNameStr(versionName);
        LogUtils.d(TAG, "studentVersionName :" + studentVersionName);
        String studentVersionNumbers = parseVersionNameStr(studentVersionName);
        if (TextUtils.isEmpty(teacherVersionNumbers)) {
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.TEACHER_VERSION_PARSE_EXCEPTION, null, null);
            return false;
        }
        if (TextUtils.isEmpty(studentVersionNumbers)) {
            LogUtils.e(TAG, "studentVersionNumbers is null");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_VERSION_PARSE_EXCEPTION, null, null);
            return false;
        }
        // These stay 0 if the manifest has no metaData. Bundle.getFloat also returns 0 for a
        // missing "minVersion" key, so the zero check below rejects that case.
        float minVersion = 0;
        float teacherVersion = 0;
        float curVersion = 0;
        ApplicationInfo info;
        try {
            info = AppApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(AppApplication.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null)
                minVersion = info.metaData.getFloat("minVersion");
        } catch (Exception e) {
            LogUtils.e(TAG, "getMin is error");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_MIN_VERSION_PARSE_EXCEPTION, null, null);
            return false;
        }
        try {
            curVersion = Float.valueOf(studentVersionNumbers);
        } catch (NumberFormatException e) {
            ExceptionSubmitter.getInstance().reportError(ExceptionSubmitConstant.Reason.STUDENT_VERSION_PARSE_EXCEPTION, studentVersionNumbers);
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_VERSION_PARSE_EXCEPTION, null, null);
            return false;
        }
        try {
            teacherVersion = Float.valueOf(teacherVersionNumbers);
        } catch (NumberFormatException e) {
            ExceptionSubmitter.getInstance().reportError(ExceptionSubmitConstant.Reason.TEACHER_VERSION_PARSE_EXCEPTION, teacherVersionNumbers);
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.TEACHER_VERSION_PARSE_EXCEPTION, null, null);
            return false;
        }
        LogUtils.d(TAG, "minVersion:" + minVersion);
        LogUtils.d(TAG, "curVersion:" + curVersion);
        LogUtils.d(TAG, "teacherVersion:" + teacherVersion);
        if (teacherVersion == 0 || curVersion == 0 || minVersion == 0) {
            LogUtils.e(TAG, "checkVersionName false");
            return false;
        }
        // minVersion becomes text here; for example, 1.5f gives "1.5". Teacher and student are
        // then compared as major.minor strings rather than as floats.
        if (compareVersionNumbers(teacherVersionNumbers, String.valueOf(minVersion)) < 0
                || compareVersionNumbers(teacherVersionNumbers, studentVersionNumbers) > 0) {
            LogUtils.d(TAG, "checkVersionName false");
            return false;
        }
        LogUtils.d(TAG, "checkVersionName true");
        return true;
    }

    /**
     * Compares the major parts as integers, and the minor parts only when the majors are equal.
     * For example, "2.10" against "2.9" gives 1, whereas comparing them as floats (2.1 and 2.9)
     * would give -1. A missing minor part or non-numeric text raises a RuntimeException, and the
     * catch falls back to a float comparison.
     */
    private static int compareVersionNumbers(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            int p = Integer.parseInt(x[0].trim());
            int q = Integer.parseInt(y[0].trim());
            if (p == q) {
                p = Integer.parseInt(x[1].trim());
                q = Integer.parseInt(y[1].trim());
            }
            // Maps the integer comparison to -1, 0 or 1; for example, 2 against 3 gives -1.
            return p < q ? -1 : (p == q ? 0 : 1);
        } catch (RuntimeException e) {
            return Float.compare(Float.valueOf(a), Float.valueOf(b));
        }
    }

    /**
     * Returns the first two dot-separated parts, e.g. "v2.3.1" gives "2.3". It returns null when
     * the input is null or has fewer than two parts, e.g. "2".
     */
    private String parseVersionNameStr(String versionName) {
        String teacherVersion = null;
        if (versionName == null) {
            return null;
        }
        try {
            // replace removes every "v" anywhere in the string, not only a leading one.
            versionName = versionName.replace("v", "");
            String[] split = versionName.split("\\.");
            if (split.length >= 2) {
                teacherVersion = split[0] + "." + split[1];
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "versionName 解析异常");
        }
        return teacherVersion;
    }

}
