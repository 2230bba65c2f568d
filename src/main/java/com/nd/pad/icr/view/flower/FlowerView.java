/*
 * Plays the flower-reward overlay: a panel slides up while a flower image, a count label and a
 * message fade in and the message grows, then the view hides itself and resets. Each show() call
 * builds a fresh AnimatorSet from the views' current alpha, scale and offset, so a call made
 * mid-play continues from where the views are rather than restarting. mFlowerNumber is the shared
 * running total: show(), addFlowerNumber() and showCache() add to it or read it, the update
 * listeners redraw both texts from it each frame, and the set's end path zeros it and calls
 * finishAnim(). While the overlay shows, a REWARD mark is held in BrightnessManager; finishAnim()
 * removes it.
 */
package com.nd.pad.icr.view.flower;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.VibratorUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * 发花控件
 */
public class FlowerView extends RelativeLayout {

    /**
     * Full durations in ms for a change from the rest state; show() scales most of them by how far
     * each view still has to go.
     */
    private static final long SCALE_TIME = 700L;
    private static final long TRANS_Y_TIME = 3000L;
    /**
     * Fixed length of the step that runs after the entrance group.
     */
    private static final long TRANS_Y_TIME2 = 800L;
    private static final long WARN_ALPHA_TIME = 700L;//把花提示信息设置为可见的时间
    private static final long IMAGE_ALPHA_TIME = 1000L;
    private static final long IMAGE_ALPHA_DELAY_TIME = 400L;
    private ImageView imageView;
    private RelativeLayout rlFlower;
    private RewardTextView tvWarn;
    private RewardTextView tvNum;
    private ObjectAnimator mImageViewAlphaAnimator;
    private ObjectAnimator mTvWarnAlphaAnimator;
    private ObjectAnimator mTvNumAlphaAnimator;
    private ObjectAnimator mObjectTransYAnimator;
    private ObjectAnimator mObjectTransYAnimator2;
    private ObjectAnimator mTvWarnScaleAnimator;//发花提示信息放大动画
    private IAnimationListener mListener;
    /**
     * Flowers waiting to be shown or being shown; it is reset to 0 only when the set ends or
     * finishAnim() runs.
     */
    private int mFlowerNumber = 0;

    /**
     * The set now playing, if any; show() replaces it and finishAnim() cancels it.
     */
    private AnimatorSet mAnimatorSet = null;

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the layout's views as children of this
        // RelativeLayout.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_flower, this);
        initView(view);
    }

    public FlowerView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_flower, this);
        initView(view);
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        rlFlower = (RelativeLayout) view.findViewById(R.id.rl_flower);
        imageView = (ImageView) view.findViewById(R.id.iv_flower);
        // Rest state that show() animates away from and finishAnim() restores: image hidden, panel
        // 100 px below its layout position.
        imageView.setAlpha(0.0f);
        rlFlower.setTranslationY(100.0f);
        // 创建一个线性渐变
        int startcolor = Color.parseColor("#EF662D");
        int endcolor = Color.parseColor("#CE261B");
        tvNum = (RewardTextView) view.findViewById(R.id.tv_flower_num);
        // Vertical gradient spanning one text height; CLAMP keeps the end colour for anything
        // drawn below that height.
        LinearGradient numGradient = new LinearGradient(0, 0, 0, tvNum.getTextSize(), startcolor, endcolor,
                Shader.TileMode.CLAMP);
        tvNum.setAlpha(0.0f);
        tvNum.setShader(numGradient);

        startcolor = Color.parseColor("#FDF7E2");
        endcolor = Color.parseColor("#EAE1BB");
        tvWarn = (RewardTextView) view.findViewById(R.id.tv_warn);
        LinearGradient warnGradient = new LinearGradient(0, 0, 0, tvWarn.getTextSize(), startcolor, endcolor,
                Shader.TileMode.CLAMP);
        tvWarn.setShader(warnGradient);
        tvWarn.setAlpha(0.0f);
        // The message rests at half size; show() grows it to full.
        tvWarn.setScaleX(0.5f);
        tvWarn.setScaleY(0.5f);
    }

    private static final String REWARD = "REWARD";
    private static final LogTag[] TAG_REWARD = new LogTag[] {LogTag.UI, LogTag.REWARD};


    /**
     * 显示发花控件
     *
     * @param listener
     */
    public void show(IAnimationListener listener, int number) {
        // Needed because finishAnim() leaves the view GONE.
        if (this.getVisibility() == GONE) {
            this.setVisibility(View.VISIBLE);
        }
        this.bringToFront();
        BrightnessManager.getInstance().addViewMark(REWARD);
        BrightnessManager.getInstance().updateBrightness();
        // Adds to any count not yet cleared, so a second call before the end shows the sum, e.g. 2
        // then 3 shows +5.
        mFlowerNumber += number;
        mListener = listener;
        // Listeners are removed before cancel, so the old set's end callback does not run, zero
        // the count and hide the view under the new run.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        float startScale = tvWarn.getScaleX();
        mTvWarnScaleAnimator = ObjectAnimator.ofFloat(tvWarn, "ScaleX", startScale, 1.0f);
        // Duration scales with the growth left: from the rest scale 0.5 it is 700 × 0.5 = 350 ms;
        // from 0.8 mid-play it is 140 ms.
        int time = (int) (SCALE_TIME * (1.0f - startScale));
        mTvWarnScaleAnimator.setDuration(time);
        mTvWarnScaleAnimator.setInterpolator(new AccelerateInterpolator());
        mTvWarnScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only ScaleX is animated, and Y follows it here; the texts are refreshed on each
                // frame so counts added meanwhile show up.
                float curScale = (float) animation.getAnimatedValue();
                tvWarn.setScaleY(curScale);
                String infoContent = getResources().getString(R.string.reward_content, mFlowerNumber);
                tvWarn.setText(infoContent);
                tvNum.setText("+" + mFlowerNumber);
                FlowerView.this.invalidate();
            }
        });
        float curTvWarnAlpha = tvWarn.getAlpha();
        mTvWarnAlphaAnimator = ObjectAnimator.ofFloat(tvWarn, "Alpha", curTvWarnAlpha, 1.0f);
        // From alpha 0 this is the full 700 ms; from alpha 1 it is 0 ms.
        time = (int) (WARN_ALPHA_TIME * (1.0f - curTvWarnAlpha));
        mTvWarnAlphaAnimator.setDuration(time);

        float curAlpha = imageView.getAlpha();
        mImageViewAlphaAnimator = ObjectAnimator.ofFloat(imageView, "Alpha", curAlpha, 1.0f);
        // From alpha 0 this is 1000 ms, beginning 400 ms after the set starts.
        time = (int) (IMAGE_ALPHA_TIME * (1.0f - curAlpha));
        mImageViewAlphaAnimator.setDuration(time);
        mImageViewAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        mImageViewAlphaAnimator.setStartDelay(IMAGE_ALPHA_DELAY_TIME);

        // The count label fades from the image's alpha, not its own, and reuses the image's
        // duration and delay, so the two fade together.
        mTvNumAlphaAnimator = ObjectAnimator.ofFloat(tvNum, "Alpha", curAlpha, 1.0f);
        mTvNumAlphaAnimator.setDuration(time);
        mTvNumAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        mTvNumAlphaAnimator.setStartDelay(IMAGE_ALPHA_DELAY_TIME);

        float curTranslationY = rlFlower.getTranslationY();
        float maxTransY = 200.0f;
        mObjectTransYAnimator = ObjectAnimator.ofFloat(rlFlower, "translationY", curTranslationY, 0.0f);
        // Time is proportional to the distance left, measured against 200 px: from the rest offset
        // of 100 px it is 3000 × 100 / 200 = 1500 ms.
        time = (int) (TRANS_Y_TIME * (curTranslationY / maxTransY));
        mObjectTransYAnimator.setDuration(time);
        mObjectTransYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectTransYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String infoContent = getResources().getString(R.string.reward_content, mFlowerNumber);
                tvWarn.setText(infoContent);
                tvNum.setText("+" + mFlowerNumber);
                FlowerView.this.invalidate();
            }
        });

        // With one value, the animator starts from the property's value when it begins, which is 0
        // after the first move, so this step holds the panel still for 800 ms while the texts keep
        // updating.
        mObjectTransYAnimator2 = ObjectAnimator.ofFloat(rlFlower, "translationY", 0.0f);
        mObjectTransYAnimator2.setDuration(TRANS_Y_TIME2);
        mObjectTransYAnimator2.setInterpolator(new LinearInterpolator());
        mObjectTransYAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String infoContent = getResources().getString(R.string.reward_content, mFlowerNumber);
                tvWarn.setText(infoContent);
                tvNum.setText("+" + mFlowerNumber);
                FlowerView.this.invalidate();
            }
        });

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d(TAG_REWARD, "FlowerView onAnimationStart");
                if (mListener != null) {
                    mListener.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG_REWARD, "FlowerView onAnimationEnd");
                if (mListener != null) {
                    mListener.end();
                }
                // On a normal finish the total is cleared and finishAnim() hides the view and
                // restores the rest state.
                mFlowerNumber = 0;
                finishAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.d(TAG_REWARD, "FlowerView onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The slide, both fades, the growth and the message fade start together; the hold step
        // starts when the slide ends, and the set ends after every step has finished.
        mAnimatorSet.play(mObjectTransYAnimator).with(mImageViewAlphaAnimator).with(mTvNumAlphaAnimator).with(mTvWarnScaleAnimator)
                .with(mTvWarnAlphaAnimator).before(mObjectTransYAnimator2);
        LogUtils.d(TAG_REWARD, "播放送花动画");
        mAnimatorSet.start();
        // Vibrates once per show() call, including calls made mid-play.
        VibratorUtil.vibrate(getContext().getApplicationContext());
    }

    /**
     * 重置发画控件，以供下一次使用
     */
    public void finishAnim() {
        LogUtils.d(TAG_REWARD, "结束送花动画并初始化值 ");
        // Restores every value show() animates from, so the next show() gets the full durations.
        if (this.getVisibility() != GONE) {
            this.setVisibility(View.GONE);
        }
        BrightnessManager.getInstance().removeViewMark(REWARD);
        BrightnessManager.getInstance().updateBrightness();
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet.setupStartValues();
        }
        if (imageView != null) {
            imageView.setAlpha(0.0f);
        }
        if (rlFlower != null) {
            rlFlower.setTranslationY(100.0f);
        }
        // Clearing the listener here means end() is not reported when finishAnim() is called
        // directly.
        mListener = null;
        mFlowerNumber = 0;
        if (tvWarn != null) {
            tvWarn.setText("");
            tvWarn.setScaleX(0.5f);
            tvWarn.setScaleY(0.5f);
            tvWarn.setAlpha(0.0f);
        }
        if (tvNum != null) {
            tvNum.setText("");
            tvNum.setAlpha(0.0f);
        }
    }

    /**
     * 在送花动画未结束时添加花朵
     *
     * @param Number
     */
    public void addFlowerNumber(int Number) {
        // Only the total changes; a running show() picks it up on its next frame through the
        // update listeners. With nothing running, the total stays until show() or showCache()
        // plays it or finishAnim() clears it.
        mFlowerNumber += Number;
        LogUtils.d(TAG_REWARD, "添加 Number:" + Number + "总花数：" + mFlowerNumber);
    }

    /**
     * 播放缓存中的发花数
     *
     * @param listener
     */
    public boolean showCache(IAnimationListener listener) {
        // Passes 0 to show() so only the cached total is played; when the total is 0 or below,
        // nothing plays and false is returned.
        boolean hasPlay = false;
        if (mFlowerNumber > 0) {
            LogUtils.d(TAG_REWARD, "其他动画播放结束调用播放送花动画 mFlowerNumber:" + mFlowerNumber);
            show(listener, 0);
            hasPlay = true;
        }
        return hasPlay;
    }

    public interface IAnimationListener {

        /**
         * 开始发花回调
         */
        void start();

        /**
         * 结束发花回调
         */
        void end();
    }
}
