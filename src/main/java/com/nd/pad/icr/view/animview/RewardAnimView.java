/*
 * Builds a reward animation overlay from an inflated layout that holds two images, and exposes
 * play and cancel for it. Each constructor inflates the views, resets both images to zero scale
 * and hidden, and then builds one AnimatorSet, in that order, because the later steps read the
 * image fields. play runs a 500 ms scale-up of both images and then a 1000 ms alpha animation.
 * Set-level start, end, cancel and repeat events go to an optional OnActionListener. cancelAnim
 * puts the images back in their reset state and hides the whole view.
 */
package com.nd.pad.icr.view.animview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * 奖励动画
 *
 */
public class RewardAnimView extends RelativeLayout {

    private static final String PROPERTY_NAME_ALPHA = "Alpha";

    private static final String PROPERTY_NAME_SCALE_X = "ScaleX";

    private static final LogTag[] TAG_REWARD = new LogTag[]{LogTag.UI, LogTag.REWARD};

    private ImageView ivReward;

    private ImageView ivRewardContent;

    private OnActionListener mActionListener;

    /**
     * Built once in initAnimation and reused by every play; it is null only before initAnimation
     * runs.
     */
    private AnimatorSet mAnimatorSet = null;

    private ObjectAnimator mTvScaleAnimator;

    private ObjectAnimator mTvShowAnimator;

    public RewardAnimView(final Context context) {
        super(context);
        initView(context);
        initValue();
        initAnimation();
    }

    public RewardAnimView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initValue();
        initAnimation();
    }

    public RewardAnimView(final Context context, final AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initValue();
        initAnimation();
    }

    private void initView(final Context context) {
        LogUtils.d(TAG_REWARD, "initView");
        LayoutInflater.from(context).inflate(R.layout.view_reward, this);
        ivReward = (ImageView) findViewById(R.id.iv_reward);
        ivRewardContent = (ImageView) findViewById(R.id.iv_reward_content);
    }

    /**
     * Runs at construction, when the set is still null and the cancel branch is skipped, and again
     * from cancelAnim.
     */
    private void initValue() {
        LogUtils.d(TAG_REWARD, "initValue");

        // 取消正在运行的动画
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            // All listeners are removed before cancel, so the cancel is not forwarded to
            // mActionListener; play adds that listener back before the next start.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            LogUtils.d(TAG_REWARD, "respond fail anim cancel...");
        }
        // Zero scale together with INVISIBLE is the state the scale animator grows from. scaleY
        // has no animator of its own and is moved only by the update listener in initAnimation.
        ivReward.setScaleX(0f);
        ivReward.setScaleY(0f);
        ivRewardContent.setScaleX(0f);
        ivRewardContent.setScaleY(0f);
        ivReward.setVisibility(INVISIBLE);
        ivRewardContent.setVisibility(INVISIBLE);
    }

    private void initAnimation() {
        LogUtils.d(TAG_REWARD, "initAnimation");
        mAnimatorSet = new AnimatorSet();

        mTvScaleAnimator = ObjectAnimator.ofFloat(
                ivReward, PROPERTY_NAME_SCALE_X, 0f, 1.0f);
        mTvScaleAnimator.setDuration(500L);
        ViewAnimListener rewardAnimListener = new ViewAnimListener(ivReward);
        mTvScaleAnimator.addListener(rewardAnimListener);
        // With a single target value, alpha animates from whatever the image's alpha is when this
        // animator starts up to 1.0.
        mTvShowAnimator = ObjectAnimator.ofFloat(
                ivReward, PROPERTY_NAME_ALPHA, 1.0f);
        mTvShowAnimator.setDuration(1000L);
        // Only scaleX is animated. This listener copies each frame's value to ivReward's scaleY
        // and to both axes of ivRewardContent, so both images grow together; at a value of 0.5,
        // both are half size on each axis. ivRewardContent is made visible on its first frame
        // here, while ivReward is shown by its ViewAnimListener.
        mTvScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float Scale = (float) animation.getAnimatedValue();     // 获取当前缩放值
                if (ivReward != null) {
                    ivReward.setScaleY(Scale);       // 同步纵向缩放
                }

                if (ivRewardContent != null) {
                    if (ivRewardContent.getVisibility() == INVISIBLE
                            || ivRewardContent.getVisibility() == GONE) {
                        ivRewardContent.setVisibility(VISIBLE);
                    }
                    ivRewardContent.setScaleX(Scale);
                    ivRewardContent.setScaleY(Scale);
                }
            }
        });

        // The alpha animator starts only after the 500 ms scale animator ends, so the whole set
        // runs for 1500 ms.
        mAnimatorSet.play(mTvShowAnimator).after(mTvScaleAnimator);
    }

    /**
     * 设置监听事件接口
     *
     * @param listener 动画监听器，为null时忽略
     */
    public void setListener(final OnActionListener listener) {
        LogUtils.d(TAG_REWARD, "setListener");
        // A null argument is ignored, so a listener that has been set can't be cleared through
        // this method.
        if (listener != null) {
            mActionListener = listener;
        }
    }

    /**
     * 播放方法.
     */
    public void play() {
        LogUtils.d(TAG_REWARD, "play");
        // A call during playback does nothing, so the running sequence is not restarted.
        if (mAnimatorSet == null || mAnimatorSet.isRunning()) {
            return;
        }

        bringToFront();     // 传递请求到父级
        setVisibility(VISIBLE);
        // Removing before adding keeps exactly one registration across repeated plays. It also
        // restores the listener after initValue has cleared all listeners.
        mAnimatorSet.removeListener(mAnimatorListener);
        mAnimatorSet.addListener(mAnimatorListener);
        mAnimatorSet.start();
        LogUtils.d(TAG_REWARD, "播放奖励动画");
    }

    /**
     * If the set is running, it is cancelled without notifying mActionListener, because initValue
     * strips the listeners first.
     */
    public void cancelAnim() {
        LogUtils.d(TAG_REWARD, "cancelAnim");
        initValue();
        setVisibility(GONE);
    }

    /**
     * Forwards events of the whole set, not of its individual animators, to mActionListener when
     * one has been set.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateStart();
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateEnd();
            }
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateCancel();
            }
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateRepeat();
            }
        }
    };

    /**
     * 自定义动画监听器，用于控制view的一些显示控制
     */
    protected final class ViewAnimListener implements Animator.AnimatorListener {

        private final View mView;


        /**
         * Constructor.
         *
         * @param v 动画开始时显示的view
         */
        public ViewAnimListener(final View v) {
            mView = v;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
            // Makes the view visible as soon as the attached animator starts, so ivReward appears
            // while its scale is still near zero.
            if (mView != null) {
                mView.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {

        }

        @Override
        public void onAnimationEnd(final Animator animation) {
        }

        @Override
        public void onAnimationCancel(final Animator animation) {

        }

    }

    /**
     * 动画监听接口
     */
    public interface OnActionListener {
        /**
         * 动画开始事件回调函数
         */
        void animateStart();

        /**
         * 动画结束事件回调函数
         */
        void animateEnd();

        /**
         * 动画重复事件回调函数
         */
        void animateRepeat();

        /**
         * 动画取消事件回调函数
         */
        void animateCancel();
    }
}
