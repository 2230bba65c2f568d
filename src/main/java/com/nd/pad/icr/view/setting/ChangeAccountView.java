/*
 * Shows an account-switch login panel: it checks the typed user name, packs name, password and the
 * two checkbox states into a LoginRequest for a registered listener, or posts a cancel message
 * through UIManager and hides itself when closed. A global-layout listener on the login area
 * detects the soft keyboard by comparing the root view's height with the visible window frame.
 * When the keyboard opens, the avatar group fades out and the login block slides up; when it
 * closes, the reverse runs, and the visibility of mLlShowSign records which state the panel is in.
 * A TextWatcher on the password field keeps mPassword as the last seen text, greys out the
 * remember and auto-login boxes when the password turns blank, and restores the earlier choices
 * when text comes back. Every constructor inflates the layout, then looks up views, then reads
 * screen data, then attaches listeners, in that order.
 */
package com.nd.pad.icr.view.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.login.LoginInitData;
import com.nd.pad.icr.model.login.LoginRequest;
import com.nd.pad.icr.ui.view.CircleImageView;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.login.StudentLoginHisView;
import com.nd.pad.smartclass.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click, global-layout, history-selection and checkbox listener, so all of
 * those events arrive through the override methods below.
 */
public class ChangeAccountView extends RelativeLayout implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, StudentLoginHisView.ChoosedUserCallBack,
        CompoundButton.OnCheckedChangeListener {

    /** 透明度 完全透明 */
    protected static final float FULL_TRANSPARENT_DEGREE = 0.0f;
    /** 透明度 不透明 */
    protected static final float OPACITY_DEGREE = 1.0f;
    /** 100ms */
    protected static final long DURATION_TIME_FOR_ONE_HUNDRED = 100;
    /** 200 ms */
    protected static final long DURATION_TIME_FOR_TWO_HUNDRED = 200;
    /** 时长 */
    protected static final long DURATION_TIME_FOR_SEVEN_HUNDRED = 700;
    /** 登录页上滑，与顶部的距离 */
    protected static final int MARGIN_TOP = 20;

    /**
     * Passed with every LogUtils call here.
     */
    private static final LogTag[] TAG = { LogTag.UI, LogTag.UI_CHANGE_ACCOUNT };

    /** 登陆页面 */
    private View mRlLogin;
    /** 取消切换区域 */
    private ImageView mIvClose;
    /** 用户名 */
    private EditText mEtUserName;
    /** 密码 */
    private EditText mEtPassword;
    /** 记住密码 */
    private CheckBox mCbPasswordRemember;
    /** 自动登陆 */
    private CheckBox mCbAutoLogin;
    /** 登陆按钮 */
    private Button mBtLogin;
    /** 登录提示信息 */
    private TextView mTvLoginStateHint;
    /** 用户头像 */
    private CircleImageView mUserHead;
    /** 头像父布局 */
    private RelativeLayout mRlHeadMain;
    /** 左边连接符 */
    private ImageView mIvLeftLink;
    /** 右边连接符 */
    private ImageView mIvRightLink;
    /** 身份段 */
    private RelativeLayout mRlLoginMain;
    /** 身份添加布局的 topMargin */
    private int mRlLoginMainTop;
    /**
     * Screen size in pixels, read once in initViewData; only the height is used, to work out how
     * far the login block slides up.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    /** 显示登录历史信息 */
    private ImageView mIvLoginHis;
    /** 登录历史 */
    private StudentLoginHisView mStudentLoginHisView;
    /**
     * The back and move animators are rebuilt on each transition, so these fields always hold the
     * most recently started pair.
     */
    private ObjectAnimator mHeadMainBackAnim;
    private ObjectAnimator mUserHeadBackAnim;
    private ObjectAnimator mLeftLinkBackAnim;
    private ObjectAnimator mRightLinkBackAnim;
    private ObjectAnimator mHeadMainMoveGoneAnim;
    private ObjectAnimator mUserHeadMoveGoneAnim;
    private ObjectAnimator mLeftLinkMoveGoneAnim;
    private ObjectAnimator mRightLinkMoveGoneAnim;
    private ObjectAnimator mLoginMainBackAnim;
    /** 登录界面上移动画 */
    private ObjectAnimator mLoginMainMoveTopAnim;
    /**
     * Each transition method cancels the other set before starting its own, so a fade-out and a
     * fade-in never run at the same time.
     */
    private AnimatorSet mBackAnimatorSet;
    private AnimatorSet mMoveAnimatorSet;
    /**
     * The password text last seen by the watcher or loaded by initData. The watcher compares new
     * text with it to detect changes between blank and non-blank.
     */
    private String mPassword = "";

    /**
     * initViewData casts getContext() to Activity, so this view must be created with an Activity
     * context or it throws ClassCastException.
     */
    private Context mContext;

    /** 监听登录事件 */
    private OnChangeAccountListener mChangeAccountListener;

    /** 显示签名档 */
    private LinearLayout mLlShowSign;

    /** 是否自动登陆 */
    private boolean mIsAutoLogin;
    /** 是否保存信息 */
    private boolean mIsSaveInfo;
    
    /**
     * The settings entry, shown only while the teacher is connected.
     */
    private LinearLayout mLlSetting;

    /**
     * Each constructor routes through init, so the layout is inflated exactly once whichever
     * constructor the inflater uses.
     */
    public ChangeAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ChangeAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ChangeAccountView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The order matters: initViewData reads mRlLoginMain's layout params and sets mBtLogin's text,
     * so the view references must be looked up before it runs.
     */
    private void init(Context context) {
        this.mContext = context;
        // 加载基础设置界面
        LayoutInflater.from(context).inflate(R.layout.view_change_account, this, true);
        initViewReference();
        initViewData();
        initViewListener();
    }

    /**
     * May stay null; the click and login paths check for null before calling it.
     */
    public void setOnSaveAccountListener(OnChangeAccountListener l) {
        this.mChangeAccountListener = l;
    }

    /**
     * 电子白板老师连接状态改变
     * 
     * 用于显示白板连接 或 用户切换
     * 
     * @param teacherState 老师状态 是否连接状态
     * */
    public void onTeacherStatusChange(boolean teacherState) {
        // In the connected state the button shows the login label, the close icon is hidden and
        // the settings entry is shown; in the disconnected state it is the other way round.
        mBtLogin.setText(teacherState ? R.string.login_string
                : R.string.change_account_string);
        mIvClose.setVisibility(teacherState ? View.GONE : View.VISIBLE);
        mLlSetting.setVisibility(teacherState ? View.VISIBLE : View.GONE);

        if (teacherState) {
            // 已连接状态 还原密码相关信息
            mEtPassword.removeTextChangedListener(mTextWatcher);
            if (!mCbPasswordRemember.isEnabled()) {
                mCbPasswordRemember.setEnabled(true);
            }
            if (!mCbAutoLogin.isEnabled()) {
                mCbAutoLogin.setEnabled(true);
            }
        } else {
            // The watcher is detached, mPassword is synced to the field, and the watcher is
            // re-attached. Its next blank-or-not check then starts from the real field content,
            // and the watcher is not added twice, which would make it fire twice per edit.
            mEtPassword.removeTextChangedListener(mTextWatcher);
            mPassword = mEtPassword.getText().toString();
            mEtPassword.addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * 加载数据
     */
    public void initData(LoginInitData dataToShow) {
        // With the watcher attached, setting the password text runs it against the old mPassword
        // and may toggle the boxes. The lines after this set mPassword and the box states
        // explicitly, so the loaded values win.
        mEtUserName.setText(dataToShow.getName());
        mEtPassword.setText(dataToShow.getPassword());
        mPassword = dataToShow.getPassword();
        // With no saved password there is nothing to remember, so both options are unchecked and
        // disabled.
        if (StringUtils.isBlank(mPassword)) {
            LogUtils.d(TAG, "mPassword is empty");
            mCbPasswordRemember.setChecked(false);
            mCbPasswordRemember.setEnabled(false);
            mCbAutoLogin.setChecked(false);
            mCbAutoLogin.setEnabled(false);
        } else {
            LogUtils.d(TAG, "isAutoLogin:" + dataToShow.isAutoLogin());
            mCbPasswordRemember.setChecked(dataToShow.isSaveLoginInfo());
            mCbPasswordRemember.setEnabled(true);
            mCbAutoLogin.setChecked(dataToShow.isAutoLogin());
            mCbAutoLogin.setEnabled(true);
        }

    }

    /**
     * 获取界面控件引用
     */
    protected void initViewReference() {
        // 登陆页面
        mRlLogin = findViewById(R.id.rl_login);
        // 用户名
        mEtUserName = (EditText) findViewById(R.id.et_user_name);
        // 密码
        mEtPassword = (EditText) findViewById(R.id.et_user_password);
        // 记住密码
        mCbPasswordRemember = (CheckBox) findViewById(R.id.cb_remember_password);
        // 自动登陆
        mCbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        // 登陆按钮
        mBtLogin = (Button) findViewById(R.id.bt_login_btn);
        // 登录状态提示 比如登录中
        mTvLoginStateHint = (TextView) findViewById(R.id.tv_login_state_hint);
        // 用户头像
        mUserHead = (CircleImageView) findViewById(R.id.iv_user_head);
        // 关闭按钮
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        // 身份显示区域
        mRlHeadMain = (RelativeLayout) findViewById(R.id.rl_login_main_head);
        // 登陆区域
        mRlLoginMain = (RelativeLayout) findViewById(R.id.rl_login_main);
        // 左边线段
        mIvLeftLink = (ImageView) findViewById(R.id.iv_head_link_left);
        // 右边线段
        mIvRightLink = (ImageView) findViewById(R.id.iv_head_link_right);
        // 登录历史时 查看登录过的学生信息
        mIvLoginHis = (ImageView) findViewById(R.id.iv_login_his);
        mStudentLoginHisView = (StudentLoginHisView) findViewById(R.id.view_login_his);
        // 显示签名档
        mLlShowSign = (LinearLayout) findViewById(R.id.ll_show_sign);
        // 设置
        mLlSetting = (LinearLayout) findViewById(R.id.ll_setting2);
        mLlSetting.setOnClickListener(this);
    }

    /**
     * 初始化整个界面需要的数据
     */
    protected void initViewData() {
        // Display metrics of the host Activity's default display, in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;
        LogUtils.d(TAG, "屏幕高度w：" + mWindowWidth + " h:" + mWindowHeight);
        if (mRlLoginMain != null) {
            // Stores the negated top margin; for example, a topMargin of -150 gives 150.
            // setLoginMoveViewAnimator subtracts this from the slide distance.
            mRlLoginMainTop = -((LayoutParams) mRlLoginMain.getLayoutParams()).topMargin;
            LogUtils.d(TAG, "topMargin:" + mRlLoginMainTop);
        }
        // Empty sets are created here so that the first cancel() in either animator method has a
        // target.
        mBackAnimatorSet = new AnimatorSet();
        mMoveAnimatorSet = new AnimatorSet();
        // 切换账号
        mBtLogin.setText(R.string.change_account_string);
    }

    /**
     * 设置界面事件
     */
    protected void initViewListener() {
        mIvClose.setOnClickListener(this);
        // A global layout pass also follows the soft keyboard opening or closing, which is how
        // onGlobalLayout notices it.
        mRlLogin.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mBtLogin.setOnClickListener(this);
        mIvLoginHis.setOnClickListener(this);
        mStudentLoginHisView.setChoosedUserCallBack(this);
        mCbPasswordRemember.setOnCheckedChangeListener(this);
        mCbAutoLogin.setOnCheckedChangeListener(this);
        // Attached from the start; onTeacherStatusChange later detaches or re-attaches it.
        mEtPassword.addTextChangedListener(mTextWatcher);
    }

    /**
     * 设置背景中头像、身份 通用动画加载
     */
    private void setLoginBackViewAnimator() {
        // Stops any slide-up still running so it cannot overlap the slide back.
        mMoveAnimatorSet.cancel();
        // A single target value of 0 animates from the current translation back to the layout
        // position.
        mLoginMainBackAnim = ObjectAnimator.ofFloat(mRlLoginMain, "TranslationY", 0);
        mHeadMainBackAnim = ObjectAnimator.ofFloat(mRlHeadMain, "alpha", 0, OPACITY_DEGREE);
        mUserHeadBackAnim = ObjectAnimator.ofFloat(mUserHead, "alpha", 0, OPACITY_DEGREE);
        mLeftLinkBackAnim = ObjectAnimator.ofFloat(mIvLeftLink, "alpha", 0, OPACITY_DEGREE);
        mRightLinkBackAnim = ObjectAnimator.ofFloat(mIvRightLink, "alpha", 0, OPACITY_DEGREE);
        mLoginMainBackAnim.setDuration(DURATION_TIME_FOR_SEVEN_HUNDRED);
        mHeadMainBackAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
        mUserHeadBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
        mLeftLinkBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
        mRightLinkBackAnim.setDuration(DURATION_TIME_FOR_ONE_HUNDRED);
        // The avatar is made visible as its fade-in starts, because the hide animation left it
        // GONE.
        mUserHeadBackAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mUserHead.setVisibility(VISIBLE);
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

        // A fresh set is built each time so play/before rules from earlier runs do not pile up.
        mBackAnimatorSet = new AnimatorSet();
        // Every before() is relative to the play() node, so the 700 ms slide runs first and the
        // four fades then start together: 200 ms for the head group, 100 ms for the rest.
        mBackAnimatorSet.play(mLoginMainBackAnim).before(mHeadMainBackAnim).before(mUserHeadBackAnim)
                .before(mLeftLinkBackAnim).before(mRightLinkBackAnim);
        mBackAnimatorSet.start();
    }

    /**
     * 取消切换账号
     */
    private void cancelChangeAccount() {
        // Tells other UI parts, through UIManager, that the switch was cancelled, then closes the
        // keyboard and hides this panel.
        Message message = MessageFactory.createMessage("CancelChangeAccount");
        UIManager.getInstance().sendMessage(message);
        hideInputMethod();
        setVisibility(GONE);
    }

    /**
     * 隐藏输入法和清除焦点
     */
    private void hideInputMethod() {
        // Works only when the context is an Activity; otherwise nothing happens.
        if (getContext() != null && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            InputMethodManager imm = null;
            // 如果焦点存在且在当前界面，则清空
            if (activity.getCurrentFocus() != null) {
                imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before focus is cleared, using the focused view's window
                // token; the resulting layout change lets onGlobalLayout restore the resting
                // layout.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
                activity.getCurrentFocus().clearFocus();
            }
        }
    }

    /**
     * 设置 头像、身份 隐藏动画
     */
    private void setLoginMoveViewAnimator() {
        // Stops any slide back still running so it cannot fight the slide-up.
        mBackAnimatorSet.cancel();
        mLoginMainMoveTopAnim = ObjectAnimator.ofFloat(mRlLoginMain, "TranslationY",
                -(mWindowHeight / 2 - mRlLoginMainTop - MARGIN_TOP));
        mHeadMainMoveGoneAnim = ObjectAnimator.ofFloat(mRlHeadMain, "alpha", OPACITY_DEGREE,
                FULL_TRANSPARENT_DEGREE);
        mUserHeadMoveGoneAnim = ObjectAnimator.ofFloat(mUserHead, "alpha", OPACITY_DEGREE,
                FULL_TRANSPARENT_DEGREE);
        mLeftLinkMoveGoneAnim = ObjectAnimator.ofFloat(mIvLeftLink, "alpha", OPACITY_DEGREE,
                FULL_TRANSPARENT_DEGREE);
        mRightLinkMoveGoneAnim = ObjectAnimator.ofFloat(mIvRightLink, "alpha", OPACITY_DEGREE,
                FULL_TRANSPARENT_DEGREE);
        mLoginMainMoveTopAnim.setDuration(DURATION_TIME_FOR_SEVEN_HUNDRED);
        mHeadMainMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
        mUserHeadMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
        mLeftLinkMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
        mRightLinkMoveGoneAnim.setDuration(DURATION_TIME_FOR_TWO_HUNDRED);
        mUserHeadMoveGoneAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Once faded out, the avatar is removed from layout; the back animation makes it
            // visible again.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 头像消失
                mUserHead.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mMoveAnimatorSet = new AnimatorSet();
        // The four fades run together for 200 ms, and the 700 ms slide-up starts only after them.
        mMoveAnimatorSet.play(mHeadMainMoveGoneAnim).with(mUserHeadMoveGoneAnim)
                .with(mLeftLinkMoveGoneAnim).with(mRightLinkMoveGoneAnim).before(mLoginMainMoveTopAnim);
        mMoveAnimatorSet.start();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Sends each click to its action by view id; ids not listed are ignored.
        switch (v.getId()) {
        case R.id.iv_close:
            // 关闭
            cancelChangeAccount();
            break;
        case R.id.bt_login_btn:
            // 登录按钮
            startChangeAccount();
            break;
        case R.id.iv_login_his:
            // Hides the keyboard before the history overlay appears, and loads its data before it
            // becomes visible.
            hideInputMethod();
            mStudentLoginHisView.loadData();
            mStudentLoginHisView.setVisibility(VISIBLE);
            break;
        case R.id.ll_setting2:
            // 显示设置
            if (mChangeAccountListener != null) {
                mChangeAccountListener.onShowSetting();
            }
            break;
        }
    }

    /**
     * 开始登录事件
     */
    private void startChangeAccount() {
        // 用户名
        String userName = mEtUserName.getText().toString();
        // 密码
        String password = mEtPassword.getText().toString();
        // 是否记住密码
        boolean isSaveLoginInfo = mCbPasswordRemember.isChecked();

        // checkUserName returns null for a valid name, so any non-blank result is an error text to
        // show as a toast.
        String errorStr = checkUserName(userName);
        if (StringUtils.isNotBlank(errorStr)) {
            // 用户名不合法
            ActivityUtils.showToast(mContext, errorStr);
        } else {
            // 密码不进行控制
            LoginRequest loginRequest = new LoginRequest();
            // The request carries request code 1, the raw password, which is not validated, and
            // both checkbox states.
            loginRequest.setRequestCode(1);
            loginRequest.setName(userName);
            loginRequest.setPassword(password);
            loginRequest.setSaveLoginInfo(isSaveLoginInfo);
            loginRequest.setAutoLogin(mCbAutoLogin.isChecked());
            if (mChangeAccountListener != null) {
                mChangeAccountListener.onChangeAccount(loginRequest);
            }
        }
    }

    /**
     * 校验用户名
     * 
     * @param userName 用户名
     * @return 提示串
     */
    private String checkUserName(String userName) {
        String result = null;
        // A blank name gets one hint; a non-blank name that fails the pattern gets another.
        if (StringUtils.isBlank(userName)) {
            result = mContext.getResources().getString(R.string.user_name_error_hint);
        } else if (!isValidName(userName)) {
            result = mContext.getResources().getString(R.string.user_name_hint);
        }
        return result;
    }

    /**
     * 验证用户名
     * 
     * @param strName 用户名
     * @return 是否合法
     */
    private static boolean isValidName(String strName) {
        // The name must start with a letter, followed by 1 to 19 letters, digits or underscores,
        // so 2 to 20 characters in all. For example, "ab" passes, while "a" and "1ab" fail.
        String strPattern = "^[a-zA-Z][a-zA-Z0-9_]{1,19}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strName);
        return m.matches();
    }

    /**
     * Receives login requests and settings-entry clicks from this panel.
     */
    public interface OnChangeAccountListener {
        public void onChangeAccount(LoginRequest loginRequest);

        /**
         * 显示设置
         */
        public void onShowSetting();
    }

    @Override
    public void choosedUser(String name, String pwd) {
        // Fills both fields from the picked history entry. The password setText goes through the
        // watcher when it is attached, so the boxes may be greyed out or restored.
        mEtUserName.setText(name);
        mEtPassword.setText(pwd);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Keeps the rule that auto-login implies remember-password: unchecking remember unchecks
        // auto, and checking auto checks remember. Each cascaded setChecked comes back here, but
        // its condition is then false, so the calls stop after one step.
        switch (buttonView.getId()) {
        case R.id.cb_remember_password:
            // 记住密码
            if (!isChecked) {
                mCbAutoLogin.setChecked(isChecked);
            }
            break;
        case R.id.cb_auto_login:
            // 自动登陆
            if (isChecked) {
                mCbPasswordRemember.setChecked(isChecked);
            }
            break;
        }
    }

    @Override
    public void onGlobalLayout() {
        LogUtils.dNoSave(TAG, "click onGlobalLayout");
        Rect r = new Rect();
        // The visible frame shrinks when the keyboard covers the window. For example, a root
        // height of 1200 with a frame from 50 to 700 gives 1200 - 650 = 550, so the keyboard
        // counts as open.
        mRlLogin.getWindowVisibleDisplayFrame(r);

        int screenHeight = mRlLogin.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // Differences of 100 px or less, such as system bars, are treated as no keyboard.
        if (keypadHeight <= 100) {
            // 去掉部分键盘的误差
            keypadHeight = 0;
        }
        if (keypadHeight > 0) {
            // keyboard is opened
            if (mLlShowSign.getVisibility() == View.VISIBLE) {
                LogUtils.dNoSave(TAG, "click onGlobalLayout, move");
                setLoginView(false);
            }
        } else {
            // keyboard is closed
            if (mLlShowSign.getVisibility() == View.GONE) {
                LogUtils.dNoSave(TAG, "click onGlobalLayout, reback");
                setLoginView(true);
            }
        }
    }

    /**
     * 设置登陆页面显示 对应状态
     * 
     * @param isShow 是否显示
     */
    private void setLoginView(boolean isShow) {
        // Starts the animation and flips the sign area's visibility, which onGlobalLayout then
        // reads as the current state.
        if (isShow) {
            setLoginBackViewAnimator();
            mLlShowSign.setVisibility(View.VISIBLE);
        } else {
            setLoginMoveViewAnimator();
            mLlShowSign.setVisibility(View.GONE);
        }
    }

    /** new TextWatcher */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every password edit and acts only when the text changes between blank and
            // non-blank compared with mPassword.
            String temp = s.toString();
            if (StringUtils.isBlank(temp)) {
                // 密码从有内容至 没有内容 重置记住密码 自动登陆状态
                // 单纯置灰状态 代表连接状态下密码框默认值 也是空
                if (!StringUtils.isBlank(mPassword)) {
                    // The current choices are saved before anything is unchecked. This order is
                    // needed because unchecking remember also unchecks auto through
                    // onCheckedChanged, which would otherwise lose the auto-login choice.
                    mIsAutoLogin = mCbAutoLogin.isChecked();
                    mIsSaveInfo = mCbPasswordRemember.isChecked();
                    mCbPasswordRemember.setChecked(false);
                    mCbPasswordRemember.setEnabled(false);
                    mCbAutoLogin.setChecked(false);
                    mCbAutoLogin.setEnabled(false);
                }
            } else {
                // 有内容情况
                if (StringUtils.isBlank(mPassword)) {
                    // 复原 记住密码 自动登陆
                    mCbPasswordRemember.setEnabled(true);
                    // Restores the saved choices. Both saved flags start as false, so if the
                    // password was blank from the start, typing enables the boxes unchecked. For
                    // example, with remember on and auto off, clearing the password and typing "x"
                    // brings back remember on and auto off.
                    mCbPasswordRemember.setChecked(mIsSaveInfo);
                    mCbAutoLogin.setEnabled(true);
                    mCbAutoLogin.setChecked(mIsAutoLogin);
                }
            }
            // Updated on every edit so the next call compares against the latest text.
            mPassword = temp;
        }
    };

}
