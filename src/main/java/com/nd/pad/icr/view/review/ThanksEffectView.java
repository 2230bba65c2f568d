/*
 * Shows a full-overlay thanks effect: a layout with a name label, a light background, fireworks, a
 * heart, a character image and a content panel with a confirm button, animated together by one
 * AnimatorSet. Each constructor runs initView, initValue and initAnimation in that order, since
 * views must be found before initValue scales and hides them and before animators bind to them.
 * showAnim fills the name, shows the overlay and starts the set; each piece starts hidden and
 * becomes visible when its own animator starts. The confirm button and hideAnim cancel a running
 * set, reset every piece and hide the overlay, while the set's start and end are timed and
 * reported to IThanksAnimationListener.
 */
package com.nd.pad.icr.view.review;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.icr.model.reward.RewardType;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.util.Locale;

public class ThanksEffectView extends RelativeLayout {
    private static final LogTag[] TAG = new LogTag[] { LogTag.UI,
            LogTag.REWARD };
    private static final String ZH = "zh";
    private static final String PROPERTY_NAME_SCALE_X = "scaleX";
    private static final String PROPERTY_NAME_SCALE_Y = "scaleY";
    private static final String PROPERTY_NAME_TRANS_Y = "translationY";
    private static final String PROPERTY_NAME_ROTATION = "rotation";
    private TextView mTvStudentName;
    private ImageView mIvLightBg;
    private ImageView mIvFireworks;
    private ImageView mIvHeart;
    private ImageView mIvAFu;
    private RelativeLayout mRlThanksContent;
    private AnimatorSet mThanksAnim;
    private String sourceUserName;
    private IThanksAnimationListener listener;
    private OnClickListener mBtnClickListener;

    /**
     * Read-once: returns the cached name and clears it to an empty string, so a second call gets
     * "" until setCacheSourceUserName is called again.
     */
    public String getSourceUserName() {
        String name = sourceUserName;
        sourceUserName = "";
        LogUtils.d(TAG, "getSourceUserName:" + name);
        return name;
    }

    public void setCacheSourceUserName(String cacheSourceUserName) {
        LogUtils.d(TAG, "setCacheSourceUserName:" + cacheSourceUserName);
        sourceUserName = cacheSourceUserName;
    }

    /**
     * This listener runs after the overlay has already been hidden by hideAnim.
     */
    public void setBtnClickListener(OnClickListener btnClickListener) {
        mBtnClickListener = btnClickListener;
    }

    public void setAnimListener(IThanksAnimationListener imContentLinstener) {
        listener = imContentLinstener;
    }

    public ThanksEffectView(Context context) {
        super(context);
        initView(context);
        initValue();
        initAnimation();
    }

    public ThanksEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initValue();
        initAnimation();
    }

    public ThanksEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initValue();
        initAnimation();
    }

    private void initView(Context context) {
        LogUtils.d(TAG, "initView");
        LayoutInflater.from(context).inflate(R.layout.view_thanks_effect, this);
        // A clickable overlay consumes touches, so views beneath it do not receive taps while it
        // is shown.
        setClickable(true);
        mTvStudentName = (TextView) findViewById(R.id.tv_thank_student_name);
        mIvLightBg = (ImageView) findViewById(R.id.iv_light_bg);
        mIvFireworks = (ImageView) findViewById(R.id.iv_fireworks);
        mIvHeart = (ImageView) findViewById(R.id.iv_heart);
        mIvAFu = (ImageView) findViewById(R.id.iv_a_fu);
        mRlThanksContent = (RelativeLayout) findViewById(R.id.rl_thanks);
        Button btnThanksConfirm = (Button) findViewById(R.id.btn_thanks_confirm);
        btnThanksConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnim();
                if (mBtnClickListener != null) {
                    mBtnClickListener.onClick(v);
                    LogUtils.d(TAG, "mBtnClickListener onClick");
                }
            }
        });
    }

    private void initAnimation() {
        // Timeline once started: the content panel overshoots from 0.1 to full size over 0–600 ms,
        // the character grows and rises over 0–700 ms, the heart over 350–750 ms, and the light
        // and fireworks scale in over 450–800 ms, after which the light keeps rotating one turn
        // per 10 s.
        long rotationDuration = 10000;
        long bgAnimStartDelay = 450;
        long scaleYFireworkDuration = 350;
        ObjectAnimator scaleYLight = buildObjectAnimatorOfFloat(
                // X
                mIvLightBg, PROPERTY_NAME_SCALE_X, scaleYFireworkDuration,
                null, 0.0f, 1.0f);
        ObjectAnimator scaleXLight = buildObjectAnimatorOfFloat(
                // Y
                mIvLightBg, PROPERTY_NAME_SCALE_Y, scaleYFireworkDuration,
                null, 0.0f, 1.0f);
        // Goes from 360 to 0, so the light turns counterclockwise; the linear interpolator keeps
        // the speed steady across repeats.
        ObjectAnimator rotationLight = buildObjectAnimatorOfFloat(mIvLightBg,
                PROPERTY_NAME_ROTATION, rotationDuration,
                new LinearInterpolator(), 360.0f, 0.0f);
        // Attached to the rotation only, since it shares the scale animators' delay and one start
        // callback is enough to show the image.
        ViewAnimListener rotationLightListener = new ViewAnimListener(
                mIvLightBg);
        rotationLight.addListener(rotationLightListener);

        rotationLight.setStartDelay(bgAnimStartDelay);
        scaleYLight.setStartDelay(bgAnimStartDelay);
        scaleXLight.setStartDelay(bgAnimStartDelay);
        rotationLight.setRepeatMode(ValueAnimator.RESTART);
        // Repeats until the set is cancelled.
        rotationLight.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleYFireworks = buildObjectAnimatorOfFloat(
                mIvFireworks, PROPERTY_NAME_SCALE_X, scaleYFireworkDuration,
                null, 0.0f, 1.0f);
        ObjectAnimator scaleXFireworks = buildObjectAnimatorOfFloat(
                mIvFireworks, PROPERTY_NAME_SCALE_Y, scaleYFireworkDuration,
                null, 0.0f, 1.0f);
        scaleYFireworks.setStartDelay(bgAnimStartDelay);
        scaleXFireworks.setStartDelay(bgAnimStartDelay);
        ViewAnimListener scaleXFireworksListener = new ViewAnimListener(
                mIvFireworks);
        // The visibility listener sits on one animator of the pair; both share the same delay and
        // duration.
        scaleYFireworks.addListener(scaleXFireworksListener);

        long scaleContentDuration = 600;
        ObjectAnimator scaleYContent = buildObjectAnimatorOfFloat(
                // X
                mRlThanksContent, PROPERTY_NAME_SCALE_X, scaleContentDuration,
                new OvershootInterpolator(), 0.1f, 1.0f);
        ObjectAnimator scaleXContent = buildObjectAnimatorOfFloat(
                // Y
                mRlThanksContent, PROPERTY_NAME_SCALE_Y, scaleContentDuration,
                new OvershootInterpolator(), 0.1f, 1.0f);
        ViewAnimListener thanksContentListener = new ViewAnimListener(
                mRlThanksContent);
        scaleYContent.addListener(thanksContentListener);

        long scaleAFuDuration = 700;
        long transYAFuDuration = 700;
        ObjectAnimator scaleYAFu = buildObjectAnimatorOfFloat(mIvAFu,
                PROPERTY_NAME_SCALE_X, scaleAFuDuration, null, 0.3f,
                1.0f);
        ObjectAnimator scaleXAFu = buildObjectAnimatorOfFloat(mIvAFu,
                PROPERTY_NAME_SCALE_Y, scaleAFuDuration, null, 0.3f,
                1.0f);
        // The dimension is negated so the character moves up, starting at a tenth of the distance:
        // a 100 px dimension gives -10 to -100 px.
        float aFuTransY = -getResources().getDimension(R.dimen.a_fu_trans_y);
        ObjectAnimator transY = buildObjectAnimatorOfFloat(mIvAFu,
                PROPERTY_NAME_TRANS_Y, transYAFuDuration, null,
                aFuTransY / 10, aFuTransY);
        ViewAnimListener thanksAFuListener = new ViewAnimListener(mIvAFu);
        scaleXAFu.addListener(thanksAFuListener);

        long transYDuration = 400;
        long scaleDuration = 400;
        long startDelay = 350;
        float heartTransY = -getResources().getDimension(R.dimen.heart_trans_y);
        // The heart starts halfway: an 80 px dimension gives -40 to -80 px, speeding up as it goes
        // because of the accelerate interpolator.
        float heartTransYStart = heartTransY / 2;
        ObjectAnimator transYHeart = buildObjectAnimatorOfFloat(mIvHeart,
                PROPERTY_NAME_TRANS_Y, transYDuration,
                new AccelerateInterpolator(), heartTransYStart, heartTransY);
        ObjectAnimator scaleYHeart = buildObjectAnimatorOfFloat(mIvHeart,
                PROPERTY_NAME_SCALE_X, scaleDuration,
                new LinearInterpolator(), 0f, 1.0f);
        ObjectAnimator scaleXHeart = buildObjectAnimatorOfFloat(mIvHeart,
                PROPERTY_NAME_SCALE_Y, scaleDuration,
                new LinearInterpolator(), 0f, 1.0f);
        transYHeart.setStartDelay(startDelay);
        scaleYHeart.setStartDelay(startDelay);
        scaleXHeart.setStartDelay(startDelay);
        ViewAnimListener thanksHeartListener = new ViewAnimListener(mIvHeart);
        transYHeart.addListener(thanksHeartListener);

        // playTogether starts all thirteen animators at once; each then waits out its own start
        // delay.
        mThanksAnim = new AnimatorSet();
        mThanksAnim.playTogether(scaleYContent, scaleXContent, transY,
                scaleXFireworks, scaleYFireworks, scaleYAFu, scaleXAFu,
                scaleYHeart, scaleXHeart, transYHeart, rotationLight,
                scaleYLight, scaleXLight);
    }

    /**
     * Expects the reset state left by construction or hideAnim, since it does not reset the pieces
     * itself; an empty or null name shows nothing.
     */
    public void showAnim(String studentName) {
        LogUtils.d(TAG, "showAnim");
        if (!TextUtils.isEmpty(studentName)) {
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // The pixel size is reapplied with the pixel unit so it is not scaled again as sp.
            float textSize = getResources().getDimensionPixelSize(
                    R.dimen.thanks_student_name_text_size);
            mTvStudentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // A language code ending in "zh" gets middle ellipsis, keeping both ends of the name;
            // others are cut at the end.
            if(language.endsWith(ZH)){  
                mTvStudentName.setEllipsize(TextUtils.TruncateAt.MIDDLE);   
            }else{  
                mTvStudentName.setEllipsize(TextUtils.TruncateAt.END);
            } 
            mTvStudentName.setText(studentName);
            setVisibility(View.VISIBLE);
            // Moves the overlay above its siblings in the parent's drawing order.
            bringToFront();
            // The set listener is added on each show; initValue removes it when it cancels a
            // running set.
            mThanksAnim.addListener(animatorListener);
            mThanksAnim.start();
        } else {
            LogUtils.d(TAG, "studentName is null");
        }
    }

    public void hideAnim() {
        LogUtils.d(TAG, "hideAnim");
        // Cancels and resets before hiding, so the next showAnim starts from the initial scales.
        initValue();
        setVisibility(View.GONE);
    }

    /**
     * values are passed through as the from and to values; a null interpolator falls back to
     * accelerate-decelerate.
     */
    private ObjectAnimator buildObjectAnimatorOfFloat(View view,
            String propertyName, long animDuration, Interpolator interpolator,
            float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                propertyName, values);
        // Starting another ObjectAnimator on the same target and property cancels this one.
        objectAnimator.setAutoCancel(true);
        objectAnimator.setDuration(animDuration);
        objectAnimator
                .setInterpolator(interpolator == null ? new AccelerateDecelerateInterpolator()
                        : interpolator);
        return objectAnimator;
    }

    private void initValue() {
        LogUtils.d(TAG, "initValue");
        // mThanksAnim is still null during the constructor's call, which runs before
        // initAnimation.
        if (mThanksAnim != null && mThanksAnim.isRunning()) {
            mThanksAnim.setupStartValues();
            // Listeners are removed before cancel, because cancelling an AnimatorSet notifies its
            // listeners and would otherwise report end to IThanksAnimationListener on every hide;
            // the per-view listeners sit on child animators and are untouched.
            mThanksAnim.removeAllListeners();
            mThanksAnim.cancel();
            LogUtils.d(TAG, "mThanksAnim cancel");
        }
        // Light and fireworks start at zero scale and the content at 0.1, matching their
        // animators' start values; each piece gets a hardware layer for the scale and rotation
        // animations and stays GONE until its animator starts.
        mTvStudentName.setText("");
        // 光
        mIvLightBg.setScaleX(0.0f);
        mIvLightBg.setScaleY(0.0f);
        mIvLightBg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIvLightBg.setVisibility(View.GONE);
        // 烟火
        mIvFireworks.setScaleX(0.0f);
        mIvFireworks.setScaleY(0.0f);
        mIvFireworks.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIvFireworks.setVisibility(View.GONE);
        // 爱心
        mIvHeart.setScaleX(0.3f);
        mIvHeart.setScaleY(0.3f);
        mIvHeart.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIvHeart.setVisibility(View.GONE);
        // 阿福
        mIvAFu.setScaleX(0.3f);
        mIvAFu.setScaleY(0.3f);
        mIvAFu.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mIvAFu.setVisibility(View.GONE);
        // 内容
        mRlThanksContent.setScaleX(0.1f);
        mRlThanksContent.setScaleY(0.1f);
        mRlThanksContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRlThanksContent.setVisibility(View.GONE);
    }

    /**
     * Only the start callback acts, so a view stays visible after its animator ends until
     * initValue hides it again.
     */
    public final class ViewAnimListener implements Animator.AnimatorListener {

        private final View mView;

        public ViewAnimListener(View v) {
            mView = v;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (mView != null) {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start and end of the whole set: start begins the thanks timer and notifies the listener, end
     * logs the elapsed time and notifies the listener.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            LogUtils.d(TAG, "ThanksEffectView onAnimationEnd");
            // Elapsed time since the TimekeeperUntils.begin call made on start, keyed by the
            // thanks reward type.
            long spendTime = TimekeeperUntils.spendTime(RewardType.THANKS
                    .getType());
            LogUtils.dTest(LogTag.REWARD.getTag(), "收到感谢耗时："
                    + spendTime + "ms");
            LogUtils.dTest(LogTag.REWARD.getTag(), "退出【奖励】"
                    + RewardType.THANKS);
            if (listener != null) {
                listener.end();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            LogUtils.d(TAG, "ThanksEffectView onAnimationStart");
            TimekeeperUntils.begin(RewardType.THANKS.getType());
            if (listener != null) {
                listener.start();
            }
        }
    };

    /**
     * Receives the start and end of the whole effect, not of individual pieces.
     */
    public interface IThanksAnimationListener {
        void start();

        void end();
    }
}
