/*
 * Builds and drives the student-side overlay. It inflates a panel with the lock screen, screenshot
 * view and courseware transfer status into rootView, and adds the flower, responder, hand-up,
 * success, fail, thumbs-up and thanks-banner views to toolsContainer. A responder round runs
 * initResponder, then an optional countdown animator that enables the button, then updateResponder
 * on press, then updateRespondResult; the success or fail animation's end listener calls
 * closeResponder. Flower counts and a thanks sender name are held back while another overlay is
 * visible, then replayed from end listeners through FlowerView.showCache and showThankAnimCache.
 * Overlays add or remove named BrightnessManager marks and then call updateBrightness.
 */
package com.nd.pad.icr.ui.view.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.courseware.CoursewareTransferState;
import com.nd.pad.icr.model.reward.RewardType;
import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.ui.view.locker.LockerView;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.BitmapUtil;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.NetworkUtil;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.animview.HandUpAnimView;
import com.nd.pad.icr.view.animview.RespondFailView;
import com.nd.pad.icr.view.animview.RewardAnimView;
import com.nd.pad.icr.view.animview.SelectSuccessAnimView;
import com.nd.pad.icr.view.flower.FlowerView;
import com.nd.pad.icr.view.responder.CircularProgressView;
import com.nd.pad.icr.view.review.ThanksEffectView;
import com.nd.pad.smartclass.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 创建描述： 学生面板面板容器
 */
public class StudentPanelContainer {
    // 截屏数据
    public static final String SCREEN_SHOT_FILE_NAME = "ScreenShot";
    // 抢答日志过滤标签
    private static final LogTag[] TAG_RESPONDER = {LogTag.UI, LogTag.RESPONDER};
    // 礼物日志过滤标签
    private static final LogTag[] TAG_REWARD = {LogTag.UI, LogTag.REWARD};
    //课件接收过滤标签
    private static final LogTag[] TAG_COURSEWARE_RECEIVE = {LogTag.UI, LogTag.COURSEWARE_BATCH_RECEIVE, LogTag.COURSEWARE_RECEIVE};
    // 随机抽人
    public static final String RANDOM_ROLL_CALL = "RandomRollCall";
    // 抢答
    public static final String RESPONDER = "RESPONDER";
    /**
     * 锁屏界面
     */
    private LockerView mLockerView;
    /**
     * 课件传输显示容器
     */
    private CoursewareTransferView mRlvCoursewareTransferView;
    /**
     * 截屏显示容器
     */
    private ShotImageView mShotImageView;
    /**
     * Parent layout of the transfer and playback status texts. checkCoursewareTransferViewVisiable
     * shows it only while at least one of those two texts is VISIBLE.
     */
    private LinearLayout mLlCoursewareState;
    /**
     * 课件传输状态显示控件
     */
    private TextView mTvCoursewareState;

    /**
     * 播课状态显示控件
     */
    private TextView mTvPlayerState;
    /**
     * 网络链接状态
     */
    private TextView tvNetworkState;
    /**
     * 课件传输状态管理器
     */
    private GridView gvTransferFilePosition;
    /**
     * Supplies gvTransferFilePosition with one colored cell per CoursewareTransferState. Its
     * contents are replaced as a whole by updateCoursewaresTransferState.
     */
    private TransferFileAdapter mTransferFileAdapter;
    /**
     * 送花动画
     */
    private FlowerView mFlowerView;
    /**
     * 抢答
     */
    private ViewGroup mVgRespond;
    /**
     * Press target of the responder. It stays disabled during the countdown, and
     * countDownCalculate sets its image to the number of remaining seconds.
     */
    private ImageButton mImageButtonRespond;
    /**
     * Prompt next to the button. It shows the ready text in white during the countdown and the
     * start text in the ready color once pressing is allowed. Press, result and close all clear
     * it.
     */
    private TextView mTvRespondWarn;
    /**
     * Countdown animator. Every path that restarts or ends a round removes its listeners before
     * calling cancel, because Animator.cancel also delivers onAnimationEnd, and
     * mCountDownAnimation would then re-enable the button.
     */
    private ObjectAnimator mResponderOa;
    /**
     * Ring progress that fills from 0 toward its max while the countdown runs. The end listener
     * resets it to 0.
     */
    private CircularProgressView mCpvResponder;
    /**
     * 抢答动画
     */
    private HandUpAnimView mHandUpAnimView;
    /**
     * 抽签成功动画
     */
    private SelectSuccessAnimView mSelectSuccessAnimView;
    /**
     * 抢答失败动画
     */
    private RespondFailView mRespondFailView;
    /**
     * 点赞动画
     */
    private RewardAnimView mRewardAnimView;

    //竖条通栏动画显示控件
    private ThanksEffectView mThanksEffectView;

    /**
     * 点赞动画监听
     */
    private RewardAnimView.OnActionListener rewardAnimViewListener = new RewardAnimView.OnActionListener() {
        // Starts the thumbs-up timer under the RewardType.THUMBS_UP key. animateEnd reads the same
        // key, so the logged duration covers one play.
        @Override
        public void animateStart() {
            // 点赞耗时统计
            TimekeeperUntils.begin(RewardType.THUMBS_UP.getType());
        }

        @Override
        public void animateCancel() {
        }

        @Override
        public void animateRepeat() {
        }

        @Override
        public void animateEnd() {
            LogUtils.d("reward Anim View Listener animateEnd()");
            long duration = TimekeeperUntils.spendTime(RewardType.THUMBS_UP.getType());
            LogUtils.dTest(LogTag.REWARD.getTag(), "点赞耗时：" + duration + "ms");
            LogUtils.dTest(LogTag.REWARD.getTag(), "退出【奖励】" + RewardType.FLOWER);

            // Cancels the thumbs-up view first, so it is no longer treated as busy. showCache then
            // plays any flowers or thanks that showFlower or showThanksAnim held back while this
            // view was visible.
            mRewardAnimView.cancelAnim();
            showCache();
        }
    };

    /**
     * Remaining countdown in ms, where 0 means no countdown is pending. initResponder sets it.
     * closeResponder, updateRespondResult and the countdown end listener reset it to 0.
     */
    private int mCountdownTime = 0;          // 抢答倒计时时间

    public StudentPanelContainer(Context context, ViewGroup rootView, ViewGroup toolsContainer) {
        // Inflated with a null parent, so the layout's root params are not applied. The
        // MATCH_PARENT params are supplied when the view is added to rootView at the end of the
        // constructor.
        View mSlefView = LayoutInflater.from(context).inflate(R.layout.view_studentpanelcontainer, null);
        mLockerView = (LockerView) mSlefView.findViewById(R.id.lv_lockerview);
        mRlvCoursewareTransferView = (CoursewareTransferView) mSlefView.findViewById(R.id.rlv_courseware_tranfer);
        mShotImageView = (ShotImageView) mSlefView.findViewById(R.id.siv_shotscreen);
        mLlCoursewareState = (LinearLayout) mSlefView.findViewById(R.id.ll_courseware_state);
        mTvCoursewareState = (TextView) mSlefView.findViewById(R.id.tv_courseware_state);
        mTvPlayerState = (TextView) mSlefView.findViewById(R.id.tv_player_state);
        TextView tvVersion = (TextView) mSlefView.findViewById(R.id.tv_version);
        tvNetworkState = (TextView) mSlefView.findViewById(R.id.tv_network_state);
        gvTransferFilePosition = (GridView) mSlefView.findViewById(R.id.gv_transfer_file_position);
        mTransferFileAdapter = new TransferFileAdapter(context);
        gvTransferFilePosition.setAdapter(mTransferFileAdapter);
        // With the debug flag on, the grid starts hidden. The next call to
        // updateCoursewaresTransferState makes it visible again.
        if (DebugUtils.isShowCoursewareStatus()) {
            gvTransferFilePosition.setVisibility(View.GONE);
        }
        String versionName = ActivityUtils.getVersionName();
        tvVersion.setText(versionName);
        // One MATCH_PARENT params instance is shared by every full-screen overlay below except the
        // thanks banner.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mFlowerView = new FlowerView(context);
        mFlowerView.setVisibility(View.GONE);
        mFlowerView.setLayoutParams(viewParams);
        // Views added to toolsContainer later draw above earlier ones. The order flower,
        // responder, hand-up, success, fail, thumbs-up, thanks therefore sets the default
        // stacking. setShowRespondView lifts the responder group to the front whenever it is
        // shown.
        toolsContainer.addView(mFlowerView);

        // -----------------抢答---------------------
        View respondView = LayoutInflater.from(context).inflate(R.layout.view_respond, null);
        mVgRespond = (ViewGroup) respondView.findViewById(R.id.rl_respond);
        mImageButtonRespond = (ImageButton) respondView.findViewById(R.id.ib_respond);
        mTvRespondWarn = (TextView) respondView.findViewById(R.id.tv_respond_warn);
        mCpvResponder = (CircularProgressView) respondView.findViewById(R.id.cpv_responder);
        // -----------------抢答动画---------------------
        mHandUpAnimView = new HandUpAnimView(context);
        mHandUpAnimView.setVisibility(View.GONE);
        mHandUpAnimView.setLayoutParams(viewParams);

        // 抽签成功抢答成功动画
        mSelectSuccessAnimView = new SelectSuccessAnimView(context);
        mSelectSuccessAnimView.setVisibility(View.GONE);
        mSelectSuccessAnimView.setLayoutParams(viewParams);

        // 抢答失败动画
        mRespondFailView = new RespondFailView(context);
        mRespondFailView.setVisibility(View.GONE);
        mRespondFailView.setLayoutParams(viewParams);

        // The responder layout keeps the visibility it was inflated with until setShowRespondView
        // changes it.
        toolsContainer.addView(respondView, viewParams);
        toolsContainer.addView(mHandUpAnimView);
        toolsContainer.addView(mSelectSuccessAnimView);
        toolsContainer.addView(mRespondFailView);

        // 初始化奖励操作view
        mRewardAnimView = new RewardAnimView(context);
        mRewardAnimView.setVisibility(View.GONE);
        mRewardAnimView.setLayoutParams(viewParams);
        // Adding this listener is what lets a thumbs-up end flush the flower and thanks caches.
        mRewardAnimView.setListener(rewardAnimViewListener);
        toolsContainer.addView(mRewardAnimView);

        mThanksEffectView = new ThanksEffectView(context);
        // The thanks banner is the only overlay that gets FrameLayout params, with centered
        // gravity.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mThanksEffectView.setVisibility(View.GONE);
        toolsContainer.addView(mThanksEffectView, layoutParams);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootView.addView(mSlefView, params);
    }

    /**
     * 取消锁屏
     */
    private void cancelLockScreenAnim() {
        mLockerView.cancelAnim();
    }

    /**
     * 锁屏或解锁屏幕
     *
     * @param isLock   true：锁屏 false:解锁
     * @param isWithFaq 是否带疑问号标志
     */
    public void lockScreen(boolean isLock, boolean isWithFaq) {
        mLockerView.lockScreen(isLock);
    }

    /**
     * 解析截图数据
     *
     * @param pData 截图字节数据
     */
    public void decodeScreenShotData(byte[] pData) {
        // Byte overload: it only hands the data to the shot view. Unlike the Bitmap overload, it
        // leaves the locker animation and the brightness marks untouched.
        mShotImageView.triggerShot(pData);
    }
    // END 锁屏

    // START 截屏和同步数据
    public void decodeScreenShotData(Bitmap bitmap) {
        // Stops the locker animation before the new screenshot is shown.
        cancelLockScreenAnim();
        mShotImageView.triggerShot(bitmap);

        // 保存图片到本地
        BitmapUtil.saveBitmapToSdcard(SCREEN_SHOT_FILE_NAME, bitmap);

        // A non-null bitmap registers the screenshot mark and a null one removes it.
        // updateBrightness is then called so the change is applied.
        if (bitmap != null) {
            BrightnessManager.getInstance().addViewMark(SCREEN_SHOT_FILE_NAME);
        } else {
            BrightnessManager.getInstance().removeViewMark(SCREEN_SHOT_FILE_NAME);
        }
        BrightnessManager.getInstance().updateBrightness();
    }

    public void decodeDefaultSyncData() {
        cancelLockScreenAnim();
        // The default image counts as a shown screenshot, so the mark is always added here.
        mShotImageView.showDefaultShotImage();
        BrightnessManager.getInstance().addViewMark(SCREEN_SHOT_FILE_NAME);
        BrightnessManager.getInstance().updateBrightness();
    }
    // END 截屏和同步数据

    /**
     * 设置教师端传输状态显示文字
     *
     * @param CoursewareStateText 状态文字
     */
    public void setCoursewareStateText(String CoursewareStateText) {
        // Text is set and shown only while mLockerView.isLock() returns true. Otherwise the call
        // is only logged and both visibility and text stay as they were.
        if (mLockerView.isLock()) {
            setCoursewareStateVisiable(true);
            mTvCoursewareState.setText(CoursewareStateText);
        } else {
            LogUtils.d("锁屏中，不显示课件分发状态的提示文字");
        }
    }
    public void setPlayerStateText(String coursewareStateText) {
        // Visibility is set before the text, and the container check inside setPlayerStateVisiable
        // runs before the text changes.
        setPlayerStateVisiable(true);
        mTvPlayerState.setText(coursewareStateText);
    }

    public void setPlayerStateVisiable(boolean isVisiable) {
        if (isVisiable) {
            mTvPlayerState.setVisibility(View.VISIBLE);
        } else {
            mTvPlayerState.setVisibility(View.GONE);
        }
        checkCoursewareTransferViewVisiable();
    }

    /**
     * 设置文件分发文字状态的显示影藏
     *
     * @param isVisiable true 显示，false 隐藏
     */
    public void setCoursewareStateVisiable(boolean isVisiable) {
        if (isVisiable) {
            LogUtils.d(TAG_COURSEWARE_RECEIVE, "显示传输状态");
            mTvCoursewareState.setVisibility(View.VISIBLE);
        } else {
            LogUtils.d(TAG_COURSEWARE_RECEIVE, "隐藏传输状态");
            mTvCoursewareState.setVisibility(View.GONE);
        }
        checkCoursewareTransferViewVisiable();
    }
    private void checkCoursewareTransferViewVisiable() {
        // The container is hidden only when neither text is VISIBLE. INVISIBLE and GONE both count
        // as hidden here.
        if (mTvPlayerState.getVisibility() != View.VISIBLE && mTvCoursewareState.getVisibility() != View.VISIBLE) {
            LogUtils.d(TAG_COURSEWARE_RECEIVE, "隐藏传输状态布局");
            mRlvCoursewareTransferView.setVisibility(View.GONE);
            mLlCoursewareState.setVisibility(View.GONE);
        } else {
            LogUtils.d(TAG_COURSEWARE_RECEIVE, "显示传输状态布局");
            mRlvCoursewareTransferView.setVisibility(View.VISIBLE);
            mLlCoursewareState.setVisibility(View.VISIBLE);
        }
    }

    // -----------------抢答---------------------
    public int getmCountdownTime() {
        return mCountdownTime;
    }

    public void setmCountdownTime(int mCountdownTime) {
        this.mCountdownTime = mCountdownTime;
    }

    /**
     * 初始化抢答
     *
     * @param countdownTime 倒计时时间（单位ms）
     * @param listener      按钮监听
     */
    public void initResponder(int countdownTime, View.OnClickListener listener) {
        LogUtils.dTest(LogTag.RESPONDER.getTag(), "进入【抢答】");
        // Cancels a countdown left over from an earlier round. Listeners are removed first so its
        // end callback cannot enable this round's button.
        if (mResponderOa != null) {
            mResponderOa.removeAllListeners();
            mResponderOa.cancel();
            LogUtils.d(TAG_RESPONDER, "抢答按钮进度动画 取消");
        }

        // 抽签成功隐藏
        if (mSelectSuccessAnimView != null)
            mSelectSuccessAnimView.hideAnim();

        // 抢答失败隐藏
        if (mRespondFailView != null)
            mRespondFailView.cancelAnim();

        BrightnessManager.getInstance().addViewMark(RESPONDER);
        BrightnessManager.getInstance().updateBrightness();

        mVgRespond.setAlpha(1);
        // 进度条最大值（单位ms）
        mCpvResponder.setmMaxProgress(3000);
        mImageButtonRespond.setOnClickListener(listener);
        setShowRespondView(true);
        mImageButtonRespond.setVisibility(View.VISIBLE);
        mCpvResponder.setVisibility(View.VISIBLE);
        // The button starts disabled. It is enabled only by the non-positive branch below or by
        // mCountDownAnimation when the countdown finishes.
        mImageButtonRespond.setEnabled(false);
        mHandUpAnimView.setVisibility(View.GONE);

        Context context = mVgRespond.getContext();
        // A zero or negative countdown is ready at once: start text, no number image, button
        // enabled. For example, 0 enables immediately, while 3000 runs a 3000 ms countdown first.
        if (countdownTime <= 0) {
            mCountdownTime = 0;
            int txtColor = context.getResources().getColor(R.color.ready_respond_text_color);
            mTvRespondWarn.setTextColor(txtColor);
            mTvRespondWarn.setText(context.getString(R.string.respond_start));
            mImageButtonRespond.setImageDrawable(null);
            mImageButtonRespond.setEnabled(true);
            mCpvResponder.setmCurProgress(0);
            LogUtils.d(TAG_RESPONDER, "倒计时小于0 直接开始抢答");
        } else {
            mCountdownTime = countdownTime;
            int txtColor = context.getResources().getColor(android.R.color.white);
            mTvRespondWarn.setTextColor(txtColor);
            mTvRespondWarn.setText(context.getString(R.string.respond_ready));
            mCpvResponder.setmCurProgress(0);
            LogUtils.d(TAG_RESPONDER, "倒计时" + mCountdownTime + "准备抢答");
            runCountdown(mCountdownTime);
        }
    }

    public void updateResponder() {
        // Ignores the call when the button is null or GONE, which is the case after
        // updateResponder, updateRespondResult or closeResponder has hidden it. The hand-up
        // animation therefore starts at most once per round.
        if (mImageButtonRespond == null || mImageButtonRespond.getVisibility() == View.GONE) {
            LogUtils.d(TAG_RESPONDER, "按钮已隐藏 不处理抢答");
            return;
        }
        if (mTvRespondWarn != null) {
            mTvRespondWarn.setText("");
        }
        mImageButtonRespond.setEnabled(false);
        mImageButtonRespond.setVisibility(View.GONE);
        LogUtils.d(TAG_RESPONDER, "隐藏抢答按钮");
        if (mCpvResponder != null) {
            mCpvResponder.setVisibility(View.GONE);
        }
        if (mHandUpAnimView != null) {
            LogUtils.d(TAG_RESPONDER, "播放抢答中");
            mHandUpAnimView.showAndStartHandUpAnimation();
        }
    }

    /**
     * 关闭抢答界面
     */
    public void closeResponder() {
        LogUtils.d(TAG_RESPONDER, "关闭抢答界面");
        // Same listener-then-cancel order as in initResponder, so closing never re-enables the
        // button.
        if (mResponderOa != null) {
            mResponderOa.removeAllListeners();
            mResponderOa.cancel();
        }
        mCountdownTime = 0;

        if (mHandUpAnimView != null) {
            mHandUpAnimView.hideAndStopHandUpAnimation();
        }

        if (mSelectSuccessAnimView != null) {
            mSelectSuccessAnimView.hideAnim();
        }

        if (mRespondFailView != null) {
            mRespondFailView.cancelAnim();
        }

        mTvRespondWarn.setText("");
        setShowRespondView(false);
        mVgRespond.setAlpha(1);

        // Removes the RESPONDER mark that initResponder or updateRespondResult added, then applies
        // the brightness change.
        BrightnessManager.getInstance().removeViewMark(RESPONDER);
        BrightnessManager.getInstance().updateBrightness();
        mImageButtonRespond.setVisibility(View.GONE);
        mImageButtonRespond.setEnabled(false);
    }

    /**
     * 开始做倒计时动画
     *
     * @param countDownTime 倒计时时间（单位ms）
     */
    private void runCountdown(int countDownTime) {
        // Animates an int from countDownTime down to 0 over countDownTime ms with a linear
        // interpolator. For example, with 3000 the value drops by about one per millisecond.
        mResponderOa = ObjectAnimator.ofInt(this, "mCountdownTime", new int[]{countDownTime, 0});
        mResponderOa.setInterpolator(new LinearInterpolator());
        mResponderOa.setDuration(countDownTime);
        mResponderOa.addListener(mCountDownAnimation);
        mResponderOa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int countDownTime = (Integer) animation.getAnimatedValue();
                // Progress is max minus remaining. With the 3000 max and 1200 ms left, the ring
                // shows 1800.
                int curProgress = mCpvResponder.getmMaxProgress() - countDownTime;
                mCpvResponder.setmCurProgress(curProgress);
                LogUtils.d(TAG_RESPONDER, "更新倒计时" + curProgress);
                countDownCalculate(countDownTime);
            }
        });
        mResponderOa.start();
    }

    /**
     * 显示抢答结果
     *
     * @param index 1：抢答成功，其他：抢答失败
     */
    public void updateRespondResult(int index) {
        LogUtils.d(TAG_RESPONDER, "更新抢答结果 index：" + index);
        // Keeps the responder group shown and its brightness mark set while the result animation
        // plays.
        mVgRespond.setAlpha(1);
        setShowRespondView(true);
        BrightnessManager.getInstance().addViewMark(RESPONDER);
        BrightnessManager.getInstance().updateBrightness();

        // Hides the button and drops its listener so no further press reaches the caller during
        // the result.
        mImageButtonRespond.setVisibility(View.GONE);
        mImageButtonRespond.setOnClickListener(null);
        mCpvResponder.setVisibility(View.GONE);
        int txtColor = mVgRespond.getContext().getResources().getColor(android.R.color.white);
        mTvRespondWarn.setTextColor(txtColor);
        mTvRespondWarn.setText("");

        if (mResponderOa != null) {
            mResponderOa.removeAllListeners();
            mResponderOa.cancel();
            LogUtils.d(TAG_RESPONDER, "抢答按钮进度动画 取消");
        }

        mHandUpAnimView.hideAndStopHandUpAnimation();

        mCountdownTime = 0;

        mSelectSuccessAnimView.hideAnim();

        mRespondFailView.cancelAnim();

        // Only 1 counts as success. Any other value, such as 0 or 2, plays the fail animation.
        switch (index) {
            case 1:
                // The listener is set on every call because showRandomRollCall installs the
                // roll-call listener on this same shared view.
                mSelectSuccessAnimView.setAnimListener(mIRespondSuccessAnimationListener);
                mSelectSuccessAnimView.showAnim(RESPOND_SUCCSEE_HINT_RES_ID);
                break;
            default:
                mRespondFailView.setListener(mOnActionListener);
                mRespondFailView.playAnimation();
                break;
        }
    }

    /**
     * Hint images passed to SelectSuccessAnimView.showAnim. The shared view shows either the
     * responder success hint or the roll-call hint, depending on which one is passed.
     */
    public static final int RESPOND_SUCCSEE_HINT_RES_ID = R.drawable.respond_success_hint;
    public static final int SELECT_SUCCSEE_HINT_RES_ID = R.drawable.select_success_hint;

    SelectSuccessAnimView.ISelectSuccessAnimationListener mISelectSuccessAnimationListener = new SelectSuccessAnimView.ISelectSuccessAnimationListener() {
        @Override
        public void start() {
            LogUtils.dTest(LogTag.RANDOM_ROLL_CALL.getTag(), "UI 开始 随机抽人动画");
        }

        @Override
        public void end() {
            // Roll-call end: hides the view and drops the RANDOM_ROLL_CALL mark. It then releases
            // the flower and thanks caches that were held while the view was visible.
            if (mSelectSuccessAnimView != null) {
                mSelectSuccessAnimView.hideAnim();
            }
            BrightnessManager.getInstance().removeViewMark(RANDOM_ROLL_CALL);
            BrightnessManager.getInstance().updateBrightness();

            // A true result from showCache is treated as flowers now playing. The thanks banner
            // then stays cached until mFlowerAnimListener.end calls showThankAnimCache(false).
            boolean thanksEffectDelayValid = false;
            if (mFlowerView.showCache(mFlowerAnimListener)) {
                thanksEffectDelayValid = true;
            }
            showThankAnimCache(thanksEffectDelayValid);

            LogUtils.dTest(LogTag.RANDOM_ROLL_CALL.getTag(), "UI 结束 随机抽人动画");
        }
    };

    SelectSuccessAnimView.ISelectSuccessAnimationListener mIRespondSuccessAnimationListener = new SelectSuccessAnimView.ISelectSuccessAnimationListener() {
        @Override
        public void start() {
        }

        @Override
        public void end() {
            LogUtils.dTest(LogTag.RESPONDER.getTag(), "退出【抢答】");
            // closeResponder runs before the caches are flushed, so the responder group is GONE
            // and showFlower no longer holds flowers back.
            closeResponder();
            long startDuration = TimekeeperUntils.spendTime("Responder");
            LogUtils.dTest(LogTag.RESPONDER.getTag(), "【抢答】耗时：" + startDuration + "ms");

            boolean thanksEffectDelayValid = false;
            if (mFlowerView.showCache(mFlowerAnimListener)) {
                thanksEffectDelayValid = true;
            }
            showThankAnimCache(thanksEffectDelayValid);
        }
    };

    RespondFailView.OnActionListener mOnActionListener = new RespondFailView.OnActionListener() {
        @Override
        public void animateStart() {

        }

        @Override
        public void animateCancel() {

        }

        @Override
        public void animateRepeat() {

        }

        @Override
        public void animateEnd() {
            // Fail-path end mirrors the success-path end: logs the "Responder" elapsed time,
            // closes the responder, then releases the flower and thanks caches.
            long startDuration = TimekeeperUntils.spendTime("Responder");
            LogUtils.dTest(LogTag.RESPONDER.getTag(), "【抢答】耗时：" + startDuration + "ms");
            LogUtils.dTest(LogTag.RESPONDER.getTag(), "退出【抢答】");
            closeResponder();
            boolean thanksEffectDelayValid = false;
            if (mFlowerView.showCache(mFlowerAnimListener)) {
                thanksEffectDelayValid = true;
            }
            showThankAnimCache(thanksEffectDelayValid);
        }
    };

    /**
     * Enables pressing when the countdown runs out on its own. Cancel paths remove this listener
     * first, so it fires only on natural completion.
     */
    private Animator.AnimatorListener mCountDownAnimation = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // 倒计时结束
            mCountdownTime = 0;
            // Clears the number image left by countDownCalculate and shows the start prompt in the
            // ready color.
            mImageButtonRespond.setImageDrawable(null);
            mImageButtonRespond.setEnabled(true);
            mCpvResponder.setmCurProgress(0);
            Context context = mVgRespond.getContext();
            int txtColor = context.getResources().getColor(R.color.ready_respond_text_color);
            mTvRespondWarn.setTextColor(txtColor);
            mTvRespondWarn.setText(context.getString(R.string.respond_start));
            LogUtils.d(TAG_RESPONDER, "倒计时结束 显示抢答按钮");
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * 根据当前剩余倒计时在[1, 2, 3]中选择一种进度显示
     *
     * @param curCountDownTime 当前剩余倒计时
     */
    private void countDownCalculate(int curCountDownTime) {

        // Converts remaining ms to whole seconds, rounding up unless the remainder is at most 50
        // ms. For example, 2050 gives 2 and 2051 gives 3. 999 gives 1, and 30 gives 0. Counts
        // outside 1 to 3 keep the default three image. Zero or negative input leaves the image
        // unchanged.
        if (curCountDownTime > 0) {
            int count = curCountDownTime / 1000;
            if (curCountDownTime % 1000 > 50) {
                count += 1;
            }
            int numRes = R.drawable.respond_countdown_three;
            switch (count) {
                case 1:
                    numRes = R.drawable.respond_countdown_one;
                    break;
                case 2:
                    numRes = R.drawable.respond_countdown_two;
                    break;
                case 3:
                    numRes = R.drawable.respond_countdown_three;
                    break;
            }
            mImageButtonRespond.setImageResource(numRes);
        }
    }

    // ------------------状态显示---------------------

    /**
     * 更新网络信息
     *
     * @param status 网络状态
     */
    public void updateNetWorkInfo(int status) {
        if (tvNetworkState != null) {
            // Any status other than -1, 1 or 2 ends up with the green drawable.
            int drawableRes = R.drawable.cricle_green;
            switch (status) {
                case -1:
                    drawableRes = R.drawable.cricle_gray;
                    break;
                case 0:
                    drawableRes = R.drawable.cricle_green;
                    break;
                case 1:
                    drawableRes = R.drawable.cricle_yellow;
                    break;
                case 2:
                    drawableRes = R.drawable.cricle_red;
                    break;
            }
            tvNetworkState.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            // IP text is refreshed only while connected. Otherwise the previous text and
            // visibility stay as they were.
            if (NetworkUtil.isConnected(AppApplication.getAppContext())) {
                WifiManager wm = (WifiManager) AppApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    String ipLastNum = int2ipLastNum(info.getIpAddress());
                    // An empty or "0" last octet hides the label with INVISIBLE, which keeps its
                    // layout space.
                    if (!TextUtils.isEmpty(ipLastNum) && !TextUtils.equals(ipLastNum, "0")) {
                        tvNetworkState.setVisibility(View.VISIBLE);
                        tvNetworkState.setText(ipLastNum);
                    } else {
                        tvNetworkState.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public void showRandomRollCall() {
        // Hides the shared view first, then swaps in the roll-call listener so the end callback
        // runs the roll-call cleanup instead of the responder one.
        if (mSelectSuccessAnimView != null) {
            mSelectSuccessAnimView.hideAnim();
            mSelectSuccessAnimView.setAnimListener(mISelectSuccessAnimationListener);
            BrightnessManager.getInstance().addViewMark(RANDOM_ROLL_CALL);
            BrightnessManager.getInstance().updateBrightness();
            mSelectSuccessAnimView.showAnim(SELECT_SUCCSEE_HINT_RES_ID);
        } else {
            LogUtils.e("show RandomRollCall fail, mSelectSuccessAnimView is null");
        }
    }

    public void hideRandomRollCall() {
        if (mSelectSuccessAnimView != null) {
            mSelectSuccessAnimView.hideAnim();
            // Removes the mark added by showRandomRollCall. The listener's end callback is not run
            // here, so cached flowers and thanks stay cached.
            BrightnessManager.getInstance().removeViewMark(RANDOM_ROLL_CALL);
            BrightnessManager.getInstance().updateBrightness();
        } else {
            LogUtils.e("hide RandomRollCall fail, mSelectSuccessAnimView is null");
        }
    }

    /**
     * 从IP地址整数表达式中挑出最后一个IP节点返回
     * （小端）
     *
     * @param ipInt IP地址整数表达式
     * @return 最后一个IP节点的字符串
     */
    private static String int2ipLastNum(int ipInt) {
        return "" + ((ipInt >> 24) & 0xFF);
    }

    private class TransferFileAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * The adapter's own list. update copies the caller's elements into it, so later changes to
         * the caller's list do not reach the grid.
         */
        private List<CoursewareTransferState> mCoursewareTransferStateList = new LinkedList<CoursewareTransferState>();

        public TransferFileAdapter(Context context) {
            this.mContext = context;
        }

        public void update(List<CoursewareTransferState> coursewareTransferStates) {
            // Does not notify the grid; updateCoursewaresTransferState calls notifyDataSetChanged
            // right after this.
            mCoursewareTransferStateList.clear();
            mCoursewareTransferStateList.addAll(coursewareTransferStates);
        }

        @Override
        public int getCount() {
            return mCoursewareTransferStateList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCoursewareTransferStateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports ID 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a new cell and its holder only when there is no recycled view. Otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_transfer_state, null);
                viewHolder = new ViewHolder();
                viewHolder.viewTransferState = convertView.findViewById(R.id.view_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // If the position is beyond the list, the recycled view keeps whatever color it had.
            if (position < mCoursewareTransferStateList.size()) {
                CoursewareTransferState coursewareTransferState = mCoursewareTransferStateList.get(position);
                // State 0 gives dark gray, state 1 gives light green, and any other value gives
                // light red.
                if (coursewareTransferState.getState() == 0) {
                    viewHolder.viewTransferState.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dark));
                } else if (coursewareTransferState.getState() == 1) {
                    viewHolder.viewTransferState.setBackgroundColor(mContext.getResources().getColor(R.color.green_light));
                } else {
                    viewHolder.viewTransferState.setBackgroundColor(mContext.getResources().getColor(R.color.red_light));
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public View viewTransferState;
        }
    }

    /**
     * 更新课件传输状态
     */
    public void updateCoursewaresTransferState(List<CoursewareTransferState> coursewareTransferStateList) {
        if (mTransferFileAdapter != null && coursewareTransferStateList != null) {
            // The grid is shown on every non-null update, even if the debug flag hid it at
            // startup. A null list leaves the grid and adapter unchanged.
            gvTransferFilePosition.setVisibility(View.VISIBLE);
            mTransferFileAdapter.update(coursewareTransferStateList);
            mTransferFileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加花个数
     *
     * @param num 添加的花个数
     */
    public void showFlower(int num) {
        if (mFlowerView == null) return;

        // 正在播放其他动画时，只缓存花朵数
        if (mVgRespond != null && mVgRespond.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放抢答gif动画");
            mFlowerView.addFlowerNumber(num);
        } else if (mSelectSuccessAnimView != null && mSelectSuccessAnimView.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放随机抽人缓存送花数");
            mFlowerView.addFlowerNumber(num);
        } else if (mRewardAnimView != null && mRewardAnimView.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放点赞动画缓存送花数");
            mFlowerView.addFlowerNumber(num);
        } else {
            LogUtils.d(TAG_REWARD, "外部调用播放送花动画");
            mFlowerView.show(mFlowerAnimListener, num);
        }
    }

    /**
     * 停止显示花
     */
    public void stopShowFlower() {
        // Ends the flower animation directly, without going through the cached-count checks in
        // showFlower.
        mFlowerView.finishAnim();
    }

    public void addFlowerNumber(int num) {
        if (mFlowerView != null) {
            mFlowerView.addFlowerNumber(num);
        }
    }

    /**
     * 播放缓存的送花动画，并按需播放缓存的感谢动画
     */
    public void showCache() {
        // A true showCache result leaves any cached thanks for mFlowerAnimListener.end. A false
        // result lets it play at once.
        if (mFlowerView != null) {
            boolean thanksEffectDelayValid = false;
            if (mFlowerView.showCache(mFlowerAnimListener)) {
                thanksEffectDelayValid = true;
            }
            showThankAnimCache(thanksEffectDelayValid);
        }
    }

    /**
     * 鲜花动画监听
     */
    private FlowerView.IAnimationListener mFlowerAnimListener = new FlowerView.IAnimationListener() {
        // Flower timing starts here and is read in end under the same RewardType.FLOWER key.
        @Override
        public void start() {
            // 收到鲜花耗时统计
            TimekeeperUntils.begin(RewardType.FLOWER.getType());
        }

        @Override
        public void end() {
            LogUtils.d(TAG_REWARD, "送花动画结束");
            long duration = TimekeeperUntils.spendTime(RewardType.FLOWER.getType());
            LogUtils.dTest(LogTag.REWARD.getTag(), "收到鲜花耗时：" + duration + "ms");
            LogUtils.dTest(LogTag.REWARD.getTag(), "退出【奖励】" + RewardType.FLOWER);
            // Passes false because the flowers have just finished, so a cached thanks name now
            // plays.
            showThankAnimCache(false);
        }
    };

    /**
     * 展示感谢动画（竖条通栏）
     * @param sourceUserName 用户名
     */
    public void showThanksAnim(String sourceUserName) {
        // Holds back the thanks banner while the success view, flower view or thumbs-up view is
        // VISIBLE. Unlike showFlower, it does not check the responder group. The name is only
        // cached, and showThankAnimCache plays it later.
        if (mSelectSuccessAnimView != null && mSelectSuccessAnimView.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放随机抽人或者抢答 缓存感谢动画");
            this.mThanksEffectView.setCacheSourceUserName(sourceUserName);
        } else if (mFlowerView != null && mFlowerView.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放送花动画 缓存感谢动画");
            this.mThanksEffectView.setCacheSourceUserName(sourceUserName);
        } else if (mRewardAnimView != null && mRewardAnimView.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG_REWARD, "正在播放点赞动画 缓存感谢动画");
            this.mThanksEffectView.setCacheSourceUserName(sourceUserName);
        } else {
            LogUtils.d(TAG_REWARD, "外部调用播放感谢动画");
            this.mThanksEffectView.showAnim(sourceUserName);
        }
    }

    /**
     * 停止展示感谢动画（竖条通栏）
     */
    public void stopThanksAnim() {
        // Hides the thanks banner directly, without going through the visibility checks in
        // showThanksAnim.
        this.mThanksEffectView.hideAnim();
    }

    /**
     * 设置感谢动画缓存源名称（竖条通栏）
     *
     * @param sourceUserName 用户名
     */
    public void setCacheSourceUserName(String sourceUserName) {
        this.mThanksEffectView.setCacheSourceUserName(sourceUserName);
    }

    /**
     * 获取感谢动画缓存 （竖条通栏）
     *
     * @param isFlowerShowing 刚刚是鲜花是否正在播放
     */
    private void showThankAnimCache(boolean isFlowerShowing) {
        // A null or empty cached name does nothing. A name plays only when isFlowerShowing is
        // false.
        String sourceUserName = mThanksEffectView.getSourceUserName();
        if (!TextUtils.isEmpty(sourceUserName)) {
            if (!isFlowerShowing) {
                LogUtils.d(TAG_REWARD, "播放缓存的感谢动画");
                mThanksEffectView.showAnim(sourceUserName);
            } else {
                LogUtils.d(TAG_REWARD, "正在播放送花动画 感谢动画等待");
            }
        }
    }

    private void setShowRespondView(boolean isShow) {
        if (mVgRespond != null) {
            if (isShow) {
                // bringToFront lifts the responder group above overlays that were added after it
                // in the constructor.
                mVgRespond.bringToFront();
                mVgRespond.setVisibility(View.VISIBLE);

            } else {
                mVgRespond.setVisibility(View.GONE);
            }
        } else {
            LogUtils.w("set show respond view fail, mVgRespond is null");
        }
    }

    /**
     * 播放点赞动画
     */
    public void showRewardAnim() {
        if (mRewardAnimView != null) {
            // Plays the thumbs-up animation without checking other overlays. Its end listener then
            // releases the cached flowers and thanks.
            mRewardAnimView.play();
        }

    }
}
