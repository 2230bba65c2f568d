/*
 * A full-screen lock panel that shows a centered listen icon and a student toolbar beneath a mask
 * view, and fades the mask with alpha animations. lockScreen switches between locked (visible) and
 * unlocked (GONE), cancels running animations and passes the state to BrightnessManager. A touch
 * fades the mask out over one second and back in over five. mIsAniming is shared by all three
 * animation paths and stops a new touch or the zero-duration lock animation from starting while
 * one runs.
 */
package com.nd.pad.icr.ui.view.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.icr.ui.view.panel.StudentToolBarView;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/** 锁屏板view，通过遮罩层的透明度动画显示和隐藏锁屏内容，并拦截触摸事件 */
public class LockerView extends RelativeLayout {

    private static final LogTag[] TAG_LOCKSCREEN = {LogTag.UI, LogTag.LOCK_SCREEN};

    private StudentToolBarView mStb;
    private ImageView ivListen;
    private ImageView ivMask;
    private static final float ALPHA_00 = 0.0F;
    private static final float ALPHA_10 = 1.0F;
    private static final long DURATION_1000 = 1000;
    private static final long DURATION_5000 = 5 * DURATION_1000;
    private Animation mAnim;
    private Animation mAnimShow;
    private Animation mAnimHide;
    /**
     * True from the start of any mask animation until the first or hide animation ends; the show
     * animation leaves it true, so the hide animation follows without a gap.
     */
    private boolean mIsAniming = false;
    /**
     * Only the first lockScreen(true) plays the five-second fade-in, and init makes that call.
     */
    private boolean mIsFirstTime = true;
    private boolean mIsLock = true;

    private static final boolean ENABLE_AUTO_BLACK = true;

    public LockerView(Context context) {
        super(context);
        init(context, null);
    }

    public LockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LockerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        setBackgroundResource(R.color.coursewaredisplay_lockview_background);

        //居中显示的监听图标
        ivListen = new ImageView(context);
        ivListen.setImageResource(R.drawable.studenttoolbar_listen);
        LayoutParams layoutParams_listen = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams_listen.addRule(CENTER_IN_PARENT);
        addView(ivListen, layoutParams_listen);

        //学生工具栏，垂直居中靠右
        mStb = (StudentToolBarView) LayoutInflater.from(context).inflate(R.layout.view_studenttoolbar, null);
        LayoutParams layoutParams_stb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams_stb.addRule(CENTER_VERTICAL);
        layoutParams_stb.addRule(ALIGN_PARENT_RIGHT);
        addView(mStb,layoutParams_stb);

        //遮罩层，铺满整个锁屏板
        ivMask = new ImageView(context);
        ivMask.setBackgroundResource(R.color.lockview_background_color);
        LayoutParams layoutParams_mask = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so the mask draws over the icon and the toolbar, and its alpha animations
        // decide how much of them shows.
        addView(ivMask,layoutParams_mask);

        //初始锁屏板为锁屏状态
        lockScreen(mIsLock);
    }

    //点击屏幕锁屏板动画
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so nothing behind the panel receives it. Only ACTION_DOWN
        // starts an animation, and only when none is running.
        if (event.getAction() == MotionEvent.ACTION_DOWN && ENABLE_AUTO_BLACK) {
            clickAnim();
        }
        return true;
    }

    //刚开始播放，虚化效果
    private void firstAnim() {
        mAnim = new AlphaAnimation(ALPHA_00, ALPHA_10);
        // Fades the mask in from transparent over five seconds and sets the brightness only when
        // the fade ends.
        mAnim.setDuration(DURATION_5000);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.d(TAG_LOCKSCREEN, "播放首先显示动画开始");
                mIsAniming = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAniming = false;
                LogUtils.d(TAG_LOCKSCREEN, "播放首先显示动画结束");
                BrightnessManager.getInstance().updateBrightness();
            }
        });
        LogUtils.d(TAG_LOCKSCREEN, "开始播放首先显示动画");
        ivMask.startAnimation(mAnim);

    }

    /**
     * Cancels only the animation last stored in mAnim, not the show or hide animation.
     */
    public void cancelAnim() {
        if (mAnim != null) {
            mAnim.cancel();
        }
    }

    /**锁屏板板布局显示虚化消失效果
     * @param lock 是否锁屏 */
    public void lockScreen(boolean lock) {
        // The flag reaches BrightnessManager before any branch, so its lock state follows every
        // call, including the first-time branch that returns early.
        BrightnessManager.getInstance().setIsLock(lock);
        LogUtils.d(TAG_LOCKSCREEN,"lock:"+lock+"; mIsLock:"+mIsLock+"; mIsFirstTime:"+mIsFirstTime+";mIsAniming:"+mIsAniming);
        if (mIsFirstTime && lock) {
            mIsFirstTime = false;
            mIsLock = lock;
            setVisibility(VISIBLE);
            firstAnim();
            return;
        }
        // This is not an else branch, so the state-change check below still runs after it. The
        // zero-duration 0-to-1 animation snaps the mask opaque. Example: lockScreen(true) while
        // unlocked and idle starts it, then the block below cancels it, clears the mask animation,
        // shows the panel and updates brightness again.
        if (!mIsAniming && lock) {
            BrightnessManager.getInstance().updateBrightness();
            mAnim = new AlphaAnimation(ALPHA_00, ALPHA_10);
            mAnim.setDuration(0);
            LogUtils.d(TAG_LOCKSCREEN, "开始播放动画");
            ivMask.startAnimation(mAnim);
        } if (lock != mIsLock) {
            if (mAnim != null) {
                mAnim.cancel();
            }
            if (mAnimShow != null) {
                mAnimShow.cancel();
            }
            if (mAnimHide != null) {
                mAnimHide.cancel();
            }
            mIsAniming = false;
            ivMask.clearAnimation();
            LogUtils.d(TAG_LOCKSCREEN, "取消播放动画");
            if (lock) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
            BrightnessManager.getInstance().updateBrightness();
            mIsLock = lock;
        }
    }

    /**点击屏幕时显示-隐藏锁屏板**/
    private void clickAnim() {
        // Ignored while any mask animation runs. The show animation goes from 1 to 0, fading the
        // mask out over one second to reveal the icon and toolbar.
        if (!mIsAniming) {
            mAnimShow = new AlphaAnimation(ALPHA_10, ALPHA_00);
            mAnimShow.setDuration(DURATION_1000);
            mAnimShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils.d(TAG_LOCKSCREEN, "播放锁屏显示动画开始");
                    mIsAniming = true;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    /** 显示动画结束后播放隐藏动画 */
                    LogUtils.d(TAG_LOCKSCREEN, "播放锁屏显示动画结束");
                    clickAnimHide();
                }
            });
            LogUtils.d(TAG_LOCKSCREEN, "开始 播放锁屏显示动画");
            ivMask.startAnimation(mAnimShow);
        }
    }

    private void clickAnimHide() {
        // Fades the mask back in over five seconds; only its end clears mIsAniming, which lets
        // touches start a new cycle.
        mAnimHide = new AlphaAnimation(ALPHA_00, ALPHA_10);
        mAnimHide.setDuration(DURATION_5000);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.d(TAG_LOCKSCREEN, "播放锁屏隐藏动画开始");
                mIsAniming = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.d(TAG_LOCKSCREEN, "播放锁屏隐藏动画结束");
                mIsAniming = false;
            }
        });

        LogUtils.d(TAG_LOCKSCREEN, "开始 播放锁屏隐藏动画");
        ivMask.startAnimation(mAnimHide);
    }
    public boolean isLock() {return mIsLock;}
}
