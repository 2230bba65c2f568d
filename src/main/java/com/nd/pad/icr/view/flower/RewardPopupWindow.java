/*
 * Full-screen transparent popup that pops a reward image and its content image from nothing to
 * full size, then fades the reward image to opaque. play() builds a new AnimatorSet on each call
 * and forwards all four of its callbacks to the caller's listener. show() and play() are separate
 * calls, and dismiss() stops the set without reporting anything to that listener.
 */
package com.nd.pad.icr.view.flower;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

public class RewardPopupWindow extends PopupWindow {
    private Context mContext;
    private ImageView ivReward;
    private ImageView ivRewardContent;
    private View mAnchor;
    private ObjectAnimator mTvScaleAnimator;
    private ObjectAnimator mTvShowAnimator;
    /**
     * The caller's listener for the latest play(); the set's callbacks read this field when they
     * run, so a later play() redirects them.
     */
    private Animator.AnimatorListener animatorListener;
    private AnimatorSet mAnimatorSet = null;
    private static final LogTag[] TAG_REWARD = new LogTag[] {LogTag.UI, LogTag.REWARD};

    public RewardPopupWindow(Context context, View anchor) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent; the window's MATCH_PARENT width and height set below decide its
        // size.
        ViewGroup viewRoot = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_reward, null);
        ivReward = (ImageView) viewRoot.findViewById(R.id.iv_reward);
        // Both images rest at scale 0, so they stay invisible until play() grows them.
        ivReward.setScaleX(0.0f);
        ivReward.setScaleY(0.0f);

        ivRewardContent = (ImageView) viewRoot.findViewById(R.id.iv_reward_content);
        ivRewardContent.setScaleX(0.0f);
        ivRewardContent.setScaleY(0.0f);
        super.setContentView(viewRoot);
        super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        super.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void play(final Animator.AnimatorListener listener) {
        animatorListener = listener;
        if (ivReward != null) {
            if (mAnimatorSet != null) {
                // Old listeners are dropped first; otherwise cancelling the previous run would
                // report cancel and end to the new listener, which was already stored in the field
                // above.
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
            }
            mAnimatorSet = new AnimatorSet();
            // Starts explicitly at 0, so each play() regrows the images from nothing even after a
            // run left them at full size. Only this ScaleX is animated; the update listener copies
            // the value to the other three scales.
            mTvScaleAnimator = ObjectAnimator.ofFloat(ivReward, "ScaleX", 0.0f, 1.0f);
            mTvScaleAnimator.setDuration(500L);

            // With one value, the fade runs from whatever alpha the image has when this step
            // begins up to 1, over 1000 ms.
            mTvShowAnimator = ObjectAnimator.ofFloat(ivReward, "Alpha", 1.0f);
            mTvShowAnimator.setDuration(1000L);

            mTvScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curScale = (float) animation.getAnimatedValue();
                    if (ivReward != null) {
                        ivReward.setScaleY(curScale);
                    }
                    if (ivRewardContent != null) {
                        ivRewardContent.setScaleX(curScale);
                        ivRewardContent.setScaleY(curScale);
                    }
                }
            });
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationStart(animation);
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationRepeat(animation);
                    }
                }
            });
            // Scale for 500 ms, then fade for 1000 ms, so the caller's end callback comes about
            // 1.5 s after the start.
            mAnimatorSet.play(mTvShowAnimator)
                    .after(mTvScaleAnimator);
            mAnimatorSet.start();
            LogUtils.d(TAG_REWARD, "播放奖励动画");
        }
    }

    public void show() {
        LogUtils.d(TAG_REWARD, "显示奖励动画");
        // Placed at the origin of the anchor's window; the MATCH_PARENT size then makes it cover
        // the whole window.
        super.showAtLocation(mAnchor, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void dismiss() {
        // Listeners are removed first, so dismissing mid-play gives the caller no cancel or end
        // callback.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        if (mTvScaleAnimator != null) {
            // The scale step is cancelled as well; the field is cleared so a second dismiss skips it.
            mTvScaleAnimator.cancel();
            mTvScaleAnimator = null;
        }
        LogUtils.d(TAG_REWARD, "隐藏奖励");
        super.dismiss();
    }
}
