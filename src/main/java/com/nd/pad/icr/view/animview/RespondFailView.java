/*
 * Plays a one-shot failure animation of a character's head, body and hint text inside a compound
 * view. initValue puts the three images into a shrunken, invisible start state. initAnimation
 * builds a single AnimatorSet once, in the constructor: head and body pop in over 700 ms, the head
 * then tilts, the hint bounces in over 1400 ms, and everything fades over the next 2000 ms, ending
 * at 3400 ms. playAnimation starts the set, or leaves the start to onLayout while the view has no
 * height, and cancelAnim resets and hides it. An OnActionListener receives the set's lifecycle
 * events.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * “偶滴神啊”界面
 */
public class RespondFailView extends RelativeLayout {
    
    private static final LogTag[] TAG = {LogTag.UI, LogTag.RESPONDER};
    
    // 视图对象
    private ImageView mRespondFailHint;// 偶滴神啊字符串
    private ImageView mAFuHead;// 阿福头部
    private ImageView mAFuBody;// 阿福身体
    
    // 动画
    private AnimatorSet mAnimatorSet;
    
    /**
     * Receives the set's callbacks through mAnimatorListener. initValue resets it to null, so it
     * must be set again after cancelAnim.
     */
    private OnActionListener mActionListener;
    
    /**
     * 被缓存起来的动画
     */
    private AnimatorSet mSelectSuccessAnimCache;
    
    /**
     * ObjectAnimator resolves these names to the matching View setters, such as setScaleX.
     */
    private static final String PROPERTY_NAME_SCALE_X = "scaleX";
    private static final String PROPERTY_NAME_SCALE_Y = "scaleY";
    private static final String PROPERTY_NAME_ROTATION = "rotation";
    private static final String PROPERTY_NAME_ALPHA = "alpha";
    
    // 阿福头部，偶滴神啊动画的最大缩放的值
    private static final float MAX_SCALE_SIZE = 1.2f;
    /**
     * DEF_SCALE_SIZE also serves as full opacity in initValue, and MIN is the shrunken start
     * scale, so scales go 0.2, then 1.2, and settle at 1.
     */
    private static final float DEF_SCALE_SIZE = 1f;
    private static final float MIN_SCALE_SIZE = 0.2f;
    
    public RespondFailView(Context context) {
        this(context, null);
    }
    
    public RespondFailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The order matters: initView finds the images that initValue resets and initAnimation
     * targets. mAnimatorSet is still null here, so initValue skips its cancel branch.
     */
    public RespondFailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initValue();
        initAnimation();
    }
    
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.respond_failed_anim, this);
        mRespondFailHint = (ImageView)findViewById(R.id.iv_respond_failed_string);
        mAFuHead = (ImageView)findViewById(R.id.iv_afu_head);
        mAFuBody = (ImageView)findViewById(R.id.iv_afu_body);
    }
    
    private void initValue() {
        LogUtils.d(TAG, "initValue");
        
        if (mAnimatorSet != null) {
            // Listeners are removed before cancel so that a reset does not report a cancel to
            // mActionListener. This also drops mAnimatorListener, which playAnimation adds back.
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                LogUtils.d(TAG, "respond fail anim cancel...");
            }
        }
        
        mActionListener = null;

        // The children get scale 0.2, full alpha and no rotation, and stay hidden until the head's
        // scale animator starts.
        setAlpha(DEF_SCALE_SIZE);
        
        mRespondFailHint.setScaleX(MIN_SCALE_SIZE);
        mRespondFailHint.setScaleY(MIN_SCALE_SIZE);
        
        mAFuBody.setScaleX(MIN_SCALE_SIZE);
        mAFuBody.setScaleY(MIN_SCALE_SIZE);
        
        // A hardware layer lets the head's scale, rotation and alpha changes be applied to a
        // cached layer.
        mAFuHead.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mAFuHead.setScaleX(MIN_SCALE_SIZE);
        mAFuHead.setScaleY(MIN_SCALE_SIZE);
        mAFuHead.setRotation(0);

        mAFuBody.setAlpha(DEF_SCALE_SIZE);
        mAFuHead.setAlpha(DEF_SCALE_SIZE);
        mRespondFailHint.setAlpha(DEF_SCALE_SIZE);
        
        // 设置控件不可见
        mRespondFailHint.setVisibility(View.INVISIBLE);
        mAFuBody.setVisibility(View.INVISIBLE);
        mAFuHead.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 当控件布局重绘后调用（被调用多次，多次会有mSelectSuccessAnimCache为空的情况）
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Starts a set that playAnimation held back once a layout pass happens, then clears the
        // cache so later layouts do not restart it.
        if (mSelectSuccessAnimCache != null) {
            mSelectSuccessAnimCache.start();
            mSelectSuccessAnimCache = null;
        }
    }
    
    /**
     * 初始化动画对象
     */
    private void initAnimation() {
        // All animators start together in one set, and only start delays stagger them: head and
        // body scale 0 to 700 ms, rotation 700 to 1400 ms, hint scale 0 to 1400 ms, fade 1400 to
        // 3400 ms.
        final long scaleAFuDuration = 700;
        BounceInterpolator bounceInterpolator = new BounceInterpolator();

        /**
         * scalex
         */
        ObjectAnimator head_animator_x = buildObjectAnimatorOfFloat(mAFuHead,
                PROPERTY_NAME_SCALE_X, scaleAFuDuration, null, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);

        /**
         * scaley
         */
        ObjectAnimator head_animator_y = buildObjectAnimatorOfFloat(mAFuHead,
                PROPERTY_NAME_SCALE_Y, scaleAFuDuration, null, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);
        // The head, body and hint listeners all go on head_animator_y, so the three images appear
        // together when it starts. The true flag centres the head pivot at that moment.
        HeadViewAnimListener scaleAFuHeadListener = new HeadViewAnimListener(
                mAFuHead, true);
        head_animator_y.addListener(scaleAFuHeadListener);

        /**
         * scalex
         */
        ObjectAnimator body_animator_x = buildObjectAnimatorOfFloat(mAFuBody,
                PROPERTY_NAME_SCALE_X, scaleAFuDuration, null, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);

        /**
         * scaley
         */
        ObjectAnimator body_animator_y = buildObjectAnimatorOfFloat(mAFuBody,
                PROPERTY_NAME_SCALE_Y, scaleAFuDuration, null, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);
        ViewAnimListener scaleAFuBodyListener = new ViewAnimListener(mAFuBody);
        // Added to the head animator, not to body_animator_y; since all scale animators start at
        // time zero, the effect is the same.
        head_animator_y.addListener(scaleAFuBodyListener);
        
        /**
         * rotation 阿福头部旋转动画，旋转负的角度，在缩放结束后开始
         */
        final long rotationAFuHeadDuration = 700;
        long rotationAFuHeadDelay = scaleAFuDuration;
        // With a single value, ObjectAnimator takes the current rotation as its start. After
        // initValue that is 0, so the head turns from 0 to -15 degrees about the pivot that
        // HeadViewAnimListener lowered.
        ObjectAnimator rotationAFuHead = buildObjectAnimatorOfFloat(mAFuHead,
                PROPERTY_NAME_ROTATION, rotationAFuHeadDuration,
                new LinearInterpolator(), -15);
        rotationAFuHead.setStartDelay(rotationAFuHeadDelay);

        /**
         * scalex
         */
        final long scaleRRespondFailDuration = scaleAFuDuration
                + rotationAFuHeadDuration;
        // Hint scaling lasts 700 + 700 = 1400 ms and uses a bounce instead of the default
        // decelerate.
        ObjectAnimator iv_text_animator_x = buildObjectAnimatorOfFloat(
                mRespondFailHint, PROPERTY_NAME_SCALE_X,
                scaleRRespondFailDuration, bounceInterpolator, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);

        /**
         * scaley
         */
        ObjectAnimator iv_text_animator_y = buildObjectAnimatorOfFloat(
                mRespondFailHint, PROPERTY_NAME_SCALE_Y,
                scaleRRespondFailDuration, bounceInterpolator, MIN_SCALE_SIZE,
                MAX_SCALE_SIZE, DEF_SCALE_SIZE);
        ViewAnimListener scaleAFuHintListener = new ViewAnimListener(mRespondFailHint);
        head_animator_y.addListener(scaleAFuHintListener);

        final long alphaDuration = 2000;
        long alphaAllViewDelay = scaleRRespondFailDuration;

        /**
         * alpha 透明 1~0, 添加延时，在旋转完了才开始
         */
        ObjectAnimator alphaAllViewOa = buildObjectAnimatorOfFloat(mAFuHead,
                PROPERTY_NAME_ALPHA, alphaDuration, new AccelerateInterpolator(), 0);
        // Only the head's alpha is animated directly: starting 1400 ms in, it goes from its
        // current value, 1 after initValue, to 0 by 3400 ms.
        alphaAllViewOa.setStartDelay(alphaAllViewDelay);
        
        /**
         * alpha 除了阿福头部之外的其余组件，通过刷新器同步刷新alpha
         */
        AlphaAllViewUpdateListener mAlphaAllViewUpdateListener = new AlphaAllViewUpdateListener();
        // Each frame copies the head's alpha to the body and the hint, so all three fade together
        // without extra animators.
        alphaAllViewOa.addUpdateListener(mAlphaAllViewUpdateListener);

        // 集合播放动画
        mAnimatorSet = new AnimatorSet();
        // The with() chain makes every animator start when the set starts, and the set ends after
        // the longest one, the fade.
        mAnimatorSet.play(head_animator_x).with(head_animator_y)
                .with(body_animator_x).with(body_animator_y)
                .with(iv_text_animator_x).with(iv_text_animator_y)
                .with(rotationAFuHead).with(alphaAllViewOa);
    }
    
    /**
     * 设置动画监听器
     * 
     * @param listener
     */
    public void setListener(OnActionListener listener) {
        // Null is ignored, so only initValue, through cancelAnim, clears the listener.
        if (listener != null) {
            mActionListener = listener;
        }
    }
    
    /**
     * 取消动画
     */
    public void cancelAnim() {
        LogUtils.d(TAG, "cancelAnim");
        
        // Resetting first cancels a running set and restores the shrunken, invisible state for the
        // next play.
        initValue();// 初始化值
        setVisibility(GONE);// 当前界面设置为消失
    }
    
    /**
     * 播放一次动画
     */
    public void playAnimation() {
        LogUtils.d(TAG, "playAnimation");
        
        // A running set is not restarted; the call only logs a warning.
        if (mAnimatorSet != null && !mAnimatorSet.isRunning()) {
            bringToFront();
            setVisibility(View.VISIBLE);
            // Removing before adding keeps mAnimatorListener attached just once, however often
            // this runs.
            mAnimatorSet.removeListener(mAnimatorListener);
            mAnimatorSet.addListener(mAnimatorListener);
            int h = getHeight();
            
            LogUtils.d("playAnimation h:" + h);
            
            // HeadViewAnimListener reads the head's width and height when the set starts, so with
            // zero height the start waits for onLayout.
            if (h == 0) {
                // 为0时先保存起来，在下一次刷新才开始animator执行
                mSelectSuccessAnimCache = mAnimatorSet;
            } else {
                mSelectSuccessAnimCache = null;
                mAnimatorSet.start();
            }
        } else {
            LogUtils.w(TAG,
                    "play respond fail, mAnimatorSet is null or mAnimatorSet is running");
        }
    }
    
    /**
     * 动画状态监听器
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        // Each callback reaches mActionListener only when one is set.
        @Override
        public void onAnimationStart(Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateStart();
            }
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateRepeat();
            }
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateEnd();
            }
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            if (mActionListener != null) {
                mActionListener.animateCancel();
            }
        }
    };
    
    /**
     * 构造一个ObjectAnimator对象
     * 
     * @param view
     * @param propertyName
     * @param animDuration
     * @param interpolator
     * @param values
     * @return 构造成功的ObjectAnimator对象
     */
    private ObjectAnimator buildObjectAnimatorOfFloat(View view,
            String propertyName, long animDuration, Interpolator interpolator,
            float... values) {
        // A single value animates from the property's current value, and several values act as
        // keyframes spread evenly over the duration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, propertyName,
                values);
        // With auto-cancel, a later ObjectAnimator on the same target and property cancels this
        // one.
        objectAnimator.setAutoCancel(true);
        objectAnimator.setDuration(animDuration);
        // A null interpolator falls back to DecelerateInterpolator, which all four head and body
        // scale animators use.
        objectAnimator.setInterpolator(interpolator == null ? new DecelerateInterpolator()
                : interpolator);
        return objectAnimator;
    }
    
    /**
     * 动画监听器
     */
    protected final class ViewAnimListener implements Animator.AnimatorListener {
        
        private final View mView;
        
        public ViewAnimListener(View v) {
            super();
            mView = v;
        }
        
        @Override
        public void onAnimationStart(Animator animation) {
            // Only shows its view, at the moment the animator it is attached to starts.
            if (mView != null) {
                mView.setVisibility(View.VISIBLE);
            }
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
    }
    
    /**
     * 阿福头部动画监听器
     */
    protected final class HeadViewAnimListener implements Animator.AnimatorListener {
        
        private final View mView;
        
        private boolean isAimingPoint = false;
        
        public HeadViewAnimListener(View v, boolean isAimingPoint) {
            super();
            mView = v;
            this.isAimingPoint = isAimingPoint;
        }
        
        @Override
        public void onAnimationStart(Animator animation) {
            if (mView != null) {
                mView.setVisibility(View.VISIBLE);
                // Centring the pivot makes the pop-in grow from the head's middle: a 120 by 90 px
                // head gets a pivot of (60, 45).
                if (isAimingPoint) {
                    int w = mView.getWidth();
                    int h = mView.getHeight();
                    mView.setPivotX(w * 1 / 2f);
                    mView.setPivotY(h * 1 / 2f);
                }
            }
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mView != null) {
                int w = mView.getWidth();
                int h = mView.getHeight();
                // For the same 120 by 90 px head the pivot becomes (60, 60.3), so the rotation
                // that follows swings about a point two thirds of the way down.
                mView.setPivotX(w * 1 / 2f);
                mView.setPivotY(h * 0.67f);// 结束时将旋转点移到头部偏下的位置，用于之后的旋转效果
            }
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            
        }
    }
    
    /**
     * 除了阿福的头其余位置的View的alpha值刷新
     */
    protected class AlphaAllViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Values come from ofFloat, so the cast to Float holds.
            float alpha = (Float)animation.getAnimatedValue();
            mAFuBody.setAlpha(alpha);
            mRespondFailHint.setAlpha(alpha);
        }
    }
    
    /**
     * 封装监听器接口，方便实现
     */
    public interface OnActionListener {
        
        /**
         * Called when the whole set ends. A cancel through cancelAnim does not get here, because
         * the listeners are removed first.
         */
        void animateEnd();
        
        void animateStart();
        
        void animateCancel();
        
        void animateRepeat();
    }
    
}
