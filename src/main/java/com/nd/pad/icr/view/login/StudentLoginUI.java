/*
 * Student login screen that fills the user name and password fields, checks what the user typed
 * and sends a login request through UIManager as a message. Saved data can come from the
 * "navigate_data" intent extra or from a StudentLoginRestore message, and later replies arrive
 * through the processors registered in registerUIProcessor. Those replies switch the screen
 * between three states: loginable, logining and disabled. Each state goes through setLoginBtn,
 * which also sets the isLogining flag that startLogin checks. A global layout listener watches for
 * the soft keyboard and animates the login box up or back down, using the visibility of
 * mLlShowSign as a record of which position the layout is in.
 */
package com.nd.pad.icr.view.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.login.LoginInitData;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.model.login.LoginResponse;
import com.nd.pad.icr.ui.view.CircleImageView;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.BaseUIActivity;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIMsgRelation;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.setting.SettingView;
import com.nd.pad.icr.view.splash.StartupUI;
import com.nd.pad.smartclass.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:学生端的登录入口界面
 */
@UIMsgRelation(autoSwitch = "StudentPrepareLoginCallback")
public class StudentLoginUI extends BaseUIActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener,StudentLoginHisView.ChoosedUserCallBack,CompoundButton.OnCheckedChangeListener {
	
    /**
     * Every LogUtils call in this class passes this array, so its logs are tagged as both UI and
     * login.
     */
    private static final LogTag[] TAG = new LogTag[] { LogTag.UI,
        LogTag.LOGIN };
    
    /**
     * Root login layout; initViewListener attaches the global layout listener to it, and
     * onGlobalLayout measures the visible window through it.
     */
    private View mRlLogin;
    
    private EditText mEtUserName;// 用户名输入框

    private EditText mEtPassword;// 密码输入框

    private CheckBox mCbPasswordRemember;// 记住密码checkbox
    
    private CheckBox mCbAutoLogin;//自动登录的checkbox

    private Button mBtLogin;// 登录按钮

    private TextView mTvLoginStateHint;// 登录状态提示信息

    /**
     * Only setLoginBtn and the confirm processor write this flag; startLogin skips sending while
     * it is true, so a second click during a pending login sends nothing.
     */
    private boolean isLogining;// 是否正在登录

    private CircleImageView mUserHead;// 用户头像

    private ExpandDialog mLoginConfirmDlg;// 登录确认对话框

    private RelativeLayout mRlHeadMain;
    
    private RelativeLayout mRlLoginMain;
    
    private ImageView mIvLeftLink;
    
    private ImageView mIvRightLink;
    
    /**
     * Filled from the display metrics in initViewData; only mWindowHeight feeds an animation, the
     * move distance in setLoginMoveViewAnimator.
     */
    private int mWindowWidth;// 记录窗口的宽度

	private int mWindowHeight;// 记录窗口的高度
	
	/**
	 * The back set is reused, but its child animators are rebuilt on each call to
	 * setLoginBackViewAnimator; the move set is cancelled before the back set starts, and the back
	 * set is cancelled before the move set starts.
	 */
	private AnimatorSet mBackAnimatorSet;
	
	private ObjectAnimator mLoginMainBackAnim;
	
	private ObjectAnimator mHeadMainBackAnim;
	
	private ObjectAnimator mUserHeadBackAnim;
	
	private ObjectAnimator mLeftLinkBackAnim;
	
	private ObjectAnimator mRightLinkBackAnim;
	
	/**
	 * The move set fades the header views out and then lifts the login box; it is rebuilt in
	 * setLoginMoveViewAnimator the same way as the back set.
	 */
	private AnimatorSet mMoveAnimatorSet;
	
	private ObjectAnimator mLoginMainMoveTopAnim;
	
	private ObjectAnimator mHeadMainMoveGoneAnim;
	
	private ObjectAnimator mUserHeadMoveGoneAnim;
	
	private ObjectAnimator mLeftLinkMoveGoneAnim;
	
	private ObjectAnimator mRightLinkMoveGoneAnim;
	
	// 登录框部分的顶部与整个界面顶部的距离
	private int mRlLoginMainTop;
	
	// 登录框上移后与界面顶部保留的距离
	protected static final int MARGIN_TOP = 20;

	// 完全透明
	protected static final float FULL_TRANSPARENT_DEGREE = 0f;

	// 完全不透明
	protected static final float OPACITY_DEGREE = 1f;

	// 登录按钮状态
	protected static final int STATE_LOGIN_BTN_NORMAL = 0;
	/**
	 * setLoginBtn switches on these values; a value outside 0 to 2 matches no case and leaves both
	 * the button and isLogining unchanged.
	 */
	protected static final int STATE_LOGIN_BTN_PRESSED = 1;
	protected static final int STATE_LOGIN_BTN_DISABLED = 2;

	/**
	 * Its visibility records the layout position: VISIBLE means the normal position and GONE means
	 * the box is moved up. onGlobalLayout reads it to decide whether to animate, and setLoginView
	 * writes it.
	 */
	private LinearLayout mLlShowSign;
	
	private LinearLayout mLlSetting;
	
	private ImageView mIvLoginHis;
	
	private StudentLoginHisView mStudentLoginHisView;
	
	/**
	 * Animation durations in milliseconds.
	 */
	protected static final long DURATION_TIME_FOR_SEVEN_HUNDRED = 700;
	protected static final long DURATION_TIME_FOR_TWO_HUNDRED = 200;
	protected static final long DURATION_TIME_FOR_ONE_HUNDRED = 100;

    /**
     * Registers its receiver in initViewReference and is released in onDestroy.
     */
    private SettingView mSettingView;


    /**
     * Every view field used here must already be bound, since the code writes to them directly.
     * Data from the intent extra is applied first, and the StateRestore message is sent
     * afterwards.
     */
    @Override
    protected void doWhileOnCreate(Bundle savedInstanceState) {
        UIManager uiManager = UIManager.getInstance();
        // mConnectionChangedProcessor comes from the base class; it is unregistered here, so this
        // screen does not handle those messages through it.
        uiManager.unRegisterProcessor(mConnectionChangedProcessor);

        // NOTE: 如果该activity被销毁了，则重新启动该activity的时候，使用intent中的进行恢复数据
        String initData = getIntent().getStringExtra(
                "navigate_data");
        // Hides the soft keyboard before the fields are refilled, so a restored screen does not
        // open with the keyboard, which would also trigger the move animation.
        if (initData != null) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            LoginInitData dataToShow = IcrJsonUtils.createFromJson(initData,
                    LoginInitData.class);
            if (dataToShow != null) {
                mEtUserName.setText(dataToShow.getName());
                mEtPassword.setText(dataToShow.getPassword());
                mCbPasswordRemember.setChecked(dataToShow.isSaveLoginInfo());
                LogUtils.d(TAG, "isAutoLogin:"+dataToShow.isAutoLogin());
                mCbAutoLogin.setChecked(dataToShow.isAutoLogin());
                // A login that was still in progress is shown again with its attempt count, which
                // disables the inputs and the button.
                if (dataToShow.getIsLogining()) {
                    changeUIToLogining(dataToShow.getLoginCount());
                }
            }
        }

        LogUtils.w(TAG, "onCreate hasInitData:" + (initData != null)
                + "savedInstanceState:" + savedInstanceState);
        // Sends a StateRestore message with an empty payload through UIManager, after any intent
        // data has been applied.
        Message message = MessageFactory
                .createMessage("StateRestore", "");
        uiManager.sendMessage(message);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_new;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * Binds the views and builds the confirm dialog. Its first button resends the login to the
     * "LoginConfirm" target; its second button sends a bare "LoginConfirm" message. The dialog is
     * not cancelable, so it closes only through these two buttons or through a dismiss in code.
     */
    @Override
    protected void initViewReference() {
    	mRlLogin = findViewById(R.id.rl_login);
        mEtUserName = (EditText) findViewById(R.id.et_user_name);
        mEtPassword = (EditText) findViewById(R.id.et_user_password);
        mCbPasswordRemember = (CheckBox) findViewById(R.id.cb_remember_password);
        mCbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        mBtLogin = (Button) findViewById(R.id.bt_login_btn);
        mTvLoginStateHint = (TextView) findViewById(R.id.tv_login_state_hint);
        mUserHead = (CircleImageView) findViewById(R.id.iv_user_head);
        
        mLoginConfirmDlg = new ExpandDialog(this);
        mLoginConfirmDlg.setText4Button1(
                getString(R.string.screen_shot_act_dlg_confirm),
                getResources().getColor(R.color.exit_app_confirm_btn_color));
        mLoginConfirmDlg.setOnClickListener4Button1(new LoginConfirmOnClick());
        mLoginConfirmDlg.setText4Button2(
                getString(R.string.screen_shot_act_dlg_cancel),
                getResources().getColor(R.color.exit_app_confirm_btn_color));
        mLoginConfirmDlg
                .setOnClickListener4Button2(new LoginConfirmCancelOnClick());
        mLoginConfirmDlg.setCancelable(false);
        
        mRlHeadMain = (RelativeLayout)findViewById(R.id.rl_login_main_head);
        mRlLoginMain = (RelativeLayout)findViewById(R.id.rl_login_main);
        mIvLeftLink = (ImageView)findViewById(R.id.iv_head_link_left);
        mIvRightLink = (ImageView)findViewById(R.id.iv_head_link_right);
        mLlShowSign = (LinearLayout)findViewById(R.id.ll_show_sign);
        mLlSetting = (LinearLayout)findViewById(R.id.ll_setting);
        mIvLoginHis = (ImageView)findViewById(R.id.iv_login_his);
        mStudentLoginHisView = (StudentLoginHisView)findViewById(R.id.view_login_his);
        // registerReceiver here is paired with unRegisterReceiver in onDestroy.
        mSettingView=(SettingView)findViewById(R.id.view_setting);
        mSettingView.registerReceiver();
        //获取版本更新开关
        mSettingView.getGetUpdateEnabled();
    }
    
    @Override
    protected void initViewListener() {
        // This listener runs on every layout pass of the window, including when the soft keyboard
        // opens or closes.
        mRlLogin.getViewTreeObserver().addOnGlobalLayoutListener(this);
    	mBtLogin.setOnClickListener(this);
    	mLlSetting.setOnClickListener(this);
    	mIvLoginHis.setOnClickListener(this);
    	mStudentLoginHisView.setChoosedUserCallBack(this);
    	// Both checkboxes share onCheckedChanged, which keeps the rule that auto login implies
    	// remembering the password.
    	mCbPasswordRemember.setOnCheckedChangeListener(this);
    	mCbAutoLogin.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    
    @Override
    protected void initViewData() {
    	// Reads the full display size. The login box offset is the negated top margin, so a
    	// topMargin of -150 gives mRlLoginMainTop = 150. The cast requires rl_login_main to sit in
    	// a RelativeLayout.
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		mWindowHeight = dm.heightPixels;
		LogUtils.d(TAG, "屏幕高度w："+mWindowWidth+" h:"+mWindowHeight);
		if(mRlLoginMain!=null){
			mRlLoginMainTop = -((RelativeLayout.LayoutParams) mRlLoginMain.getLayoutParams()).topMargin;
			LogUtils.d(TAG, "topMargin:"+mRlLoginMainTop);
		}
		
		// Both sets must exist before onGlobalLayout runs, because each animator method calls
		// cancel on the other set.
		mBackAnimatorSet = new AnimatorSet();
		mMoveAnimatorSet = new AnimatorSet();
    }

    @Override
    protected void registerUIProcessor() {
        UIManager uiManager = UIManager.getInstance();
        uiManager.registerProcessor(
                "StudentLoginRestore",
                mLoginDataRestoreProcessor);
        uiManager.registerProcessor(
                "StudentLoginCallback",
                mLoginStateProcessor);
        uiManager.registerProcessor(
                "ShowEndLesson",
                mClassEndResultProcessor);
        uiManager.registerProcessor(
                "StudentLoginConfirmCallback",
                mLoginConfirmProcessor);
        uiManager.registerProcessor("StateRestoreNoAliveActivities", mLoginErrorProcessor);
    }

    /**
     * 取消注册UI处理器
     */
    @Override
    protected void unRegisterUIProcessor() {
        UIManager uiManager = UIManager.getInstance();
        uiManager.unRegisterProcessor(mLoginDataRestoreProcessor);
        uiManager.unRegisterProcessor(mLoginStateProcessor);
        uiManager.unRegisterProcessor(mClassEndResultProcessor);
        uiManager.unRegisterProcessor(mLoginConfirmProcessor);
        uiManager.unRegisterProcessor(mLoginErrorProcessor);
    }

    /**
     * Applies a restore message to the fields. For the state it checks in order: a lost network
     * disables everything, then an ongoing login shows the logining state, and otherwise the
     * screen becomes loginable.
     */
    private IUIProcessor mLoginDataRestoreProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            LoginInitData initData = MessageFactory.createFromProperties(
                    message, LoginInitData.class);
            if (initData != null) {
                LogUtils.d(TAG, "学生端登录界面状态恢复");
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                mEtUserName.setText(initData.getName());
                mEtPassword.setText(initData.getPassword());
                mCbPasswordRemember.setChecked(initData.isSaveLoginInfo());
                mCbAutoLogin.setChecked(initData.isAutoLogin());
                if (!initData.getIsNetConnected()) {//网络已断开，则所有界面不可用
                    changeUIToDisabled();
                } else if (initData.getIsLogining()) {
                    changeUIToLogining(initData.getLoginCount());
                }else{
                	changeUIToLoginable();
                }

                // 有提示信息则显示，否则隐藏
                if (StringUtils.isNotBlank(initData.getTipMessage())) {
                    showH5MessageBoxToast(initData.getTipMessage(), 0, false,
                            false, false,true);
                }
                else {
                    hideH5MessageBoxToast();
                }
            }
        }
    };

    /**
     * 接收登录响应消息的处理器
     */
    private IUIProcessor mLoginStateProcessor = new IUIProcessor() {

        @Override
        public void process(Message message) {
            // If the message does not parse into a LoginResponse, the result is null; the toast is
            // then hidden and only an error is logged.
            LoginResponse loginResponse = MessageFactory.createFromProperties(
                    message, LoginResponse.class);
            if (loginResponse != null) {
                // Only a non-empty message is shown; a null or empty message hides the previous
                // toast, so stale text does not stay on screen.
                if (loginResponse.getMessage() != null
                        && !loginResponse.getMessage().isEmpty()) {
                    showH5MessageBoxToast(loginResponse.getMessage(), 0, false,
                            false, false, true);
                }
                else {
                    hideH5MessageBoxToast();
                }
            }
            else {
                hideH5MessageBoxToast();
            }

            if (loginResponse == null) {
                LogUtils.e(TAG, "loginResponse:null");
            }
            else if (!loginResponse.getIsNetConnected()) {// 网络断开连接，所有界面不可用。
                if (mLoginConfirmDlg != null
                        && mLoginConfirmDlg.isShowing()) {
                    mLoginConfirmDlg.dismiss();
                }
                changeUIToDisabled();
            }
            else if (loginResponse.getIsLogining()) {
                changeUIToLogining(loginResponse.getLoginCount());
            }
            else {
                changeUIToLoginable();
            }

        }

    };

    /**
     * 接收登录确认响应消息的处理器
     */
    private IUIProcessor mLoginConfirmProcessor = new IUIProcessor() {

        @Override
        public void process(Message message) {

            // Shows the server's confirm message in the dialog only if the dialog is not already
            // open; a second confirm reply while it is open is just logged. The screen returns to
            // the loginable state so the user can answer the dialog.
            LoginResponse loginResponse = MessageFactory.createFromProperties(
                    message, LoginResponse.class);
            if (loginResponse != null) {
                if (mLoginConfirmDlg != null
                        && !mLoginConfirmDlg.isShowing()) {
                    mLoginConfirmDlg.setText4Message(loginResponse
                            .getMessage());
                    mLoginConfirmDlg.show();
                    isLogining = false;
                    changeUIToLoginable();
                }
                else {
                    LogUtils.e(TAG,
                            "mLoginConfirmDlg:null or mLoginConfirmDlg isShowing");
                }
            }
            else {
                LogUtils.e(TAG, "loginResponse:null");
            }

        }

    };

    /**
     * 无法登录时回到闪屏页的处理器
     */
    private IUIProcessor mLoginErrorProcessor = new IUIProcessor() {

        @Override
        public void process(Message message) {
            // Clears the stored latest UI, closes this screen and starts StartupUI, using the
            // application context for the intent.
            LogUtils.d(TAG, "当前无法登录，回到闪屏页");

            UIStateManager.getInstance().resetLatestUI();

            StudentLoginUI.this.finish();
            Intent intent = new Intent(AppApplication.getAppContext(),
                    StartupUI.class);
            startActivity(intent);
        }

    };
    
    /**
     * Returns the login box to TranslationY 0 over 700 ms. Each before() call is made on the same
     * play builder, so all four fades start together after the move ends: 200 ms for the header
     * and 100 ms for the head and links.
     */
    private void setLoginBackViewAnimator(){
		mMoveAnimatorSet.cancel();
		mLoginMainBackAnim = ObjectAnimator.ofFloat(mRlLoginMain,"TranslationY",0);
		mHeadMainBackAnim = ObjectAnimator.ofFloat(mRlHeadMain, "alpha",FULL_TRANSPARENT_DEGREE,OPACITY_DEGREE);
		mUserHeadBackAnim = ObjectAnimator.ofFloat(mUserHead,"alpha",FULL_TRANSPARENT_DEGREE,OPACITY_DEGREE);
		mLeftLinkBackAnim = ObjectAnimator.ofFloat(mIvLeftLink,"alpha",FULL_TRANSPARENT_DEGREE,OPACITY_DEGREE);
		mRightLinkBackAnim = ObjectAnimator.ofFloat(mIvRightLink,"alpha",FULL_TRANSPARENT_DEGREE,OPACITY_DEGREE);
		mLoginMainBackAnim.setDuration(DURATION_TIME_FOR_SEVEN_HUNDRED);
		mHeadMainBackAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
		mUserHeadBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
		mLeftLinkBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
		mRightLinkBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
		// The user head is made visible when its fade-in starts, because the move animation sets
		// it to GONE when its fade-out ends.
		mUserHeadBackAnim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				mUserHead.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		mBackAnimatorSet.play(mLoginMainBackAnim).before(mHeadMainBackAnim).before(mUserHeadBackAnim)
		.before(mLeftLinkBackAnim).before(mRightLinkBackAnim);
		mBackAnimatorSet.start();
	}


	/**
	 * 软键盘弹出时将登录框上移并隐藏头部
	 */
	private void setLoginMoveViewAnimator() {
		// Lift distance is -(height/2 - mRlLoginMainTop - MARGIN_TOP). For example, a height of
		// 800 and mRlLoginMainTop of 150 give -(400 - 150 - 20) = -230 px, which puts the box's
		// top 20 px below the spot where it would sit at the screen centre.
		mBackAnimatorSet.cancel();
		mLoginMainMoveTopAnim = ObjectAnimator.ofFloat(mRlLoginMain,"TranslationY",-(mWindowHeight/2-mRlLoginMainTop-MARGIN_TOP));
		mHeadMainMoveGoneAnim = ObjectAnimator.ofFloat(mRlHeadMain, "alpha",OPACITY_DEGREE,FULL_TRANSPARENT_DEGREE);
		mUserHeadMoveGoneAnim = ObjectAnimator.ofFloat(mUserHead,"alpha",OPACITY_DEGREE,FULL_TRANSPARENT_DEGREE);
		mLeftLinkMoveGoneAnim = ObjectAnimator.ofFloat(mIvLeftLink,"alpha",OPACITY_DEGREE,FULL_TRANSPARENT_DEGREE);
		mRightLinkMoveGoneAnim = ObjectAnimator.ofFloat(mIvRightLink,"alpha",OPACITY_DEGREE,FULL_TRANSPARENT_DEGREE);
		mLoginMainMoveTopAnim.setDuration(DURATION_TIME_FOR_SEVEN_HUNDRED);
		mHeadMainMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
		mUserHeadMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
		mLeftLinkMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
		mRightLinkMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
		// GONE, rather than a zero alpha alone, takes the head out of the layout once its fade
		// ends.
		mUserHeadMoveGoneAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mUserHead.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		// The four fades run together for 200 ms; the 700 ms lift of the login box starts only
		// after them.
		mMoveAnimatorSet.play(mHeadMainMoveGoneAnim).with(mUserHeadMoveGoneAnim).with(mLeftLinkMoveGoneAnim)
		.with(mRightLinkMoveGoneAnim).before(mLoginMainMoveTopAnim);
		mMoveAnimatorSet.start();
	}
    
  

    @Override
    public void onClick(View v) {
        // The login button sends to the "Login" target. Setting and history first hide the
        // keyboard and clear focus; the keyboard closing lets onGlobalLayout move the box back
        // before the overlay appears.
        int viewId = v.getId();
        if (viewId == R.id.bt_login_btn) {
            startLogin("Login");
        } else if (viewId == R.id.ll_setting) {
            if(getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                getCurrentFocus().clearFocus();
            }
            // Looks up the same view that mSettingView holds, then shows it.
            findViewById(R.id.view_setting).setVisibility(View.VISIBLE);
        } else if (viewId == R.id.iv_login_his) {
            if(getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                getCurrentFocus().clearFocus();
            }
            // The history list is loaded before it is made visible; picking an entry calls
            // choosedUser.
            mStudentLoginHisView.loadData();
            mStudentLoginHisView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The target is "Login" from the button and "LoginConfirm" from the confirm dialog. The user
     * name is checked first, then a blank password. Only when both pass, and no login is pending,
     * is a request sent.
     */
    private void startLogin(String MessageTarget) {
        String userName = mEtUserName.getText().toString();
        String password = mEtPassword.getText().toString();
        LogUtils.d(TAG, "[Login operation]startLogin userName:" + userName);
        boolean isSaveLoginInfo = mCbPasswordRemember.isChecked();
        String errorStr = checkUserName(userName);
        if (StringUtils.isNotBlank(errorStr)) {
            ActivityUtils.showToast(this, errorStr);
        }
        else if (StringUtils.isBlank(password)) {
            ActivityUtils
                    .showToast(this, getString(R.string.pwd_error_hint));
        }
        else {
            if (!isLogining) {
            	hideH5MessageBoxToast();
            	// Entering the logining state sets isLogining before the message is sent, so a
            	// repeated click is ignored. A count of 1 hides the retry hint.
            	changeUIToLogining(1);
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setRequestCode(1);
                loginRequest.setName(userName);
                loginRequest.setPassword(password);
                loginRequest.setSaveLoginInfo(isSaveLoginInfo);
                loginRequest.setAutoLogin(mCbAutoLogin.isChecked());

                // NOTE: 发送登录请求消息，进行登录处理
                Message message = MessageFactory.createMessage(MessageTarget,
                        loginRequest);
                UIManager uiManager = UIManager.getInstance();
                uiManager.sendMessage(message);
            }
        }
    }
    // 登录中的UI显示
    private void changeUIToLogining(int loginCount) {
        // The pressed state changes only the button's text and enabled flag, so the background and
        // text color stay as the previous state left them.
        setLoginBtn(STATE_LOGIN_BTN_PRESSED);
        updateLoginStateHint(loginCount);
        mEtUserName.setEnabled(false);
        mEtPassword.setEnabled(false);

    }
    
    /**
     * 更新登录信息
     */
    private void updateLoginStateHint(int loginCount) {
        // A count of 1 or less hides the hint. A higher count shows the retries, for example a
        // count of 3 formats the login_count string with 2.
        if (mTvLoginStateHint != null) {   
            if(loginCount > 1){
                String loginStr = getString(R.string.login_count);
                loginStr=String.format(loginStr, loginCount-1);
                mTvLoginStateHint.setText(loginStr);
                mTvLoginStateHint.setVisibility(View.VISIBLE);
            }
            else {
                mTvLoginStateHint.setText("");
                mTvLoginStateHint.setVisibility(View.GONE);
            }
        }
    }
    
    
    // 登录前的UI显示
    private void changeUIToLoginable() {
        setLoginBtn(STATE_LOGIN_BTN_NORMAL);
        mEtUserName.setEnabled(true);
        mEtPassword.setEnabled(true);
        
        // Clears and hides any retry hint left from a previous logining state.
        mTvLoginStateHint.setText("");
        mTvLoginStateHint.setVisibility(View.GONE);
    }
    
    protected void setLoginBtn(int loginBtnState) {
    	// Each case sets isLogining as well as the button's look, so it is the single place where
    	// a UI state and the flag change together.
    	switch(loginBtnState){
        case STATE_LOGIN_BTN_NORMAL:// 可点击状态
            if (mBtLogin != null) {
                mBtLogin.setBackgroundResource(R.drawable.login_button_bg);
                mBtLogin.setTextColor(getResources().getColor(
                        R.color.login_click_text_color));
                mBtLogin.setText(getString(R.string.login_string));
                mBtLogin.setEnabled(true);
            }
            isLogining = false;
            break;
            
        case STATE_LOGIN_BTN_PRESSED:
            if (mBtLogin != null) {
                mBtLogin.setText(getString(R.string.user_click_logining));
                mBtLogin.setEnabled(false);
            }
            isLogining = true;
            break;
        case STATE_LOGIN_BTN_DISABLED://不可点击状态
            if (mBtLogin != null) {
                mBtLogin.setBackgroundResource(R.drawable.login_button_not_click_bg);
                mBtLogin.setTextColor(getResources().getColor(
                        R.color.login_not_click_text_color));
                mBtLogin.setText(getString(R.string.net_work_connect));
                mBtLogin.setEnabled(false);
            }
            isLogining = false;
            break;
    	}
    }

    /**
     * 网络断开连接，所有界面不可用。
     */
    private void changeUIToDisabled() {
        // Apart from the button text and look, this matches the logining state: both inputs are
        // disabled and the hint is cleared.
        setLoginBtn(STATE_LOGIN_BTN_DISABLED);
        mEtUserName.setEnabled(false);
        mEtPassword.setEnabled(false);
        
        mTvLoginStateHint.setText("");
        mTvLoginStateHint.setVisibility(View.GONE);

    }

    @Override
    public void onGlobalLayout() {
		// The height difference is the root view height minus the visible frame. For example, a
		// root of 800 with a visible frame from 0 to 500 gives 300, which counts as the keyboard
		// being open. A difference of 100 px or less, such as a status bar, counts as closed.
		LogUtils.dNoSave(TAG, "click onGlobalLayout");
		Rect r = new Rect();
		mRlLogin.getWindowVisibleDisplayFrame(r);
		int screenHeight = mRlLogin.getRootView().getHeight();
		int heightDifference = screenHeight - (r.bottom - r.top);
		if(heightDifference<=100){
			heightDifference =0;
		}
		if(heightDifference>0){//软键盘显示
			// The visibility check limits the animation to real changes between open and closed,
			// since this callback runs on every layout pass, including the passes the animation
			// itself causes.
			if(mLlShowSign.getVisibility() == View.VISIBLE){
				LogUtils.dNoSave(TAG, "click onGlobalLayout, move");
				setLoginView(false);
			}
		}else{
			if(mLlShowSign.getVisibility() == View.GONE){
				LogUtils.dNoSave(TAG, "click onGlobalLayout, reback");
				setLoginView(true);
			}
		}
	}
    
  
    /**
     * The animation starts first and the mLlShowSign visibility then flips, and the next
     * onGlobalLayout reads that visibility.
     */
    private void setLoginView(boolean isShow){
    	if(isShow){ 
            setLoginBackViewAnimator();
			mLlShowSign.setVisibility(View.VISIBLE);
    	}else{
            setLoginMoveViewAnimator();
			mLlShowSign.setVisibility(View.GONE);
    	}
    }


	@Override
	public void choosedUser(String userName, String pwd) {
		// Only fills the two fields; a login still needs the button.
		mEtUserName.setText(userName);
        mEtPassword.setText(pwd);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking "remember" also unchecks "auto login", and checking "auto login" also checks
		// "remember". The setChecked calls fire this listener again, but with values that cause no
		// further change; for example, unchecking remember sets auto to false, and the auto branch
		// ignores false.
		int viewId = buttonView.getId();
		if (viewId == R.id.cb_remember_password) {
			if(!isChecked){
				mCbAutoLogin.setChecked(isChecked);
			}
		} else if (viewId == R.id.cb_auto_login) {
			if(isChecked){
				mCbPasswordRemember.setChecked(isChecked);
			}
		}
	}
	
	
    private class LoginConfirmCancelOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends "LoginConfirm" with no payload, while the confirm button sends the same target
            // carrying a LoginRequest.
            LogUtils.d(TAG, "点击取消登录确认");
            // NOTE: 通知已取消登录确认
            Message message = MessageFactory
                    .createMessage("LoginConfirm");
            UIManager.getInstance().sendMessage(message);
            mLoginConfirmDlg.dismiss();

        }

    }

    private class LoginConfirmOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogUtils.d(TAG, "点击确认登录");
            // NOTE: 发送登录请求
            StudentLoginUI.this
                    .startLogin("LoginConfirm");
            mLoginConfirmDlg.dismiss();
        }

    }

    /**
     * 检验用户名的合规性
     */
    private String checkUserName(String userName) {
        // Returns null for a valid name; a blank name and a name that fails the pattern each give
        // their own hint text, which startLogin shows as a toast.
        String error = null;
        if (StringUtils.isBlank(userName)) {
            error = getString(R.string.user_name_error_hint);
        }
        else if (!isValidName(userName)) {
            error = getString(R.string.user_name_hint);
        }
        return error;
    }

    private static boolean isValidName(String strName) {
        // The name must start with a letter, followed by 1 to 19 letters, digits or underscores,
        // so 2 to 20 characters in all. For example, "ab1" passes, while "a" and "1ab" fail. The
        // pattern is compiled again on every call.
        String strPattern = "^[a-zA-Z][a-zA-Z0-9_]{1,19}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strName);
        return m.matches();
    }
    @Override
    public void onDestroy() {
        // Stops the setting view and unregisters the receiver that was registered in
        // initViewReference.
        super.onDestroy();
        if(mSettingView != null) {
            mSettingView.onFinish();
            mSettingView.unRegisterReceiver();
        }
    }
    
}
