/*
 * Drives the student screen shown while waiting for the teacher to start class. It hosts a
 * settings overlay and a change-account overlay, shows a blocking version warning, and reacts to
 * messages routed through UIManager. Hooks from BaseUIActivity set up the views, check for a
 * pending manual APK install, and register one IUIProcessor per message code; each processor
 * parses the message properties into a model and then updates an overlay, a toast or the dialog.
 * The change-account flow sends PrepareChangeAccount, fills the account view from the reply, sends
 * ChangeAccount with a LoginRequest, and closes on a zero result. mIsSettingFront records whether
 * the settings overlay is stacked above the change-account overlay, and both the listeners and the
 * processors read or reset it.
 */
package com.nd.pad.icr.view.waitteacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.common.CommonResponse;
import com.nd.pad.icr.model.install.ApkInstallInfo;
import com.nd.pad.icr.model.login.LoginInitData;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.model.login.LoginResponse;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.network.mock.MockReceivedCmd;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.BaseUIActivity;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIMsgRelation;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.icr.view.setting.ChangeAccountView;
import com.nd.pad.icr.view.setting.SettingView;
import com.nd.pad.smartclass.R;

import de.greenrobot.event.EventBus;

/**
 * 描述：等待老师上课界面
 */
@UIMsgRelation(autoSwitch = "WaitTeacher")
public class StudentWaitTeacherUI extends BaseUIActivity implements View.OnClickListener {

    /**
     * Passed as a whole array, so every log call using it is filed under both the UI and the
     * version-report categories.
     */
    private static final LogTag[] TAG = {LogTag.UI, LogTag.VERSION_REPORT};
    private static final LogTag[] TAG_INTRANET_UPDATE = {LogTag.APK_INTRANET_UPDATE};//内网升级
    /**
     * 版本过低提示框
     */
    private ExpandDialog mVersionWarnDlg;
    /**
     * 设置界面
     */
    private SettingView mSettingView;

    /**
     * 修改账号界面
     */
    private ChangeAccountView mChangeAccountView;

    /**
     * 系统设置按钮
     */
    private LinearLayout mLlSetting;

    /**
     * True only while onShowSetting has raised the settings view above an open change-account
     * view. While it is true, the settings view's change-account button closes settings instead of
     * reopening the account view, and a successful account change clears it.
     */
    private boolean mIsSettingFront = false;

    @Override
    protected int getLayoutId() {
        return R.layout.wait_teacher_online;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initViewReference() {

        // These ids must exist in the layout from getLayoutId; a missing id yields null and the
        // calls just below would throw.
        mLlSetting = (LinearLayout) findViewById(R.id.ll_setting);
        mSettingView = (SettingView) findViewById(R.id.view_setting);
        mChangeAccountView = (ChangeAccountView) findViewById(R.id.view_change_account);
        // 注册广播
        mSettingView.registerReceiver();
        // 设置更新设置隐藏显示
        mSettingView.getGetUpdateEnabled();
    }

    /**
     * The manual-install prompt opens only when detection returns info with a non-blank APK path,
     * and the state type from that info is passed on unchanged. A null result or a blank path is
     * only logged.
     */
    @Override
    protected void initViewData() {
        /** 打开内网手动安装提示*/
        ApkInstallInfo apkInstallInfo = IntranetUpdateApkUtil.detectionApkManualInstallation();
        if(apkInstallInfo != null){
            String apkManualInstallationPath = apkInstallInfo.getApkPath();
            if(StringUtils.isNotBlank(apkManualInstallationPath)){
                LogUtils.d(TAG_INTRANET_UPDATE, "打开手动安装提示");
                int stateType = apkInstallInfo.getStateType();
                IntranetUpdateApkUtil.startApkToManualInstallation(stateType, apkManualInstallationPath);
            }else{
                LogUtils.d(TAG_INTRANET_UPDATE, "版本一致或apk异常，无需打开手动安装提示");
            }
        }else{
            LogUtils.w(TAG_INTRANET_UPDATE, "版本信息监测，返回值为null，无需打开手动安装提示");
        }
    }

    @Override
    protected void initViewListener() {
        mLlSetting.setOnClickListener(this);
        // Both overlays consume every touch, so taps do not fall through to the waiting screen
        // beneath them.
        mChangeAccountView.setOnTouchListener(defaultListener);
        mSettingView.setOnTouchListener(defaultListener);
        // One button serves two roles. With settings stacked above the account view, it closes
        // settings and reveals the account view underneath; otherwise it opens the account view
        // and requests its initial data, which arrives as PrepareChangeAccountCallback.
        mSettingView.setOnChangeAccountListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsSettingFront){
                    mSettingView.setVisibility(View.GONE);
                    mIsSettingFront = false;
                }else {
                    mChangeAccountView.setVisibility(View.VISIBLE);
                    prepareChangeAccount();
                }
            }
        });
        mChangeAccountView.setOnSaveAccountListener(new ChangeAccountView.OnChangeAccountListener() {
            @Override
            public void onChangeAccount(LoginRequest request) {
                startChangeAccount("ChangeAccount", request);
            }

            @Override
            public void onShowSetting() {
                mIsSettingFront = true;
                // The keyboard is hidden and focus cleared first, so a soft keyboard opened for
                // the account fields does not stay up over the settings view.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    getCurrentFocus().clearFocus();
                }
                // bringToFront moves the settings view above the change-account view among their
                // siblings, which is the state mIsSettingFront records.
                mSettingView.bringToFront();
                mSettingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returning true marks each touch event as handled, which stops it from reaching views behind
     * the overlay this listener is attached to.
     */
    View.OnTouchListener defaultListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /*注册消息处理器，当前Activity接收的消息都在这里注册 */
    @Override
    protected void registerUIProcessor() {
        // Unregistration passes these processor objects, not the codes, so the fields must keep
        // the same instances for the screen's whole life.
        UIManager uiManager = UIManager.getInstance();
        uiManager.registerProcessor("ShowEndLesson", mClassEndResultProcessor);
        uiManager.registerProcessor("StudentLoginCallback", mLoginResultProcessor);
        uiManager.registerProcessor("WaitTeacher", mVersionWarnProcessor);
        uiManager.registerProcessor("TeacherOnline",mTeacherOnlineProcessor);
        uiManager.registerProcessor("PrepareChangeAccountCallback", mPrepareChangeAccountCallbackProcessor);
        uiManager.registerProcessor("ChangeAccountCallback", mChangeAccountCallbackProcessor);
        // 此处显式去除默认的连接变化处理器
        uiManager.unRegisterProcessor(mConnectionChangedProcessor);
    }

    /*解注册消息处理器，当前Activity不在接收的消息都在这里解注册 */
    @Override
    protected void unRegisterUIProcessor() {
        // Mirrors registerUIProcessor for the six processors registered there; the
        // connection-change processor removed there is not added back here.
        UIManager uiManager = UIManager.getInstance();
        uiManager.unRegisterProcessor(mClassEndResultProcessor);
        uiManager.unRegisterProcessor(mLoginResultProcessor);
        uiManager.unRegisterProcessor(mVersionWarnProcessor);
        uiManager.unRegisterProcessor(mTeacherOnlineProcessor);
        uiManager.unRegisterProcessor(mPrepareChangeAccountCallbackProcessor);
        uiManager.unRegisterProcessor(mChangeAccountCallbackProcessor);
    }

    /**
     * The reply is handled by mPrepareChangeAccountCallbackProcessor, which fills the account
     * view.
     */
    private void prepareChangeAccount() {
        Message prepareChangeAccountMessage = MessageFactory.createMessage("PrepareChangeAccount");
        UIManager.getInstance().sendMessage(prepareChangeAccountMessage);
    }

    /**
     * The request becomes the message properties, and the outcome comes back as
     * ChangeAccountCallback.
     */
    private void startChangeAccount(String messageCode, LoginRequest request) {
        Message prepareChangeAccountMessage = MessageFactory.createMessage(messageCode, request);
        UIManager.getInstance().sendMessage(prepareChangeAccountMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void doWhileOnCreate(Bundle arg) {
        LogUtils.d(TAG, "doWhileOnCreate");
        // 上一个界面是登录页时，直接重置到登录页
        Class<? extends Activity> latestUIClass = UIStateManager.getInstance().getLatestUIClass();
        // In this branch the version dialog is never created, so any later WaitTeacher message
        // reaches onVersionWarnDialog with a null dialog and is only logged.
        if(latestUIClass == StudentLoginUI.class){
            LogUtils.d("从闪屏页跳转登录页面", new LogTag[]{LogTag.UI});
            UIManager.getInstance().process(UIStateManager.getInstance().getResetToLoginMsg());
        } else {
            // 版本过低提示框
            mVersionWarnDlg = new ExpandDialog(this);
            // Non-cancelable, so Back or an outside touch cannot dismiss it; only its exit button
            // closes it.
            mVersionWarnDlg.setCancelable(false);
            // Version data passed in the intent under navigate_data takes precedence. If it
            // parses, the session context is not consulted at all; if it is absent or fails to
            // parse, the session's stored response is used when one exists.
            String initData = getIntent().getStringExtra("navigate_data");
            VersionInfoResponse versionInfo = null;
            if (initData != null) { // 跳转时携带的版本信息数据
                versionInfo = IcrJsonUtils.createFromJson(initData, VersionInfoResponse.class);
                if (versionInfo != null) {
                    onVersionWarnDialog(versionInfo);
                    return ; // 只要intent里面的versionInfo不为null，则不再进行其他versionInfo的判断
                } else {
                    LogUtils.d(TAG, "initData versionInfo :null");
                }
            }
            SessionContext sessionContext = ClassroomManager.getInstance().getSessionContext();
            if(sessionContext == null || sessionContext.getVersionInfoResponse() == null){
                LogUtils.d(TAG, "SessionContext versionInfo :null");
            } else {
                onVersionWarnDialog(sessionContext.getVersionInfoResponse());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent ", new LogTag[]{LogTag.UI});
        // 刷新后续的消息
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                // The Handler is created on the main thread, so this flush runs on the UI thread
                // 200 ms after the new intent arrives.
                UIStateManager.getInstance().flushAfterRegister();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // mock数据
    private void sendNetInfo() {
        // Builds a class-begin network message with fixed lesson fields, wraps it with a session
        // id and a 3000 ms delay, and posts it on the default EventBus.
        MockReceivedCmd mrm = new MockReceivedCmd();
        mrm.sessionId = 1001;
        mrm.delay = 3000;
        mrm.message = new NetworkMessage();

        mrm.message.setActivityType(ActType.CLASS_BEGIN.getCode());
        mrm.message.setActivityId("201511081906");
        LessonInfo lessonInfo = new LessonInfo();
        lessonInfo.setClassSessionId("20151108190623");
        lessonInfo.setClassId("2015021101");
        lessonInfo.setCoursewareKey("aaaaaaaaaaaaaaaaaaaaaa");
        lessonInfo.setTeacherId("2015111011");
        mrm.message.setProperties(IcrJsonUtils.toJson(lessonInfo));

        // 发送消息
        EventBus.getDefault().post(mrm);
    }

    /**
     * 描述：登录结果处理器
     */
    private IUIProcessor mLoginResultProcessor = new IUIProcessor() {
        @Override
        public void process(Message msg) {
            LoginResponse loginResponse = MessageFactory.createFromProperties(msg, LoginResponse.class);
            // A non-empty message marks a failed login and is shown both as a toast and in the H5
            // message box. A null or empty message hides the H5 box, and a response that cannot be
            // parsed changes nothing.
            if (loginResponse != null) {
                if(loginResponse != null && loginResponse.getMessage()!= null && !loginResponse.getMessage().isEmpty()){

                    //登录失败后，同时发送到前台和H5消息框
                    ActivityUtils.showToast(StudentWaitTeacherUI.this,loginResponse.getMessage());
                    showH5MessageBoxToast(loginResponse.getMessage(),0L,false,false,false,true );
                }else {
                    hideH5MessageBoxToast();
                }

            }
        }
    };

    /**
     * 版本过低
     */
    private IUIProcessor mVersionWarnProcessor = new IUIProcessor() {
        @Override
        public void process(Message msg) {
            // The same dialog path is used for version data from the intent and from the session
            // context, so warnings from all three sources look alike.
            VersionInfoResponse versionInfo = MessageFactory.createFromProperties(msg, VersionInfoResponse.class);
            if (versionInfo == null) {
                LogUtils.e(TAG, "versionInfo :null");
            } else {
                onVersionWarnDialog(versionInfo);
            }
        }
    };

    private IUIProcessor mTeacherOnlineProcessor = new IUIProcessor() {
        @Override
        public void process(Message msg) {
            // The properties carry a single boolean for the teacher's online state; properties
            // that cannot be parsed are logged and ignored.
            Boolean status = MessageFactory.createFromProperties(msg, Boolean.class);
            if(null == status){
                LogUtils.e(TAG, "TeacherOnline :null");
            }else {
                mChangeAccountView.onTeacherStatusChange(status);
            }
        }
    };

    private IUIProcessor mPrepareChangeAccountCallbackProcessor = new IUIProcessor() {
        @Override
        public void process(Message msg) {
            // The parsed data fills the account view that was opened just before
            // PrepareChangeAccount was sent.
            LoginInitData info = MessageFactory.createFromProperties(msg, LoginInitData.class);
            if(null == info){
                LogUtils.e(TAG, "PrepareChangeAccountCallback :null");
            }else {
                mChangeAccountView.initData(info);
            }
        }
    };

    private IUIProcessor mChangeAccountCallbackProcessor = new IUIProcessor() {
        @Override
        public void process(Message msg) {
            CommonResponse info = MessageFactory.createFromProperties(msg, CommonResponse.class);
            if(null == info){
                LogUtils.e(TAG, "ChangeAccountCallback :null");
                return;
            }
            // A non-blank message is shown as a toast whatever the result.
            if(StringUtils.isNotBlank(info.getMessage())) {
                ActivityUtils.showToast(StudentWaitTeacherUI.this, info.getMessage());
            }
            // Only a result of 0 hides the keyboard, closes the account view and clears
            // mIsSettingFront; any other result leaves the view open.
            if(info.getResult() == 0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()&& getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(StudentWaitTeacherUI.this.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
                }
                mChangeAccountView.setVisibility(View.GONE);
                mIsSettingFront = false;
            }
        }
    };

    /**
     * Nothing is shown unless both the student and teacher versions are non-empty; the recommended
     * version is not checked and fills the third placeholder of version_warn as it is. Because one
     * dialog instance is reused, a repeated call replaces its text and button listener, and show
     * runs only when the dialog is not already visible.
     */
    private void onVersionWarnDialog(VersionInfoResponse versionInfo) {

        if (mVersionWarnDlg == null) {
            LogUtils.e(TAG, "mVersionWarnDlg:null ");
            return;
        }
        if (TextUtils.isEmpty(versionInfo.getStudentVersion())) {
            LogUtils.e(TAG, "getStudentVersion:null ");
            return;
        }
        if (TextUtils.isEmpty(versionInfo.getTeacherVersion())) {
            LogUtils.e(TAG, "getTeacherVersion:null ");
            return;
        }
        String infoContent = getString(R.string.version_warn, versionInfo.getStudentVersion()
                , versionInfo.getTeacherVersion(), versionInfo.getRecommendVersion());

        mVersionWarnDlg.setText4Message(infoContent);
        mVersionWarnDlg.setText4Button1(getString(R.string.confirm_to_exit_icr), getResources().getColor(R.color.exit_app_confirm_btn_color));
        mVersionWarnDlg.setOnClickListener4Button1(new View.OnClickListener() {
            public void onClick(View view) {
                mVersionWarnDlg.dismiss();
                // ConfirmExit goes out with empty properties, and only after the dialog has been
                // dismissed.
                UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmExit", ""));
            }
        });
        if (!mVersionWarnDlg.isShowing()) {
            mVersionWarnDlg.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the settings view through a fresh lookup of the same id as mSettingView; unlike
        // onShowSetting, it neither raises the view nor sets mIsSettingFront.
        if (v.getId() == R.id.ll_setting) {
            findViewById(R.id.view_setting).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mVersionWarnDlg != null && mVersionWarnDlg.isShowing()) {
            mVersionWarnDlg.dismiss();
        }
        IntranetUpdateApkUtil.onInstallUiFinish();
        // Pairs with registerReceiver in initViewReference.
        if (mSettingView != null) {
            mSettingView.onFinish();
            mSettingView.unRegisterReceiver();
        }
    }
}
