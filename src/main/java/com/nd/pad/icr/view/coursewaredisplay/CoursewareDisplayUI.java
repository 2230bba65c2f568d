/*
 * Runs the full-screen student activity that hosts the courseware web player and turns classroom
 * messages into on-screen feedback. Named messages arrive through UIManager and are handled by the
 * IUIProcessor fields registered in registerUIProcessor. Those handlers update the
 * StudentPanelContainer overlay, show or hide reusable ExpandDialogs, and send follow-up messages
 * back through UIManager. The web page reaches native code through two injected bridges:
 * PlayerJsBridge reports page and main-document loads, and IcrJsBridge drives keyboard offsets and
 * screenshots. Shared flags (mIsIcPlayerLoaded, mIsCoursewareLoaded, firstLoaded,
 * mIsNetworkConnect) gate which messages still have an effect as the lesson moves from download to
 * display.
 */
package com.nd.pad.icr.view.coursewaredisplay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.classend.ClassEndResponse;
import com.nd.pad.icr.model.common.VersionInfoDetail;
import com.nd.pad.icr.model.courseware.CoursewareBatchProgress;
import com.nd.pad.icr.model.courseware.CoursewareExtractStateResponse;
import com.nd.pad.icr.model.courseware.CoursewareTransferStateResponse;
import com.nd.pad.icr.model.courseware.IcplayerExtractStateResponse;
import com.nd.pad.icr.model.display.CoursewareDisplayInfo;
import com.nd.pad.icr.model.display.LoadMainInfo;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.model.login.LoginResponse;
import com.nd.pad.icr.model.login.LoginState;
import com.nd.pad.icr.model.randomrollcall.RandomRollCallResponse;
import com.nd.pad.icr.model.responder.ResponderInfo;
import com.nd.pad.icr.model.reward.RewardRequest;
import com.nd.pad.icr.model.reward.RewardType;
import com.nd.pad.icr.model.screen.JsScreenShotInfo;
import com.nd.pad.icr.model.screen.LockScreenResponse;
import com.nd.pad.icr.model.screen.ScreenShotRequest;
import com.nd.pad.icr.model.screen.ScreenShotUIMsg;
import com.nd.pad.icr.model.state.ClassStateSyncCallBack;
import com.nd.pad.icr.model.state.StateRestoreTip;
import com.nd.pad.icr.ui.IcrJsBridge;
import com.nd.pad.icr.ui.PlayerJsBridge;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.ui.view.panel.StudentPanelContainer;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.DebugBoolItems;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.DeviceKeyLocker;
import com.nd.pad.icr.utils.DeviceStateBarManager;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.ForegroundLocker;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.ImageUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.ScreenShotAsyncTask;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.VibratorUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIMsgRelation;
import com.nd.pad.icr.view.dialog.ClassStateSynDialogHelper;
import com.nd.pad.smartclass.R;
import com.nd.smartclass.webview.JsEventCenter;
import com.nd.smartclass.webview.webinterface.IBridge;
import com.nd.smartclass.webview.webinterface.IWebViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * autoSwitch on UIMsgRelation names three messages. Of these, only LoadIcPlayer also has a
 * processor registered by this class; the other two appear only in this annotation here.
 */
@UIMsgRelation(autoSwitch = { "LoadIcPlayer", "CoursewareTransferwWaiteCallback", "IcplayerExtract" })
public class CoursewareDisplayUI extends BaseXWalkActivity implements IcrJsBridge.NativeMessageBoxHelper
{

	// Each array is one feature's tag set, so every LogUtils call in that feature is filed under
	// UI plus that feature's tag. TAG_COMMON is used where one action touches several features at
	// once, as when a network drop closes every dialog.
	private static final LogTag[] TAG_COMMON = { LogTag.UI, LogTag.COURSEWARE_RECEIVE, LogTag.SERVER_STATE_RESTORE, LogTag.SYNC_SCREENSHOT };
	private static final LogTag[] TAG_SYNCSCREENSHOT = { LogTag.UI, LogTag.SYNC_SCREENSHOT };
	private static final LogTag[] TAG_LOCKSCREEN = { LogTag.UI, LogTag.LOCK_SCREEN };
	private static final LogTag[] TAG_COURSEWARE_RECEIVE = { LogTag.UI, LogTag.COURSEWARE_BATCH_RECEIVE, LogTag.COURSEWARE_RECEIVE };
	private static final LogTag[] TAG_SYNC_CLASS_STATUS = { LogTag.UI, LogTag.SERVER_STATE_RESTORE };
	private static final LogTag[] TAG_LOGIN_CONFIRM = { LogTag.UI, LogTag.LOGIN_CONFIRM };
	private static final LogTag[] TAG_RESPONDER = { LogTag.UI, LogTag.RESPONDER };
	private static final LogTag[] TAG_NETWORK_STATUS = { LogTag.UI, LogTag.NETWORK_STATUS};
	private static final LogTag[] TAG_RANDOM_ROLL_CALL = { LogTag.UI, LogTag.RANDOM_ROLL_CALL };
	private static final LogTag[] TAG_COURSEWARE_DISPLAY = { LogTag.UI, LogTag.COURSEWARE_DISPLAY };
	private static final LogTag[] TAG_REWARD = { LogTag.UI,LogTag.REWARD };
	private static final LogTag[] TAG_VERSION = { LogTag.UI,LogTag.VERSION_REPORT };
	
	// showFlower compares RewardRequest.getItem() against these three strings. Any other item only
	// produces a log line.
	private static final String REWARD_TYPE_FLOWER = "FLOWER";
	private static final String REWARD_TYPE_THANKS = "THANKS";
	private static final String REWARD_TYPE_THUMBS_UP = "THUMBS_UP";
	
	// The overlay panel built in initViews. Most processors route their visible output to it. Some
	// paths check it for null and some call it directly, so it must exist before any processor
	// runs.
	private StudentPanelContainer mStudentContainer;
	// Set by onNetworkDisconnect and onNetworkConnect. mVersionCheckProcessor ignores version
	// messages while it is false. It starts true so that checks arriving before any network
	// callback are handled.
	private boolean mIsNetworkConnect = true;
	private ViewGroup toolsContainer;

	// Every dialog except mVersionWarnDlg is built once in initViews and reused. The show/hide
	// helpers check isShowing, so repeated messages never stack copies of the same dialog.
	private ClassStateSynDialogHelper mClassStateSynDialogHelper;
	private ForegroundLocker mForegroundLocker;
	private ExpandDialog mRequestSreenShotDlg;
	
	private ExpandDialog mRetryCoursewareExtractDlg;
	private ExpandDialog mRetryIcplayerExtractDlg;
	
	private ExpandDialog mTransferCoursewareOutOfSpaceDlg;
	
	// Only one of these two dialogs is used for a lesson. showExtractErrorDlg and
	// hideExtractErrorDlg choose between them from the lesson's isCoursewareMultiple flag.
	private ExpandDialog mExtractErrorDlg;  // 对话框：解压失败，退出ICR
	private ExpandDialog mExtractErrorBatchDlg;  // 对话框：分包时显示：重新下载，退出ICR
	
	// Text and buttons are filled in per LoginResponse by onProcessLoginDialog. Because it is not
	// cancelable, only its buttons or a later login state close it.
	private ExpandDialog mLoginConfirmDlg;
	
	// Created only in doWhileOnCreate when navigate_data is present, so every version handler
	// checks it for null first. Its buttons and listeners are rewritten by each version handler
	// that shows it.
	private ExpandDialog mVersionWarnDlg;
	// Holds the last VersionInfoDetail parsed by mVersionCheckProcessor. It is overwritten on
	// every CheckVersionCallback, even while offline, and may be null after a failed parse.
	private VersionInfoDetail mVersionInfo;

	// The page reaches the per-activity PlayerJsBridge under ICR_BRIDGE and the IcrJsBridge
	// singleton under ICR_OLD_BRIDGE. Both names are injected by initBridge.
	private static final String ICR_BRIDGE = "IcrBridge";     // JsBridge 名称
	private static final String ICR_OLD_BRIDGE = "IcrJsBridge";     // JsBridge 名称
	private static final long SHOW_WARN_VR_CLASS_TIME = 5000l; // 显示提示检测到VR设备时的时间（单位毫秒）
	// Bottom edge of the focused input field, in screen pixels. notifyCurrentInputArea writes it
	// and onMoveWindowView reads it on the UI thread to work out how far to lift the content.
	private float eventY;
	
	// initViews must run before the intent is read, because checkAndLoadUrl loads into the web
	// container and the processors need the panel and the bridges. Without navigate_data the
	// player is not loaded and only a StateRestore message is sent. In that case neither the
	// version dialog nor the foreground locker is created here, although onResume can still create
	// the locker.
	@Override
	public void doWhileOnCreate(Bundle savedInstanceState)
	{
		BrightnessManager.getInstance().init();
		BrightnessManager.getInstance().setBrightness30();
		BrightnessManager.getInstance().clearViewMark();
		DeviceStateBarManager.stateBarConnect();
		// These window flags keep the screen lit and show the activity over the keyguard, so the
		// lesson stays visible on a locked device.
		getWindow().addFlags(
				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON            // 常亮
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED          // 锁屏时显示
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD          // 取消键盘锁
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON            // 点亮屏幕
		);

		initViews();
		// The extra is a JSON string that checkAndLoadUrl parses into CoursewareDisplayInfo to get
		// the player URL.
		String initData = getIntent().getStringExtra("navigate_data");
		if ( initData == null ){
			UIManager pageMng;
			pageMng = UIManager.getInstance();
			Message message = MessageFactory.createMessage("StateRestore","");
			pageMng.sendMessage(message);
			logw("未发现初始化数据，请求状态恢复");
		}else{
			if (checkAndLoadUrl(initData)){
				log("调用加载IcPlayer成功");
			}else{
				loge("调用加载IcPlayer失败");
			}
			// This is the debug KEEP_FOREGROUND switch. onResume checks it again on every resume
			// and creates or releases the locker to match.
			if ( DebugUtils.getState(DebugBoolItems.KEEP_FOREGROUND) ){
				mForegroundLocker = new ForegroundLocker();
				mForegroundLocker.lock(this);
			}
			mVersionWarnDlg=new ExpandDialog(this);
			mVersionWarnDlg.setCancelable(false);
		}
	}
	
	// super.init must run first because initBridge reads mWebDelegate's web container. Three
	// full-size FrameLayouts are then stacked over the content view: enhance, tools, then toolbox.
	// Views added later draw above earlier ones, so the toolbox layer is on top. All three
	// containers are handed to IcrJsBridge so page calls can add views into them.
	private void initViews(){
		super.init();
		initBridge();
		
		// android.R.id.content already holds the base activity's web view. The containers added
		// below sit on top of it at MATCH_PARENT size.
		ViewGroup outerView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ViewGroup enhanceContainer = new FrameLayout(this);
		outerView.addView(enhanceContainer, params);
		
		toolsContainer = new FrameLayout(this);
		// The panel receives outerView and toolsContainer before toolsContainer is attached. The
		// layer order is fixed only by the addView calls.
		mStudentContainer = new StudentPanelContainer(this, outerView, toolsContainer);
		outerView.addView(toolsContainer, params);
		
		ViewGroup  toolboxContainer = new FrameLayout(this);
		outerView.addView(toolboxContainer, params);
		
		IcrJsBridge.getInstance().setProcessor(this, enhanceContainer, toolsContainer, toolboxContainer);
		
		// A status of -1 is passed on unchanged when no session context exists yet.
		// updateNetWorkStatus hands it to the panel as is.
		int status = -1;
		if(ClassroomManager.getInstance().getSessionContext() != null){
			status = ClassroomManager.getInstance().getSessionContext().getNetworkStatus();
		}else{
			LogUtils.e(TAG_NETWORK_STATUS,"getSessionContext is  null");
		}
		updateNetWorkStatus(status);
		
		// Button1 sends RequestScreenShot and button2 only closes the dialog. Both listeners hide
		// the dialog before doing anything else.
		mRequestSreenShotDlg = new ExpandDialog(this);
		mRequestSreenShotDlg.setText4Message(getString(R.string.screen_shot_act_dlg_text));
		mRequestSreenShotDlg.setText4Button1(getString(R.string.screen_shot_act_dlg_confirm),
				getResources().getColor(R.color.exit_app_confirm_btn_color));
		mRequestSreenShotDlg.setOnClickListener4Button1(new RequestScreenShotConfirmOnClick());
		mRequestSreenShotDlg.setText4Button2(getString(R.string.screen_shot_act_dlg_cancel),
				this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mRequestSreenShotDlg.setOnClickListener4Button2(new RequestScreenShotCancelOnClick());
		
		
		// This dialog has only a retry button, which sends RetryCoursewareExtract.
		mRetryCoursewareExtractDlg = new ExpandDialog(this);
		mRetryCoursewareExtractDlg.setText4Message(getString(R.string.extract_courseware_retry_dlg_text));
		mRetryCoursewareExtractDlg.setText4Button1(this.getString(R.string.transfer_courseware_retry),
				this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mRetryCoursewareExtractDlg.setOnClickListener4Button1(new RetryExtractCoursewareOnClick());
		
		
		
		
		// Button1 sends RetryIcplayerExtract. Button2 shares ExtractErrorConfirmOnClick with the
		// extract-error dialogs, which logs out.
		mRetryIcplayerExtractDlg = new ExpandDialog(this);
		mRetryIcplayerExtractDlg.setText4Message(getString(R.string.extract_icplayer_retry_dlg_text));
		mRetryIcplayerExtractDlg.setText4Button1(this.getString(R.string.transfer_courseware_retry),
				this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mRetryIcplayerExtractDlg.setOnClickListener4Button1(new RetryExtractIcplayerOnClick());
		mRetryIcplayerExtractDlg.setText4Button2(this.getString(R.string.confirm_to_exit_icr),
				this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mRetryIcplayerExtractDlg.setOnClickListener4Button2(new ExtractErrorConfirmOnClick());
		
		
		mTransferCoursewareOutOfSpaceDlg = new ExpandDialog(this);
		mTransferCoursewareOutOfSpaceDlg.setText4Message(getString(R.string.transfer_courseware_retry_dlg_text));
		mTransferCoursewareOutOfSpaceDlg.setText4Button1(getString(R.string.transfer_courseware_retry),
				this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mTransferCoursewareOutOfSpaceDlg.setOnClickListener4Button1(new RequestTransferCoursewareOnClick());
		
		// The batch-mode error dialog offers re-download
		// (RequestTransferCoursewareForExtractError) or exit. The single-package mExtractErrorDlg
		// below offers only exit.
		mExtractErrorBatchDlg=new ExpandDialog(this);
		mExtractErrorBatchDlg.setText4Message(getString(R.string.transfer_courseware_dlg_text));
		mExtractErrorBatchDlg.setText4Button1(getString(R.string.transfer_courseware_retry),this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mExtractErrorBatchDlg.setOnClickListener4Button1(new RequestCoursewareZipFileOnClick());
		mExtractErrorBatchDlg.setText4Button2(this.getString(R.string.confirm_to_exit_icr), this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mExtractErrorBatchDlg.setOnClickListener4Button2(new ExtractErrorConfirmOnClick());
		
		mExtractErrorDlg=new ExpandDialog(this);
		mExtractErrorDlg.setText4Message(getString(R.string.extract_courseware_error_dlg_text));
		mExtractErrorDlg.setText4Button1(this.getString(R.string.confirm_to_exit_icr), this.getResources().getColor(R.color.exit_app_confirm_btn_color));
		mExtractErrorDlg.setOnClickListener4Button1(new ExtractErrorConfirmOnClick());
		// ClassStateSynDialogHelper owns the state-restore countdown and retry dialog. onDestroy
		// releases it.
		mClassStateSynDialogHelper = new ClassStateSynDialogHelper(this);
		
		mLoginConfirmDlg=new ExpandDialog(this);
		mLoginConfirmDlg.setCancelable(false);

		
		//设置全局监听，监听页面上是否有编辑事件，若有调整视图
		outerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() {
				adjustWindow();
			}
		});
	}
	
	// A new PlayerJsBridge is created per activity so its load callbacks reach mPlayerListener.
	// The shared IcrJsBridge singleton is injected alongside it. The singleton is then given the
	// container's JsEventCenter, which is how native code pushes events into the page.
	private void initBridge()
	{
		PlayerJsBridge icrBridge = new PlayerJsBridge();
		icrBridge.setPlayerListener(mPlayerListener);
		
		IWebViewContainer webViewContainer = mWebDelegate.getWebContainer();
		IBridge xWalkBridge = webViewContainer.getWebView().getJsBridge();
		xWalkBridge.injectToJs(ICR_BRIDGE, icrBridge);
		xWalkBridge.injectToJs(ICR_OLD_BRIDGE, IcrJsBridge.getInstance());
		JsEventCenter jsEventCenter = webViewContainer.getJsEventCenter();
		
		IcrJsBridge.getInstance().setJsEventCenter(jsEventCenter);
		
	}
	
	// prepareSwitchPage is deliberately empty. onPageLoaded sends PlayerEventLoad only the first
	// time; setting firstLoaded also enables keyboard-offset calls to the page. Each onMainLoaded
	// call sets mIsCoursewareLoaded, which stops the transfer and extract processors from showing
	// routine progress. It then sends CoursewareLoaded followed by StateRestore, in that order.
	private PlayerJsBridge.IPlayerListener mPlayerListener = new PlayerJsBridge.IPlayerListener(){

		@Override
		public void prepareSwitchPage(int index, int leadingPage, boolean backword) {
		}

		@Override
		public void onPageLoaded() {
			if (!firstLoaded) {
				firstLoaded = true;
				UIManager uiManager = UIManager.getInstance();
				Message loadedMsg = MessageFactory.createMessage("PlayerEventLoad","");
				uiManager.sendMessage(loadedMsg);
				log("Page loaded");
			}
		}

		@Override
		public void onMainLoaded() {
			log("Page onMainLoaded");
			log("课件加载成功");
			mIsCoursewareLoaded = true;
			UIManager uiManager = UIManager.getInstance();
			Message loadedMsg = MessageFactory.createMessage("CoursewareLoaded","");
			uiManager.sendMessage(loadedMsg);
			
			Message message = MessageFactory.createMessage("StateRestore", "");
			uiManager.sendMessage(message);
		}
		
	};
	
	// super.onDestroy runs first. The activity then detaches itself from the IcrJsBridge singleton
	// so the bridge no longer calls into it, stops panel animations and dialogs, and finally
	// announces CoursewareDisplayUI_finish so other parts can clear playback state.
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		IcrJsBridge.getInstance().removeProcessor(this);
		if (mClassStateSynDialogHelper != null){
			mClassStateSynDialogHelper.release();
		}
		
		if(mStudentContainer!=null){
			mStudentContainer.closeResponder();
			mStudentContainer.stopShowFlower();
			mStudentContainer.stopThanksAnim();
		}
		hideRequestScreenShotDlg();
		hideRetryCoursewareExtractDlg();
		hideTransferCoursewareOutOfSpaceDlg();
		hideExtractErrorDlg();
		LogUtils.d("COURSEWAREDISPLAY_UI_FINISH 清理课件播放状态位", new LogTag[] { LogTag.UI });
		Message msg = MessageFactory.createMessage("CoursewareDisplayUI_finish", "");
		UIManager.getInstance().sendMessage(msg);
	}
	
	// Sends LoginConfirm carrying a LoginRequest with request code 2. This payload is what
	// separates a confirmed login from the cancel path in LoginConfirmCancelOnClick, which sends
	// LoginConfirm with no properties.
	private void startLogin()
	{
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setRequestCode(2);
		Message message = MessageFactory.createMessage("LoginConfirm",loginRequest);
		UIManager.getInstance().sendMessage(message);
	}
	
	
	/**
	 * 加载icplayer
	 * @param message
	 */
	private synchronized boolean checkAndLoadUrl(String message)
	{
		boolean result = true;
		
		if ( mIsIcPlayerLoaded )
			logw("Multi load");
		else {
			CoursewareDisplayInfo cdi = IcrJsonUtils.createFromJson(message,CoursewareDisplayInfo.class);
			if ( cdi == null || cdi.getUrl() == null) {
				loge("Invalid show courseware info received "+message);
				result = false;
			}
			else{
				// launchUrl is stored before loadUrl. The flag is set only after the load call, so
				// a failed parse never blocks a later retry.
				launchUrl = cdi.getUrl();
				log("loadUrl 加载icplayer");
				loadUrl(launchUrl);
				log("Show courseware "+launchUrl);
				mIsIcPlayerLoaded = true;
			}
		}
		return result;
	}
	
	
	/**
	 * 从message获取奖励信息
	 * @param message
	 * @return
	 */
	private RewardRequest parseRewardInfo(Message message){
		RewardRequest rewardRequest = null;
		
		if(message != null ){
			if(StringUtils.isNotBlank(message.getProperties())){
				rewardRequest = IcrJsonUtils.createFromJson(message.getProperties(), RewardRequest.class);
				if(rewardRequest != null && 
						StringUtils.isNotBlank(rewardRequest.getItem()) &&
						rewardRequest.getNum() > 0){
					return rewardRequest;
				}
				LogUtils.d(TAG_REWARD, "rewardRequest info is error");
			}else{
				LogUtils.d(TAG_REWARD, "getProperties is null");
			}
		}else{
			LogUtils.d(TAG_REWARD, "message is null");
		}
		return null;
	}
	
	// Maps each message name to its processor object. unRegisterUIProcessor removes the same
	// objects by reference in a different order, so any processor added here must also be added
	// there.
	@Override
	protected void registerUIProcessor()
	{
		UIManager uiManager = UIManager.getInstance();
		uiManager.registerProcessor("LoadIcPlayer", mLoadIcPlayerProcessor);
		uiManager.registerProcessor("SendFlower", mSendFlowerProcessor);
		uiManager.registerProcessor("StopReward", mStopRewardProcessor);
		uiManager.registerProcessor("ShowPushScreen", mShowPushProcessor);
		uiManager.registerProcessor("LockScreen", mLockScreenProcessor);
		uiManager.registerProcessor("ShowEndLesson", mClassEndResultProcessor);
		uiManager.registerProcessor("CoursewareTransferState", mCoursewareFullTransferStatetProcessor);
		uiManager.registerProcessor("CoursewareZipsTransferState", mCoursewareTransferStatetProcessor);
		uiManager.registerProcessor("CoursewareExtractState", mCoursewareExtractStatetProcessor);
		uiManager.registerProcessor("StateRestoreCallback", mStateRestoreTipProcessor);
		uiManager.registerProcessor("NetworkError", mNetWorkErrorProcessor);
		uiManager.registerProcessor("ShowScreenShotConfirmDlg", mRequestScreenShotProcessor);
		uiManager.registerProcessor("HidewScreenShotConfirmDlg", mHideRequestScreenShotDlgProcessor);
		uiManager.registerProcessor("WaiteTransferCourseware", mWaiteTransferCoursewareProcessor);
		uiManager.registerProcessor("NetworkStatusSerious", mNetWorkStatusSerious);
		uiManager.registerProcessor("ExtractOutOfDiskSpace", mExtractOutOfDiskSpace);
		uiManager.registerProcessor("TransferCoursewareOutOfDiskSpace", mTransferCoursewareOutOfDiskSpace);
		uiManager.registerProcessor("StateRestoreStatusCallback",mStateRestoreStatusCallbackProcessor);
		uiManager.registerProcessor("StudentLoginConfirmCallback", mLoginConfirmProcessor);
		uiManager.registerProcessor("IcplayerExtractState", mIcplayerExtractStatetProcessor);
		uiManager.registerProcessor("RespondInit", mRespondInitProcessor);
		uiManager.registerProcessor("RespondUpdate", mRespondUpdateProcessor);
		uiManager.registerProcessor("RespondEnd", mRespondEndProcessor);
		uiManager.registerProcessor("CoursewarePageNotReady", mCoursewarePageNotReadyProcessor);
		uiManager.registerProcessor("NetworkState", mNetWorkStateProcessor);
		uiManager.registerProcessor("RandomRollCall", mRandomRollCallProcessor);
		uiManager.registerProcessor("CoursewareDisplay", mShowCoursewareProcessor);
		uiManager.registerProcessor("VRClassWarn", mVRWarnProcessor);
		uiManager.registerProcessor("CheckVersionCallback", mVersionCheckProcessor);
	}
	
	@Override
	protected void unRegisterUIProcessor()
	{
		UIManager uiManager = UIManager.getInstance();
		uiManager.unRegisterProcessor(mLoadIcPlayerProcessor);
		uiManager.unRegisterProcessor(mSendFlowerProcessor);
		uiManager.unRegisterProcessor(mStopRewardProcessor);
		uiManager.unRegisterProcessor(mShowPushProcessor);
		uiManager.unRegisterProcessor(mLockScreenProcessor);
		uiManager.unRegisterProcessor(mClassEndResultProcessor);
		uiManager.unRegisterProcessor(mStateRestoreTipProcessor);
		uiManager.unRegisterProcessor(mCoursewareTransferStatetProcessor);
		uiManager.unRegisterProcessor(mCoursewareExtractStatetProcessor);
		uiManager.unRegisterProcessor(mNetWorkErrorProcessor);
		uiManager.unRegisterProcessor(mRequestScreenShotProcessor);
		uiManager.unRegisterProcessor(mHideRequestScreenShotDlgProcessor);
		uiManager.unRegisterProcessor(mWaiteTransferCoursewareProcessor);
		uiManager.unRegisterProcessor(mNetWorkStatusSerious);
		uiManager.unRegisterProcessor(mExtractOutOfDiskSpace);
		uiManager.unRegisterProcessor(mTransferCoursewareOutOfDiskSpace);
		uiManager.unRegisterProcessor(mStateRestoreStatusCallbackProcessor);
		uiManager.unRegisterProcessor(mLoginConfirmProcessor);
		uiManager.unRegisterProcessor(mIcplayerExtractStatetProcessor);
		uiManager.unRegisterProcessor(mRespondInitProcessor);
		uiManager.unRegisterProcessor(mRespondUpdateProcessor);
		uiManager.unRegisterProcessor(mRespondEndProcessor);
		uiManager.unRegisterProcessor(mCoursewarePageNotReadyProcessor);
		uiManager.unRegisterProcessor(mNetWorkStateProcessor);
		uiManager.unRegisterProcessor(mRandomRollCallProcessor);
		uiManager.unRegisterProcessor(mShowCoursewareProcessor);
		uiManager.unRegisterProcessor(mVRWarnProcessor);
		uiManager.unRegisterProcessor(mCoursewareFullTransferStatetProcessor);
		uiManager.unRegisterProcessor(mVersionCheckProcessor);
	}
	
	/**
	 * 解码生成Bitmap
	 * @param bitmap 把数据解码成bitmap， 若为空不做处理
	 * @param isNeedChangeBrightness 是否需要调整亮度（第一次恢复已经调整，无需再次调整）
	 */
	public void decodeScreenShotData(Bitmap bitmap, boolean isNeedChangeBrightness) {
		if ( mStudentContainer != null ){
			hideRequestScreenShotDlg();
			mStudentContainer.decodeScreenShotData(bitmap);
		}
	}
	
	// Shows the panel's default waiting image. mShowPushProcessor uses it when a push message
	// arrives with empty properties.
	private void showWaitSyncImage() {
		if(mStudentContainer != null){
			mStudentContainer.decodeDefaultSyncData();
		}
	}

	// Device keys are locked only while the activity is in the foreground: unlocked here and
	// locked again in onResume.
	@Override
	public void onPause()
	{
		super.onPause();
		DeviceKeyLocker.unlockDevice(this);
	}
	
	// Besides relocking device keys, this brings the foreground locker in line with the current
	// KEEP_FOREGROUND flag, so a changed debug setting takes effect on the next resume.
	@Override
	public void onResume()
	{
		super.onResume();
		DeviceKeyLocker.lockDevice(this);
		if ( DebugUtils.getState(DebugBoolItems.KEEP_FOREGROUND) ) {
			if ( mForegroundLocker == null ){
				LogUtils.d("最新状态是需要锁定，但当前未锁定，启用锁定", new LogTag[]{LogTag.KEEP_FOREGROUND});
				mForegroundLocker = new ForegroundLocker();
				mForegroundLocker.lock(this);
			}
		}
		else if ( mForegroundLocker != null ){
			LogUtils.d("最新状态是无需锁定，但当前已锁定，解锁", new LogTag[]{LogTag.KEEP_FOREGROUND});
			mForegroundLocker.unlock();
			mForegroundLocker = null;
		}
	}

	// Back is consumed so students cannot leave the lesson with it. Every other key returns false
	// without calling super, so the activity's default key handling does not run here.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		
		return false;
	}
	
	/** native 级锁屏/解除锁屏
	 * @param isLock
	 */
	public void nativeLockScreen(boolean isLock){
		LogUtils.d(TAG_LOCKSCREEN, "Native锁屏/解除锁屏:" + isLock);
		if (mStudentContainer != null){
			mStudentContainer.lockScreen(isLock, true);
			if (!isLock) {
				//解锁的时候隐藏
				LogUtils.d(TAG_LOCKSCREEN, "隐藏文件传输进度");
				mStudentContainer.setCoursewareStateVisiable(false);
			}
		}
	}

	/** 显示奖励
	 * @param rewardRequest
	 */
	public void showFlower(RewardRequest rewardRequest){
		String rewardType = rewardRequest.getItem();
		LogUtils.d(TAG_REWARD, "rewardType:"+ rewardType);
		if(REWARD_TYPE_FLOWER.equals(rewardType)){
			if(mStudentContainer != null){
				int num = rewardRequest.getNum();
				LogUtils.d(TAG_REWARD, "showFlower:"+num);
				mStudentContainer.showFlower(num);
			}else{
				LogUtils.w(TAG_REWARD, "REWARD_TYPE_FLOWER show flower fail, mStudentContainer is null");
			}
		}else if(REWARD_TYPE_THUMBS_UP.equals(rewardType)){
			if(mStudentContainer != null){
				mStudentContainer.stopShowFlower();
				mStudentContainer.showRewardAnim();
				VibratorUtil.vibrate(this.getApplicationContext());
				LogUtils.d(TAG_REWARD, "show reward");
			}else{
				LogUtils.w(TAG_REWARD, "REWARD_TYPE_THUMBS_UP show reward fail, mStudentContainer is null");
			}
		}else if(REWARD_TYPE_THANKS.equals(rewardType)){
			if(mStudentContainer != null){
				String sourceUserName = "";
				if(rewardRequest.getIsAnonymous()){
					sourceUserName = AppApplication.getAppContext().getString(R.string.thanks_anonymous);
				}else{
					sourceUserName = rewardRequest.getSourceUserName();
				}
				LogUtils.d(TAG_REWARD, "播放感谢动画");
				mStudentContainer.showThanksAnim(sourceUserName);
			}
			LogUtils.d(TAG_REWARD, "show thanks");
		}else{
			LogUtils.d(TAG_REWARD, "unknown rewardType :"+ rewardType);
		}
	}
	
	// Static helpers that tag messages with COURSEWARE_DISPLAY only, unlike the feature tag arrays
	// above.
	private static void logw(String message)
	{
		LogUtils.w(message,LogTag.COURSEWARE_DISPLAY);
	}
	
	private static void loge(String message)
	{
		LogUtils.e(message,null,LogTag.COURSEWARE_DISPLAY);
	}
	
	private static void log(String message)
	{
		LogUtils.d(message,LogTag.COURSEWARE_DISPLAY);
	}


	/** 拖动窗口，让出输入区域
	 * @param DOMClientRect
	 */
	@Override
	public void notifyCurrentInputArea(RectF DOMClientRect, int currentPageHeight){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenHeight = dm.heightPixels;
		float offset = screenHeight/currentPageHeight;
		eventY = DOMClientRect.bottom*offset;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onMoveWindowView();

			}
		});
	}

	// 显示对话框：请求截屏
	private void showRequestScreenShotDlg() {
		if (mRequestSreenShotDlg != null && !mRequestSreenShotDlg.isShowing()) {
			mRequestSreenShotDlg.show();
		} else {
			LogUtils.d(TAG_SYNCSCREENSHOT, "mRequestSreenShotDlg is null or isShowing");
		}
	}
	
	//隐藏对话框：请求截屏
	private void hideRequestScreenShotDlg() {
		if (mRequestSreenShotDlg != null && mRequestSreenShotDlg.isShowing()) {
			mRequestSreenShotDlg.dismiss();
		}
	}
	
	private void showRetryCoursewareExtractDlg() {
		if (mRetryCoursewareExtractDlg != null && !mRetryCoursewareExtractDlg.isShowing()) {
			mRetryCoursewareExtractDlg.show();
		} else {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "mRetryCoursewareExtractDlg is null or isShowing");
		}
	}
	
	private void hideRetryCoursewareExtractDlg() {
		if (mRetryCoursewareExtractDlg != null && mRetryCoursewareExtractDlg.isShowing()) {
			mRetryCoursewareExtractDlg.dismiss();
		}
	}
	
	// 显示对话框：解压缩icplayer失败
	private void showRetryIcplayerExtractDlg() {
		if (mRetryIcplayerExtractDlg != null && !mRetryIcplayerExtractDlg.isShowing()) {
			mRetryIcplayerExtractDlg.show();
		} else {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "mRetryCoursewareExtractDlg is null or isShowing");
		}
	}
	
	//隐藏对话框：重新解压icplayer
	private void hideRetryIcplayerExtractDlg() {
		if (mRetryIcplayerExtractDlg != null && mRetryIcplayerExtractDlg.isShowing()) {
			mRetryIcplayerExtractDlg.dismiss();
		}
	}
	
	private void showTransferCoursewareOutOfSpaceDlg() {
		if (mTransferCoursewareOutOfSpaceDlg != null && !mTransferCoursewareOutOfSpaceDlg.isShowing()) {
			mTransferCoursewareOutOfSpaceDlg.show();
		} else {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "mTransferCoursewareOutOfSpaceDlg is null or isShowing");
		}
	}
	
	private void hideTransferCoursewareOutOfSpaceDlg() {
		if (mTransferCoursewareOutOfSpaceDlg != null && mTransferCoursewareOutOfSpaceDlg.isShowing()) {
			mTransferCoursewareOutOfSpaceDlg.dismiss();
		}
	}
	
	
	// Does nothing when the session or lesson info is missing. Batch lessons get the dialog with
	// re-download and exit; single-package lessons get the exit-only dialog.
	private void showExtractErrorDlg(){
		if (ClassroomManager.getInstance().getSessionContext() != null
				&& ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null){
			if (ClassroomManager.getInstance().getSessionContext().getLessonInfo().isCoursewareMultiple()){
				LogUtils.d(TAG_COURSEWARE_RECEIVE, "显示“重试解压”或“退出课堂”对话框");
				if (mExtractErrorBatchDlg != null && !mExtractErrorBatchDlg.isShowing()) {
					mExtractErrorBatchDlg.show();
				} else {
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "mExtractErrorBatchDlg is null or isShowing");
				}
			}else{
				LogUtils.d(TAG_COURSEWARE_RECEIVE, "显示“退出课堂”对话框");
				if (mExtractErrorDlg != null && !mExtractErrorDlg.isShowing()) {
					mExtractErrorDlg.show();
				} else {
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "mExtractErrorDlg is null or isShowing");
				}
			}
		}
	}
	
	// Re-reads isCoursewareMultiple and dismisses only the dialog that matches the current mode.
	private void hideExtractErrorDlg() {
		if (ClassroomManager.getInstance().getSessionContext() != null
				&& ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null){
			if (ClassroomManager.getInstance().getSessionContext().getLessonInfo().isCoursewareMultiple()){
				if (mExtractErrorBatchDlg != null && mExtractErrorBatchDlg.isShowing()) {
					mExtractErrorBatchDlg.dismiss();
				} 
			}else{
				if (mExtractErrorDlg != null && mExtractErrorDlg.isShowing()) {
					mExtractErrorDlg.dismiss();
				} 
			}
		}
	}
	
	//退出ICR Act按钮单击事件处理
	private class ExtractErrorConfirmOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "extract error exit app onclick");
			
			hideExtractErrorDlg();
			hideRetryIcplayerExtractDlg();
			UIManager.getInstance().sendMessage(
					MessageFactory.createMessage("Logout"));
		}
	}
	
	
	// Button1 of the batch extract-error dialog. It asks for the failed packages to be transferred
	// again rather than retrying extraction locally.
	private class RequestCoursewareZipFileOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "Request Transfer error Courseware zip onclick");
			
			hideExtractErrorDlg();
			hideRetryIcplayerExtractDlg();
			UIManager.getInstance().sendMessage(
					MessageFactory.createMessage("RequestTransferCoursewareForExtractError"));
		}
	}
	
	// 重新解压缩icplayer按钮单击事件处理
	private class RetryExtractIcplayerOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "retry extract Icplayer onclick");
			hideRetryIcplayerExtractDlg();
			Message message = MessageFactory.createMessage("RetryIcplayerExtract");
			UIManager.getInstance().sendMessage(message);
		}
	}
	
	// 重新解压缩课件包按钮单击事件处理
	private class RetryExtractCoursewareOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "retry extract courseware onclick");
			hideRetryCoursewareExtractDlg();
			Message message = MessageFactory.createMessage("RetryCoursewareExtract");
			UIManager.getInstance().sendMessage(message);
		}
	}

	// 取消按钮单击事件处理
	private class RequestScreenShotCancelOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_SYNCSCREENSHOT, "Cancel ScreenShot dlg onclick");
			hideRequestScreenShotDlg();
		}
	}
	
	// 请求截屏按钮单击事件处理
	private class RequestScreenShotConfirmOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_SYNCSCREENSHOT, "request ScreenShot onclick");
			hideRequestScreenShotDlg();
			Message message = MessageFactory.createMessage("RequestScreenShot");
			UIManager.getInstance().sendMessage(message);
		}
	}
	
	// 请求重新下载课件包按钮单击事件处理
	private class RequestTransferCoursewareOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "Request Transfer Courseware onclick");
			hideTransferCoursewareOutOfSpaceDlg();
			Message message = MessageFactory.createMessage("RequestTransferCourseware");
			UIManager.getInstance().sendMessage(message);
		}
	}

	// 接收UI下发的接口，加载课件
	private IUIProcessor mShowCoursewareProcessor = new IUIProcessor()
	{
		@Override
		public void process(Message message)
		{
			log("开始播放课件");
			LoadMainInfo loadMainInfo = IcrJsonUtils.createFromJson(message.getProperties(), LoadMainInfo.class);
			if(loadMainInfo!=null){
				try {
					String rootPath = URLEncoder.encode(loadMainInfo.getUrl(),"UTF-8");
					String docPath = URLEncoder.encode(loadMainInfo.getRefPath(),"UTF-8");
					String stateRestoreToken = URLEncoder.encode(loadMainInfo.getStateToken(),"UTF-8");
					String startPageIndex = loadMainInfo.getStartPageIndex();
					if (startPageIndex != null) {
						startPageIndex = URLEncoder.encode(startPageIndex, "UTF-8");
					}
					
					String jsString = String.format("javascript:window.loadMain('%s','%s', '%s','%s')", rootPath, docPath,stateRestoreToken,startPageIndex);
					loadUrl(jsString);
					
					
					boolean coursewareSpiltFlag = ClassroomManager.getInstance().getSessionContext().getLessonInfo().isCoursewareMultiple();
					if (coursewareSpiltFlag == false){
						// 课件整包分发时，在加载课件时隐藏课件进度
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件整包分发，加载课件时隐藏控件");
						if (mStudentContainer != null) {
							mStudentContainer.setCoursewareStateVisiable(false);
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					LogUtils.e(TAG_COURSEWARE_DISPLAY,"encode 失败", e);
				}
			}else{
				loge("LoadMainInfo 转换失败");
			}
		}
	};	
	
	// 接口LoadIcPlayer(UI=>H5的处理器)
	private IUIProcessor mLoadIcPlayerProcessor = new IUIProcessor()
	{
		@Override
		public void process(Message message)
		{
			if (mIsIcPlayerLoaded)
				logw("Multi load");
			else if (message == null || message.getProperties() == null)
			{
				loge("Invalid show courseware message received "+message);
			}
			else
			{
				if (checkAndLoadUrl(message.getProperties()))
					log("调用IcPlayer加载接口成功");
				else
					loge("调用IcPlayer加载接口失败");
			}
		}
	};

	// mIsIcPlayerLoaded is set only by checkAndLoadUrl. mIsCoursewareLoaded is set by onMainLoaded
	// and, once true, switches the transfer and extract processors into error-only handling.
	private boolean mIsIcPlayerLoaded = false; // 保证IcPlayer的加载只加载一次
	private boolean mIsCoursewareLoaded = false;// 课件是否已加载

	// 发送花朵(UI=>H5的处理器)
	private IUIProcessor mSendFlowerProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			RewardRequest rewardRequest = parseRewardInfo(message);
			if(rewardRequest != null){
				showFlower(rewardRequest);
			}else{
				LogUtils.d(TAG_REWARD, "checkRewardInfo is false");
			}
		}
	};


	// 停止感谢动画(UI=>H5的处理器)
	private IUIProcessor mStopRewardProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			RewardRequest rewardRequest  = IcrJsonUtils.createFromJson(message.getProperties(), RewardRequest.class);
			if(rewardRequest != null){
				if (!TextUtils.isEmpty(rewardRequest.getItem()) && RewardType.THANKS.getType().equals(rewardRequest.getItem())) {
					if(mStudentContainer != null){
						mStudentContainer.stopThanksAnim();
					}
				}else{
					LogUtils.d(TAG_REWARD, "rewardRequest type  error");
				}
			}else{
				LogUtils.d(TAG_REWARD, "rewardRequest is null");
			}
		}
	};

	// 显示推屏(UI=>H5的处理器)
	private IUIProcessor mShowPushProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			if(message != null){
				if(StringUtils.isNotBlank(message.getProperties())){
					ScreenShotUIMsg screenShotUIMsg = IcrJsonUtils.createFromJson(message.getProperties(), ScreenShotUIMsg.class);
					if(screenShotUIMsg != null){
						if(screenShotUIMsg.getType() == 2){
							//展示数据
							LogUtils.d(TAG_SYNCSCREENSHOT, "Buffer show bitmap:" + message.getProperties());
							String md5 = screenShotUIMsg.getMd5();
							//从应用上下文拿去截图数据
							if (ClassroomManager.getInstance().getSessionContext().getScreenShotInfo() != null){
								if (ClassroomManager.getInstance().getSessionContext().getScreenShotInfo().getScreenshotMd5().equals(md5)){
									byte[] screenShotData = ClassroomManager.getInstance().getSessionContext().getScreenShotInfo().getScreenShotData();
									if(screenShotData != null && screenShotData.length != 0){
										//将字节数据转换为bitmap
										Bitmap continaerBitmap = ImageUtil.getBitmapFromBytes(screenShotData);
										if(continaerBitmap != null){
											//将bitmap数值传入容器
											decodeScreenShotData(continaerBitmap, true);
										}else{
											long timeStamp = System.currentTimeMillis();
											LogUtils.e(TAG_SYNCSCREENSHOT, "time:" + timeStamp + " 将数据转换成bitmap失败！data size:" + screenShotData.length);
											//保存解码失败的截图数据
											FileUtils.writeToFile(PathConf.SCREEN_SHOT_DIR + "error_screenshot_" + timeStamp, screenShotData);
											//重新发送截屏请求
											LogUtils.d(TAG_SYNCSCREENSHOT, "重新请求推屏数据");
											Message screenShotMsg = MessageFactory.createMessage("RequestScreenShot", new ScreenShotRequest(2));
											UIManager.getInstance().sendMessage(screenShotMsg);
											//重新请求时，进行TOAST提醒
											showH5MessageBoxToast(getString(R.string.screen_shot_act_error_data_decode), 3000L, false, false, false, true);
										}
									}else{
										LogUtils.e(TAG_SYNCSCREENSHOT, "推屏字节数据不存在！");
									}
								}else{
									LogUtils.e(TAG_SYNCSCREENSHOT, "要显示的Md5与内存中的数据不一致;【ui md5:" + md5 + ", sessionContext md5:" + ClassroomManager.getInstance().getSessionContext().getScreenShotInfo().getScreenshotMd5() + "】");
								}
							}else{
								LogUtils.e(TAG_SYNCSCREENSHOT, "推屏数据已被清空！");
							}
						}else if(screenShotUIMsg.getType() == 0){
							LogUtils.d(TAG_SYNCSCREENSHOT, "screen hide");
							//adjust bitmap to null!!
							decodeScreenShotData(null, false);
						}else if(screenShotUIMsg.getType() == 1){
							LogUtils.d(TAG_SYNCSCREENSHOT, "screen hide and screen lock!");
							//adjust bitmap to null!!
							decodeScreenShotData(null, false);
						}else{
							LogUtils.d(TAG_SYNCSCREENSHOT, "unknow message from act! ignore it");
						}
					}else{
						LogUtils.e(TAG_SYNCSCREENSHOT, "推屏UI消息转换失败！");
					}
				}else{
					//展示等待的图像
					LogUtils.d(TAG_SYNCSCREENSHOT, "screenShotResponse show waite sync image");
					showWaitSyncImage();
				}
			}else{
				LogUtils.d(TAG_SYNCSCREENSHOT, "rec syncscreenshot UI msg,but msg is null! ignore it");
			}
		}
	};

	// 推屏态锁屏(UI=>H5的处理器)
	private IUIProcessor mLockScreenProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			if(message != null && message.getProperties() != null){
				String properties = message.getProperties();
				LockScreenResponse lockScreenResponse = IcrJsonUtils.createFromJson(properties, LockScreenResponse.class);
				if(lockScreenResponse != null){
					boolean isLock = lockScreenResponse.getLock() == 0 ? true :false;
					nativeLockScreen(isLock);
				}else{
					LogUtils.d(TAG_LOCKSCREEN, "lockScreenResponse convert from json is null! ignore it");
				}
			}else{
				LogUtils.d(TAG_LOCKSCREEN, "rec screenlock UI msg,but msg is null! ignore it");
			}
		}
	};

	// 结束课堂广播事件(UI=>H5的处理器)
	private IUIProcessor mClassEndResultProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LogUtils.d("UI层收到退出课堂指令", new LogTag[] { LogTag.UI, LogTag.END_CLASS });
			hidePopupDialogIfNeeded();
			ClassEndResponse classEndResponse = MessageFactory.createFromProperties(message, ClassEndResponse.class);
			String confirmTip = classEndResponse == null || classEndResponse.getMessage() == null ? getString(R.string.exit_app_msg_class_end) : classEndResponse.getMessage();
			showH5MessageBoxToast(confirmTip, 2000, false, false, false, true);
			//提示显示后延迟退出应用
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.d("课件播放界面执行关闭", new LogTag[]{LogTag.UI, LogTag.END_CLASS});
					ActivityUtils.exitApp(CoursewareDisplayUI.this);
				}
			}, 2000);

		}
	};
	
	// Set only by onPageLoaded. adjustWindow and onMoveWindowView call triggerInputMethodPopup
	// only once it is true, so offsets are never sent to a page that has not loaded.
	private boolean firstLoaded = false;
	
	//状态恢复提示更新广播事件(UI=>H5的处理器)
	private IUIProcessor mStateRestoreTipProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			StateRestoreTip tip = MessageFactory.createFromProperties(message, StateRestoreTip.class);
			if(tip!=null){
				long duration = tip.isRestoring() ? 0 : 3000;
				showH5MessageBoxToast(tip.getTip(), duration ,false,false,false,true);
			}else{
				LogUtils.w("收到无效状态恢复信息更新，关闭提示，message = " + message);
				hideH5MessageBox();
			}
		}
	};
	
	
	//状态恢复的状态回调广播事件(UI=>H5的处理器)
	private IUIProcessor mStateRestoreStatusCallbackProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			ClassStateSyncCallBack callback = MessageFactory.createFromProperties(message, ClassStateSyncCallBack.class);
			if(callback != null){
				if(callback.getStatus() == 1){
					LogUtils.d(TAG_SYNC_CLASS_STATUS, "显示倒计时 状态恢复对话框");
					mClassStateSynDialogHelper.showClassStateSynDialog(false);
				}else if(callback.getStatus() == 2){
					LogUtils.d(TAG_SYNC_CLASS_STATUS, "关闭 状态恢复对话框");
					mClassStateSynDialogHelper.hideClassStateSynDialog();
				}else if(callback.getStatus() == 3){
					LogUtils.d(TAG_SYNC_CLASS_STATUS, "显示重试 状态恢复对话框");
					mClassStateSynDialogHelper.showClassStateSynDialog(true);
				}else{
					LogUtils.w(TAG_SYNC_CLASS_STATUS, "未知的状态恢复的状态回调，忽略 " + message);
				}
			}else{
				LogUtils.w(TAG_SYNC_CLASS_STATUS, "收到无效状态恢复的状态回调，忽略 " + message);
			}
		}
	};


	//NetworkError广播事件处理(UI=>H5的处理器)
	private IUIProcessor mNetWorkErrorProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			showH5MessageBoxToast(getString(R.string.network_error), 3000,false,false,false,true);
		}
	};

	// Handles batch-package progress, and keeps running after courseware is loaded. Every valid
	// update dismisses the retry-extract dialog. When finished equals total, the progress view is
	// hidden and a finish toast is shown; otherwise the text is finished/total, so 3 of 5 shows
	// "3/5". Zero of zero counts as complete.
	private IUIProcessor mCoursewareTransferStatetProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			CoursewareBatchProgress coursewareBatchProgress = MessageFactory.createFromProperties(message,CoursewareBatchProgress.class);
			String stateText;
			if(coursewareBatchProgress != null){
				hideRetryCoursewareExtractDlg();
				if (coursewareBatchProgress.getCountFinished() == coursewareBatchProgress.getTotal()){
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件包总数与完成数相同，隐藏进度");
					if (mStudentContainer != null) {
						mStudentContainer.setCoursewareStateVisiable(false);
					}else{
						LogUtils.e(TAG_COURSEWARE_RECEIVE, "mStudentContainer 为空");
					}
					showH5MessageBoxToast(getString(R.string.transfer_courseware_finish), 3000,false,false,false,true);
				}else{
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件包总数与完成数不相同，显示进度");
					//此处显示课件包下载进度
					stateText = String.format("%1$d/%2$d", coursewareBatchProgress.getCountFinished(), coursewareBatchProgress.getTotal());
					mStudentContainer.setCoursewareStateText(stateText);
				}
				if (DebugUtils.isShowCoursewareStatus()){
					mStudentContainer.updateCoursewaresTransferState(coursewareBatchProgress.getCoursewareTransferStateList());
				}
			}else{
				LogUtils.e(TAG_COURSEWARE_RECEIVE, "CoursewareBatchProgress 数据转换失败");
			}
		}
	};

	// Ignored once the courseware is loaded. States 3 and 4 both format getProgress into the
	// downloading-progress string; state 1 shows plain downloading text and state 2 shows the
	// error text.
	private IUIProcessor mCoursewareFullTransferStatetProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			
			if(mIsCoursewareLoaded){
				LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件已加载，不处理课件传输状态的显示");
			}else{
				CoursewareTransferStateResponse coursewareTransferStateResponse = MessageFactory.createFromProperties(message,CoursewareTransferStateResponse.class);
				String stateText;
				if(coursewareTransferStateResponse != null){
					hideRetryCoursewareExtractDlg();
					if (coursewareTransferStateResponse.getState() ==  1){
						stateText = getString(R.string.lesson_downloading);
						mStudentContainer.setCoursewareStateText(stateText);
					} else if (coursewareTransferStateResponse.getState() ==  3){
						stateText = String.format(getString(R.string.lesson_downloading_progress), coursewareTransferStateResponse.getProgress());
						mStudentContainer.setCoursewareStateText(stateText);
					} else if (coursewareTransferStateResponse.getState() ==  2){
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec courseware transfer state error.");
						stateText = getString(R.string.lesson_downloading_error);
						mStudentContainer.setCoursewareStateText(stateText);
					} else if (coursewareTransferStateResponse.getState() ==  4){
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec courseware transfer state finish.");
						stateText = String.format(getString(R.string.lesson_downloading_progress), coursewareTransferStateResponse.getProgress());
						mStudentContainer.setCoursewareStateText(stateText);
						// 未知下载状态
					} else {
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec unknown courseware transfer state.");
					}
				}else{
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "coursewareTransferStateResponse is null, ignore it.");
				}
			}
		}
	};


	// After the courseware is loaded, only state 2 (failure) is acted on. Before that, states 1 to
	// 4 update the text, and state 4 also shows the finish toast. On failure, a non-zero
	// getReasonResId is appended as a string resource after the fail text, then the extract-error
	// dialog is shown.
	private IUIProcessor mCoursewareExtractStatetProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			
			if(mIsCoursewareLoaded){
				LogUtils.d(TAG_COURSEWARE_RECEIVE, "课件已加载，除解压失败外不处理课件解压状态的显示");
				CoursewareExtractStateResponse coursewareExtractStateResponse = MessageFactory.createFromProperties(message,CoursewareExtractStateResponse.class);
				if(coursewareExtractStateResponse != null){
					if (coursewareExtractStateResponse.getState() ==  2){
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec courseware extract state error.");
						String stateText;
						if (coursewareExtractStateResponse.getReasonResId() != 0){
							stateText = getString(R.string.student_extract_lesson_fail);
							stateText += getString(coursewareExtractStateResponse.getReasonResId());
							mStudentContainer.setCoursewareStateText(stateText);
						}else{
							stateText = getString(R.string.student_extract_lesson_fail);
							mStudentContainer.setCoursewareStateText(stateText);
						}
						showExtractErrorDlg();
					} 
				}else{
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "coursewareExtractStateResponse is null, ignore it.");
				}
			}else{
			
				CoursewareExtractStateResponse coursewareExtractStateResponse = MessageFactory.createFromProperties(message,CoursewareExtractStateResponse.class);
				if(coursewareExtractStateResponse != null){
					String stateText;
					if (coursewareExtractStateResponse.getState() ==  1){
						stateText = getString(R.string.student_extract_lesson);
						mStudentContainer.setCoursewareStateText(stateText);
					} else if (coursewareExtractStateResponse.getState() ==  3){
						stateText = String.format(getString(R.string.student_extract_lesson_progress), coursewareExtractStateResponse.getProgress());
						mStudentContainer.setCoursewareStateText(stateText);
					} else if (coursewareExtractStateResponse.getState() ==  2){
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec courseware extract state error.");
						if (coursewareExtractStateResponse.getReasonResId() != 0){
							stateText = getString(R.string.student_extract_lesson_fail);
							stateText += getString(coursewareExtractStateResponse.getReasonResId());
							mStudentContainer.setCoursewareStateText(stateText);
						}else{
							stateText = getString(R.string.student_extract_lesson_fail);
							mStudentContainer.setCoursewareStateText(stateText);
						}
						showExtractErrorDlg();
					} else if (coursewareExtractStateResponse.getState() ==  4){
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec courseware extract state finish.");
						stateText = String.format(getString(R.string.student_extract_lesson_progress), coursewareExtractStateResponse.getProgress());
						mStudentContainer.setCoursewareStateText(stateText);
						
						//发送提示
						showH5MessageBoxToast(getString(R.string.transfer_courseware_finish), 3000,false,false,false,true);
					} else {
						LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec unknown courseware extract state.");
					}
				}else{
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "coursewareExtractStateResponse is null, ignore it.");
				}
			}
		}
	};

	
	
	// Uses the same state numbers as the courseware extract handler, but writes to the player
	// state text. State 2 also opens the retry dialog, and state 4 hides the player state view
	// after showing the final progress.
	private IUIProcessor mIcplayerExtractStatetProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			IcplayerExtractStateResponse icplayerExtractStateResponse = MessageFactory.createFromProperties(message,IcplayerExtractStateResponse.class);
			if(icplayerExtractStateResponse != null){
				String stateText;
				if (icplayerExtractStateResponse.getState() ==  1){
					stateText = getString(R.string.student_extract_icplayer);
					mStudentContainer.setPlayerStateText(stateText);
				} else if (icplayerExtractStateResponse.getState() ==  3){
					stateText = String.format(getString(R.string.student_extract_icplayer_progress), icplayerExtractStateResponse.getProgress());
					mStudentContainer.setPlayerStateText(stateText);
				} else if (icplayerExtractStateResponse.getState() ==  2){
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec Icplayer extract state error.");
					if (icplayerExtractStateResponse.getReasonResId() != 0){
						stateText = getString(R.string.student_extract_icplayer_fail);
						stateText += getString(icplayerExtractStateResponse.getReasonResId());
						mStudentContainer.setPlayerStateText(stateText);
					}else{
						stateText = getString(R.string.student_extract_icplayer_fail);
						mStudentContainer.setPlayerStateText(stateText);
					}
					showRetryIcplayerExtractDlg();
				} else if (icplayerExtractStateResponse.getState() ==  4){
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec Icplayer extract state finish.");
					stateText = String.format(getString(R.string.student_extract_icplayer_progress), icplayerExtractStateResponse.getProgress());
					mStudentContainer.setPlayerStateText(stateText);
					mStudentContainer.setPlayerStateVisiable(false);
				} else {
					LogUtils.d(TAG_COURSEWARE_RECEIVE, "rec unknown Icplayer extract state.");
				}
			}else{
				LogUtils.d(TAG_COURSEWARE_RECEIVE, "IcplayerExtractStateResponse is null, ignore it.");
			}
		}
	};
	
	
	//请求截屏的广播事(UI=>H5的处理器)
	private IUIProcessor mRequestScreenShotProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			showRequestScreenShotDlg();
		}
	};
	
	//hide请求截屏的广播事(UI=>H5的处理器)
	private IUIProcessor mHideRequestScreenShotDlgProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			hideRequestScreenShotDlg();
		}
	};
	
	
	
	// Replaces whatever courseware state text is shown with the waiting-for-teacher text.
	private IUIProcessor mWaiteTransferCoursewareProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "等待老师发送课件");
			String stateText;
			stateText = getString(R.string.wait_teacher_transfer_file);
			mStudentContainer.setCoursewareStateText(stateText);
		}
	};
	
	
	private IUIProcessor mNetWorkStatusSerious = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "网络重度拥堵");
			showH5MessageBoxToast(getString(R.string.network_status_serious), 3000,false,false,false,true);
		}
	};
	
	// Shown when extraction runs out of disk space. The dialog's only button sends
	// RetryCoursewareExtract.
	private IUIProcessor mExtractOutOfDiskSpace = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "解压空间不足");
			showRetryCoursewareExtractDlg();
		}
	};
	
	private IUIProcessor mTransferCoursewareOutOfDiskSpace = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LogUtils.d(TAG_COURSEWARE_RECEIVE, "传输课件空间不足");
			showTransferCoursewareOutOfSpaceDlg();
		}
	};
	
	// A LoginResponse that does not parse is logged. Valid ones drive the dialog through
	// onProcessLoginDialog.
	private IUIProcessor mLoginConfirmProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			LoginResponse loginResponse = MessageFactory.createFromProperties(message, LoginResponse.class);
			if(loginResponse != null){
				onProcessLoginDialog(loginResponse);
			}else{
				LogUtils.e(TAG_LOGIN_CONFIRM, "loginResponse:null");
			}
		}
	};
	
	// The flag goes false first so version messages are ignored from here on. The login and
	// version dialogs close, and the pending part-compatible timeout is cleared. The status is
	// refreshed from the session context. Then the sync, screenshot, extract and transfer dialogs
	// are hidden, and the responder and thanks animation are stopped.
	@Override
	protected void onNetworkDisconnect()
	{
		mIsNetworkConnect = false;
		
		if(mLoginConfirmDlg!=null && mLoginConfirmDlg.isShowing()){
			mLoginConfirmDlg.dismiss();
		}
		
		if(mVersionWarnDlg != null && mVersionWarnDlg.isShowing()){
			dismissDialog(mVersionWarnDlg);
			LogUtils.d(TAG_VERSION, "版本兼容检测中网络断开");
		}
		// This removes the pending part-compatible auto-confirm, so it cannot
		// fire after the dialog was dismissed because the network dropped.
		mHandler.removeMessages(MESSAGE_CONFIRM_TIMEOUT);
		
		LogUtils.e(TAG_NETWORK_STATUS,"onNetworkDisconnect");
		int status = ClassroomManager.getInstance().getSessionContext().getNetworkStatus();
		updateNetWorkStatus(status);
		
		LogUtils.d(TAG_COMMON, "网络断开隐藏可能已经弹出的对话框");
		mClassStateSynDialogHelper.hideClassStateSynDialog();
		hideRequestScreenShotDlg();
		hideRetryCoursewareExtractDlg();
		hideTransferCoursewareOutOfSpaceDlg();
		hideExtractErrorDlg();
		//当网络断开时，需要去掉“正在抢答”动画
		if(mStudentContainer!=null){
			mStudentContainer.closeResponder();
			mStudentContainer.stopThanksAnim();
		}
	}
	// Any exception from isShowing or dismiss is swallowed, so callers continue whatever the
	// dialog's window state.
	private void dismissDialog(Dialog dialog){
		try{
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}catch(Exception e){
		}
	}
	// Only restores the flag and the network indicator. Dialogs closed during the disconnect are
	// not reopened; the version flow resumes with the next CheckVersionCallback.
	@Override
	protected void onNetworkConnect()
	{
		mIsNetworkConnect = true;
		
		if(mStudentContainer!=null){
			LogUtils.e(TAG_NETWORK_STATUS,"onNetworkConnect");
			int status = ClassroomManager.getInstance().getSessionContext().getNetworkStatus();
			updateNetWorkStatus(status);
		}else{
			LogUtils.e(TAG_NETWORK_STATUS,"mStudentContainer:null");
		}
	}
	
	
	
	
	// Shows the checking text with both buttons hidden. Because the dialog is not cancelable, it
	// stays until a later status replaces or dismisses it.
	private void onVersionChecking(){
		if(mVersionWarnDlg == null) {
			LogUtils.e(TAG_VERSION, "mVersionWarnDlg:null ");
		}else{
			String infoContent = getString(R.string.version_checking);
			mVersionWarnDlg.setText4Message(infoContent);
			mVersionWarnDlg.setButton1Visibility(View.GONE);
			mVersionWarnDlg.setButton2Visibility(View.GONE);
			if (!mVersionWarnDlg.isShowing()) {
				mVersionWarnDlg.show();
			}
		}
	}
	// A blank remark leaves the dialog untouched, so nothing new is shown. Otherwise the retry
	// button sends RecheckConfirm and the exit button sends ConfirmExit. The listeners are
	// replaced on every call.
	private void onVersionCheckFail(String infoContent){
		if(mVersionWarnDlg == null) {
			LogUtils.e(TAG_VERSION, "mVersionWarnDlg:null ");
		}else {
			if(!StringUtils.isBlank(infoContent)){
				mVersionWarnDlg.setText4Message(infoContent);
				mVersionWarnDlg.setButton1Visibility(View.VISIBLE);
				mVersionWarnDlg.setButton2Visibility(View.VISIBLE);
				mVersionWarnDlg.setText4Button1(getString(R.string.retry),getResources().getColor(R.color.exit_app_confirm_btn_color));
				mVersionWarnDlg.setOnClickListener4Button1(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog(mVersionWarnDlg);
						UIManager.getInstance().sendMessage(MessageFactory.createMessage("RecheckConfirm", ""));
					}
				});

				mVersionWarnDlg.setText4Button2(getString(R.string.confirm_to_exit_icr),getResources().getColor(R.color.exit_app_confirm_btn_color));
				mVersionWarnDlg.setOnClickListener4Button2(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog(mVersionWarnDlg);
						UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmExit", ""));
					}
				});
				
				if (!mVersionWarnDlg.isShowing()) {
					mVersionWarnDlg.show();
				}
			}
		}
	}
	
	// Shows one enter button. Tapping it first removes MESSAGE_CONFIRM_TIMEOUT, so the handler
	// cannot send a second PartCompatibleConfirm. removeMessages clears every queued message with
	// that what, including those queued by earlier calls.
	private void onVersionPartCompatibleDialog(VersionInfoDetail versionInfo){
		if(mVersionWarnDlg == null) {
			LogUtils.e(TAG_VERSION, "mVersionWarnDlg:null ");
		}else{
			String infoContent = getString(R.string.version_part_warn);
			mVersionWarnDlg.setText4Message(infoContent);
			mVersionWarnDlg.setButton1Visibility(View.VISIBLE);
			mVersionWarnDlg.setButton2Visibility(View.GONE);
			mVersionWarnDlg.setText4Button1(getString(R.string.confirm_to_enter_icr),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mVersionWarnDlg.setOnClickListener4Button1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.removeMessages(MESSAGE_CONFIRM_TIMEOUT);
					dismissDialog(mVersionWarnDlg);
					UIManager.getInstance().sendMessage(MessageFactory.createMessage("PartCompatibleConfirm", ""));
				}
			});
			if (!mVersionWarnDlg.isShowing()) {
				mVersionWarnDlg.show();
			}
			// If no one taps within 10 s, the handler dismisses the dialog and sends
			// PartCompatibleConfirm itself.
			mHandler.sendEmptyMessageDelayed(MESSAGE_CONFIRM_TIMEOUT, TIME_CONFIRM_TIMEOUT);
		}
	}
	
	// Shows nothing when either the student or the teacher version is empty. The recommended
	// version is passed as is. The only button sends ConfirmExit.
	private void onVersionNoneCompatible(VersionInfoDetail versionInfoDetail){
		if(mVersionWarnDlg == null) {
			LogUtils.e(TAG_VERSION, "mVersionWarnDlg:null ");
		}else{
			VersionInfoResponse versionInfo = versionInfoDetail.getVersionInfoResponse();
			if(TextUtils.isEmpty(versionInfo.getStudentVersion())){
				LogUtils.e(TAG_VERSION, "getStudentVersion:null ");
				return;
			}
			if(TextUtils.isEmpty(versionInfo.getTeacherVersion())){
				LogUtils.e(TAG_VERSION, "getTeacherVersion:null ");
				return;
			}
			String infoContent = getString(R.string.version_warn,versionInfo.getStudentVersion(),versionInfo.getTeacherVersion(),versionInfo.getRecommendVersion());
			mVersionWarnDlg.setText4Message(infoContent);
			mVersionWarnDlg.setButton1Visibility(View.VISIBLE);
			mVersionWarnDlg.setButton2Visibility(View.GONE);
			mVersionWarnDlg.setText4Button1(getString(R.string.confirm_to_exit_icr),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mVersionWarnDlg.setOnClickListener4Button1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(mVersionWarnDlg);
					UIManager.getInstance().sendMessage(MessageFactory.createMessage("ConfirmExit", ""));
				}
			});
			if (!mVersionWarnDlg.isShowing()) {
				mVersionWarnDlg.show();
			}
		}
	}
	
	
	// Created during activity construction, so it is bound to that thread's looper. Besides the
	// confirm timeout, it runs the delayed exit Runnable posted by mClassEndResultProcessor.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CONFIRM_TIMEOUT:
				dismissDialog(mVersionWarnDlg);
				UIManager.getInstance().sendMessage(MessageFactory.createMessage("PartCompatibleConfirm", ""));
				break;

			default:
				break;
			}
		}
	};
	
	// MESSAGE_CONFIRM_TIMEOUT is the what value for the auto-confirm. TIME_CONFIRM_TIMEOUT is
	// 10000 ms, which is 10 s.
	static final int MESSAGE_CONFIRM_TIMEOUT = 0;
	static final long TIME_CONFIRM_TIMEOUT = 10000l;
	// Status 0 shows checking, 1 shows failure with the remark, and 3 dismisses the dialog. Status
	// 2 looks at the callback result: -1 shows the incompatible dialog (it needs a
	// VersionInfoResponse) and -2 shows the part-compatible dialog. While offline, the parsed
	// detail is stored but nothing is shown.
	private IUIProcessor mVersionCheckProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			mVersionInfo = MessageFactory.createFromProperties(message, VersionInfoDetail.class);
			if(mVersionInfo == null){
					LogUtils.e(TAG_VERSION, "versionInfo :null");
			}else{
				LogUtils.d(TAG_VERSION,"mVersionCheckProcessor mIsNetworkConnect="+mIsNetworkConnect+mVersionInfo.getStatus());
				if(!mIsNetworkConnect){
					LogUtils.w(TAG_VERSION, "网络断开中收到版本兼容检测消息:" + message.getProperties());
				}else{
					switch (mVersionInfo.getStatus()) {
					case 0:
						onVersionChecking();
						break;
					case 1:
						onVersionCheckFail(mVersionInfo.getRemark());
						break;
					case 2:
						if(mVersionInfo.getCallback() != null){
							if(mVersionInfo.getCallback().getResult() == -1){
								if(mVersionInfo.getVersionInfoResponse() != null){
									onVersionNoneCompatible(mVersionInfo);
								}else{
									LogUtils.e(TAG_VERSION, "VersionInfoResponse :null");
								}
							}else if(mVersionInfo.getCallback().getResult() == -2){
								onVersionPartCompatibleDialog(mVersionInfo);
							}else{
								LogUtils.e(TAG_VERSION, "versionInfo.getCallback().getResult() :"+ mVersionInfo.getCallback().getResult());
							}
						}else{
							LogUtils.e(TAG_VERSION, "VersionCallback :null");
						}
						break;
					case 3:
						dismissDialog(mVersionWarnDlg);
						break;
					default:
						LogUtils.e(TAG_VERSION, "versionInfo.getStatus() :"+ mVersionInfo.getStatus());
						break;
					}
				}
			}
		}
	};
	
	
	// Keyboard height is the root height minus the visible frame height, and any value up to 400
	// px counts as no keyboard. Example: a 1600 px root with a visible frame from 0 to 1000 gives
	// 600, which counts as a popup. On the switch to POPUP, the page is asked for its input area,
	// and the answer comes back through notifyCurrentInputArea. On the switch to DISMISS, the
	// content view's translation is reset and the page is told the offset is 0.
	private void adjustWindow(){
		Rect r = new Rect();
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getWindowVisibleDisplayFrame(r);
		//屏幕高度
		int screenHeight = rootView.getRootView().getHeight();
		//键盘高度
		int keypadHeight = screenHeight - (r.bottom - r.top);
		if (keypadHeight <= 400){
			keypadHeight = 0;
		}
		
		if (keypadHeight == 0) {
			if (mKeyboardState != keyboardState.DISMISS) {
				//键盘隐藏
				rootView.setTranslationY(0);
				rootView.requestLayout();
				if (firstLoaded){
					IcrJsBridge.getInstance().triggerInputMethodPopup(0);
				}
				mKeyboardState = keyboardState.DISMISS;
			}
		} else {
			//键盘弹出
			if(0 < keypadHeight && keyboardState.DISMISS == mKeyboardState){
				mKeyboardState = keyboardState.POPUP;
				IcrJsBridge.getInstance().getCurrentInputArea();
			}
		}
	}
	//拖动窗口中View位置
	private void onMoveWindowView(){
		Rect r = new Rect();
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getWindowVisibleDisplayFrame(r);
		//屏幕高度
		int screenHeight = rootView.getRootView().getHeight();
		//键盘高度
		int keypadHeight = screenHeight - (r.bottom - r.top);
		if (keypadHeight <= 400){
			keypadHeight = 0;
		}

		if (0 < keypadHeight) {
			int displayAreaHeight =keypadHeight;
			int eventHeight = screenHeight -  (int)(eventY+1);
			int spaceHeight = displayAreaHeight - eventHeight;
			
			int moveHeight = 0;
			if(spaceHeight>0){
				moveHeight = -spaceHeight;
			}else{
				moveHeight = 0;
			}
			
			if (moveHeight != 0) {
				rootView.setTranslationY(moveHeight);
				rootView.requestLayout();
				if (firstLoaded){
					IcrJsBridge.getInstance().triggerInputMethodPopup(moveHeight);
				}
			}
		} 
	}
	
	// Tracks the last keyboard transition so adjustWindow acts once per show or hide instead of on
	// every layout pass.
	private enum keyboardState{
		POPUP,
		DISMISS
	}
	
	private keyboardState mKeyboardState = keyboardState.DISMISS;

	// The message text is set for every state. LOG_IN_ING hides both buttons. FAILED pairs exit
	// with retry, and CONFIRM pairs cancel with confirm. SUCCESS dismisses the dialog, and any
	// other state returns without showing it. The cancel listener captures the state at the time
	// the dialog is built, which fixes what button1 will send.
	private void onProcessLoginDialog(LoginResponse loginResponse) {
		if(mLoginConfirmDlg==null){
			LogUtils.e(TAG_LOGIN_CONFIRM, "mLoginConfirmDlg:null ");
			return;
		}

		LoginState state = loginResponse.getLoginState();
		mLoginConfirmDlg.setText4Message(loginResponse.getMessage());
		if(loginResponse.getLoginState() == LoginState.LOG_IN_ING){
			mLoginConfirmDlg.setButton1Visibility(View.GONE);
			mLoginConfirmDlg.setButton2Visibility(View.GONE);
		}else if(loginResponse.getLoginState() == LoginState.LOG_IN_FAILED){
			mLoginConfirmDlg.setButton1Visibility(View.VISIBLE);
			mLoginConfirmDlg.setButton2Visibility(View.VISIBLE);
			mLoginConfirmDlg.setText4Button1(getString(R.string.exit),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mLoginConfirmDlg.setOnClickListener4Button1(new LoginConfirmCancelOnClick(state));
			mLoginConfirmDlg.setText4Button2(getString(R.string.retry),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mLoginConfirmDlg.setOnClickListener4Button2(new LoginConfirmOnClick());
		}else if(loginResponse.getLoginState() == LoginState.LOG_IN_CONFIRM){
			mLoginConfirmDlg.setButton1Visibility(View.VISIBLE);
			mLoginConfirmDlg.setButton2Visibility(View.VISIBLE);
			mLoginConfirmDlg.setText4Button2(getString(R.string.screen_shot_act_dlg_confirm),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mLoginConfirmDlg.setOnClickListener4Button2(new LoginConfirmOnClick());
			mLoginConfirmDlg.setText4Button1(getString(R.string.screen_shot_act_dlg_cancel),getResources().getColor(R.color.exit_app_confirm_btn_color));
			mLoginConfirmDlg.setOnClickListener4Button1(new LoginConfirmCancelOnClick(state));
		}else{
			if(loginResponse.getLoginState() == LoginState.LOG_IN_SUCCESS){
				mLoginConfirmDlg.dismiss();
			}
			return;
		}

		if(!mLoginConfirmDlg.isShowing()){
				mLoginConfirmDlg.show();
		}
	}
	
	// 取消按钮单击事件处理
		private class LoginConfirmCancelOnClick implements View.OnClickListener {

			private LoginState state;

			public LoginConfirmCancelOnClick(LoginState state) {
				this.state = state;
			}

			@Override
			public void onClick(View view) {
				Message message = null;
				mLoginConfirmDlg.dismiss();
				if(state == LoginState.LOG_IN_CONFIRM){
					LogUtils.d(TAG_LOGIN_CONFIRM, "点击取消登录确认");
					message = MessageFactory.createMessage("LoginConfirm");
				}else if(state == LoginState.LOG_IN_FAILED){
					LogUtils.d(TAG_LOGIN_CONFIRM, "点击退出");
					message = MessageFactory.createMessage("ConfirmExit");
				}else{
					return;
				}
				UIManager.getInstance().sendMessage(message);
			}
		}

	// 确认登陆
	private class LoginConfirmOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			LogUtils.d(TAG_LOGIN_CONFIRM, "点击确认登录");
			startLogin();
			mLoginConfirmDlg.dismiss();
		}
	}

	// 抢答事件处理器
	private IUIProcessor mRespondInitProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			ResponderInfo responderInfo = MessageFactory.createFromProperties(message, ResponderInfo.class);
			if(responderInfo == null){
				LogUtils.e(TAG_RESPONDER, "ResponderInfo:null");
			}else{
				onInitRespond(responderInfo);
			}
		}
	};

	// RespondUpdate and RespondEnd share updateResponder, which shows the result index for both.
	private IUIProcessor mRespondUpdateProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			updateResponder(message);
		}
	};

	private IUIProcessor mRespondEndProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			updateResponder(message);
		}
	};

	// 抢答事件：显示抢答状态
	private void onInitRespond(ResponderInfo responderInfo) {
		if (mStudentContainer != null) {
			LogUtils.d(TAG_RESPONDER, "初始化抢答");
			//抢答时，收起键盘
			hideSoftInputMethod();
			mStudentContainer.stopShowFlower();
			mStudentContainer.stopThanksAnim();
			long timestamp = responderInfo.getTimestamp();
			long curTimestamp = System.currentTimeMillis();
			long offset = curTimestamp - responderInfo.getActTimestamp();
			LogUtils.d(TAG_RESPONDER, "传输到UI层花了" + offset);
			if (offset < timestamp) {
				offset = timestamp - offset;
			} else {
				offset=0;
			}
			LogUtils.d(TAG_RESPONDER, "最终倒计时" + offset);
			mStudentContainer.initResponder((int) offset, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtils.d(TAG_RESPONDER, "发起抢答");
					TimekeeperUntils.begin("Responder");
					mStudentContainer.updateResponder();
					Message message = MessageFactory.createMessage("Respond");
					UIManager.getInstance().sendMessage(message);
				}
			});
		} else {
			LogUtils.e(TAG_RESPONDER, "mStudentContainer:null");
		}
	}

	// 抢答事件：更新抢答状态
	private void updateResponder(Message message) {
		ResponderInfo responderInfo = MessageFactory.createFromProperties(message, ResponderInfo.class);
		if(responderInfo == null){
			LogUtils.e(TAG_RESPONDER, "ResponderInfo:null");
		}else{
			if (mStudentContainer != null) {
				LogUtils.d(TAG_RESPONDER, "更新抢答结果" + responderInfo.getIndex());
				mStudentContainer.stopShowFlower();
				mStudentContainer.stopThanksAnim();
				mStudentContainer.updateRespondResult(responderInfo.getIndex());
			} else {
				LogUtils.e(TAG_RESPONDER, "mStudentContainer:null");
			}
		}
	}

	// 提示课件页面未准备好
	private IUIProcessor mCoursewarePageNotReadyProcessor = new IUIProcessor()
	{
		@Override
		public void process(Message message)
		{
			ActivityUtils.showToast(CoursewareDisplayUI.this,getString(R.string.courseware_page_not_ready));
		}
	};

	// 网络变化事件：显示网络变化状态
	private IUIProcessor mNetWorkStateProcessor = new IUIProcessor()
	{
		@Override
		public void process(Message message)
		{
			int status = -1;
			if(ClassroomManager.getInstance().getSessionContext() != null){
				status = ClassroomManager.getInstance().getSessionContext().getNetworkStatus();
			}else{
				LogUtils.e(TAG_NETWORK_STATUS,"getSessionContext is  null");
			}
			
			updateNetWorkStatus(status);
		}
	};	

	// Passes the status to the panel unchanged, including -1 when the status is unknown.
	private void updateNetWorkStatus(int status){
		if(mStudentContainer!=null){
			LogUtils.e(TAG_NETWORK_STATUS,"status:" + status);
			mStudentContainer.updateNetWorkInfo(status);
		}else{
			LogUtils.e(TAG_NETWORK_STATUS,"mStudentContainer:null");
		}
	}

	// 随机抽取点名事件处理器
	private IUIProcessor mRandomRollCallProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			RandomRollCallResponse randomRollCallResponse = MessageFactory.createFromProperties(message, RandomRollCallResponse.class);
			if(randomRollCallResponse != null){
				if(randomRollCallResponse.getType() == 1){
					LogUtils.d(TAG_RANDOM_ROLL_CALL, "显示随机被抽取到");
					hideSoftInputMethod();
					mStudentContainer.stopShowFlower();
					mStudentContainer.stopThanksAnim();
					mStudentContainer.showRandomRollCall();
				}else if(randomRollCallResponse.getType() == 0){
					LogUtils.d(TAG_RANDOM_ROLL_CALL, "隐藏随机被抽取到");
					mStudentContainer.hideRandomRollCall();
				}else{
					LogUtils.d(TAG_RANDOM_ROLL_CALL, "未知的类型：" + randomRollCallResponse.getType());
				}
			}else{
				LogUtils.e(TAG_RANDOM_ROLL_CALL, "参数转换失败");
			}
		}
	};

	// Hides the keyboard using the decor view's window token. It runs before the responder and
	// roll-call overlays appear so the keyboard does not cover them.
	private void hideSoftInputMethod(){
		LogUtils.d("隐藏软键盘", LogTag.UI);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
	}

	// The message text itself is shown for SHOW_WARN_VR_CLASS_TIME, then the device vibrates.
	// Empty messages are ignored.
	private IUIProcessor mVRWarnProcessor = new IUIProcessor() {
		@Override
		public void process(Message message) {
			if(message != null && !TextUtils.isEmpty(message.getProperties())){
				showH5MessageBoxToast(message.getProperties(), SHOW_WARN_VR_CLASS_TIME,false,false,false,false);
				VibratorUtil.vibrate(getApplicationContext());
			}
		}
	};

	// Returns a random task id at once; the capture runs later on the UI thread. A failed capture
	// reports "null" for that id through IcrJsBridge, and a successful one hands off to
	// ScreenShotAsyncTask. Page coordinates are scaled by screen/page; for example, with page
	// width 800 on a 1600 px screen, x 100 becomes 200. The output scale is taken from outWidth /
	// requested width before the width is converted to screen units.
	@Override
	public String screenShot(final JsScreenShotInfo screenShotInfo, final int outWidth, final int outHeight, final int pageWidth, final int pageHeight) {
		final String taskId = UUID.randomUUID().toString();
		runOnUiThread(new Runnable() {

			@TargetApi(11)
			@Override
			public void run() {
				LogUtils.d("截屏开始", LogTag.UI);
				ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
				Bitmap bitmap = null;
				try {
					// The XWalk TextureView is read directly when found, since its contents may
					// not appear in the decor view's drawing cache. If it is absent, or reading it
					// throws, the drawing cache is used instead.
					TextureView tv = findXWalkTextureView(decorView);
					if (tv == null) {
						// 未找到XWalk的TextureView，使用绘图缓存截图
						bitmap = getScreenShot(decorView);
					} else {
						bitmap = tv.getBitmap();
					}
				} catch (Exception e) {
					LogUtils.e("Get screenshot come across exception:" + e.getMessage() +
							"; Make sure" + "current webview is not XwalkView", e);
					bitmap = getScreenShot(decorView);
				}

				if (bitmap == null) {
					LogUtils.e("截图出现异常,bitmap为空");
					IcrJsBridge.getInstance().screenShotCallback(taskId, "null");
				} else {
					//负责换算坐标
					//1.获取详细信息
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float screenHeight = dm.heightPixels;
					float screenWidth = dm.widthPixels;
					float heightOffset = screenHeight / pageHeight;
					float widthOffset = screenWidth / pageWidth;
					screenShotInfo.setScreenshotY((int)(screenShotInfo.getScreenshotY() * heightOffset));
					screenShotInfo.setScreenshotX((int)(screenShotInfo.getScreenshotX() * widthOffset));
					//2.计算输出图片的缩放比例
					float realWidthScalePercent  = (float) outWidth / screenShotInfo.getScreenshotWidth();
					float realHeightScalePercent  = (float) outHeight / screenShotInfo.getScreenshotHeight();
					
					screenShotInfo.setScreenshotHeight((int)(screenShotInfo.getScreenshotHeight() * heightOffset));
					screenShotInfo.setScreenshotWidth((int)(screenShotInfo.getScreenshotWidth() * widthOffset));
					
					// vr.top is the visible frame's top inset. The height clamp subtracts it
					// twice, and it is passed to the task as addH, so the crop stays inside the
					// bitmap. The width is clamped to bitmap width minus x.
					Rect vr = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(vr);
					int addH = vr.top;
					if(bitmap.getHeight() < screenShotInfo.getScreenshotY() + addH*2 + screenShotInfo.getScreenshotHeight()){
						 screenShotInfo.setScreenshotHeight(bitmap.getHeight() - (screenShotInfo.getScreenshotY() + addH*2));
						LogUtils.w("截取的高度大于屏幕高度！", LogTag.UI);
					}
					if(bitmap.getWidth() < screenShotInfo.getScreenshotX() + screenShotInfo.getScreenshotWidth()){
						screenShotInfo.setScreenshotWidth(bitmap.getWidth() - screenShotInfo.getScreenshotX());
						LogUtils.w("截取的宽度大于屏幕宽度！", LogTag.UI);
					}
					ScreenShotAsyncTask task = new ScreenShotAsyncTask(taskId, screenShotInfo, realWidthScalePercent, realHeightScalePercent, bitmap, addH);
					task.execute();
				}
			}
		});
		return taskId;
	}

	// Depth-first search that returns the first TextureView whose parent's class name contains
	// "XWalk". Other TextureViews are skipped, and null is returned when none match.
	private static TextureView findXWalkTextureView(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View innerV = parent.getChildAt(i);
			if (innerV instanceof TextureView) {
				if (((TextureView) innerV).getParent().getClass().toString().contains("XWalk")) {
					return (TextureView) innerV;
				}
			} else if (innerV instanceof ViewGroup) {
				TextureView rc = findXWalkTextureView((ViewGroup) innerV);
				if (rc != null) {
					return rc;
				}
			}
		}
		return null;
	}

	// Turns on the drawing cache and returns its bitmap, which belongs to the view's cache. The
	// cache is left enabled afterwards.
	private static Bitmap getScreenShot(ViewGroup parent) {
		parent.setDrawingCacheEnabled(true);
		parent.buildDrawingCache();
		return parent.getDrawingCache();
	}
	// Releases the foreground locker when the activity finishes, so the lock does not outlive the
	// lesson screen.
	@Override
	public void finish() {
		super.finish();
		LogUtils.d("CoursewareDisplayUI 结束", LogTag.UI);

		if (mForegroundLocker != null) {
			mForegroundLocker.unlock();
			mForegroundLocker = null;
		}
	}
}
