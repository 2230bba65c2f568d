/*
 * Frame layout holding a draggable indicator image that both follows and drives the scroll
 * position of outside content. In passive mode the host calls outerScrollTo() to place the
 * indicator in proportion. Touching the indicator switches to initiative mode, where drags move it
 * and are reported through onScrollTo so the host can scroll the content. Show and hide run
 * through animators. After each passive update or drag release, a delayed task fades the indicator
 * out, unless the fade delay is zero or negative. release() cancels pending fades and animations
 * and drops the listener.
 */
package com.nd.pad.presenter.browser;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FastScrollBar extends FrameLayout {

    private static final long DEFAULT_SCROLL_BAR_FADE_DELAY = 3000;
    private static final boolean INDICATOR_ANIM_ENABLED = true;
    /**
     * Passive means the indicator follows outerScrollTo(); initiative means the user is dragging
     * it, and outside updates are ignored.
     */
    private static final int MODE_PASSIVE = 2;
    private static final int MODE_INITIATIVE = 1;

    private Animator mIndicatorShowAnimator;
    private Animator mIndicatorHideAnimator;
    private ImageView mIndicator;
    private int mCurrentMode = MODE_PASSIVE;
    private OnFastScrollBarChangedListener mOnFastScrollBarChangedListener;

    private long mScrollBarFadeDelay;
    private long mMinDelay;

    private Animator.AnimatorListener mIndicatorShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIndicator.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Animator calls onAnimationEnd after onAnimationCancel as well, so willHide tells a finished
     * hide from a cancelled one. Only a finished hide sets the indicator to GONE and reports the
     * fade. A cancelled hide also resets the X translation, so no horizontal offset remains.
     */
    private Animator.AnimatorListener mIndicatorHideListener = new AnimatorListenerAdapter() {
        private boolean willHide;
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            willHide = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (willHide) {
                mIndicator.setVisibility(View.GONE);
                if (mOnFastScrollBarChangedListener != null) {
                    mOnFastScrollBarChangedListener.onIndicatorFade();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIndicator.setTranslationX(0);
            willHide = false;
        }
    };
    private Runnable mScrollBarFadeTask = new Runnable() {
        @Override
        public void run() {
            hideIndicator();
        }
    };

    public FastScrollBar(Context context) {
        super(context);
        inflateIndicator(context);
    }

    public FastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateIndicator(context);
    }

    public FastScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateIndicator(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FastScrollBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateIndicator(context);
    }

    @SuppressLint("InflateParams")
    private void inflateIndicator(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own params are ignored and the size from the
        // dimens is applied in addView.
        mIndicator = (ImageView) layoutInflater.inflate(R.layout.fast_scroll_bar_indicator, null);

        Resources resources = context.getResources();
        int indicatorWidth = resources.getDimensionPixelSize(R.dimen.fast_scroll_bar_indicator_width);
        int indicatorHeight = resources.getDimensionPixelSize(R.dimen.fast_scroll_bar_indicator_height);
        LayoutParams layoutParams = new LayoutParams(indicatorWidth, indicatorHeight);
        addView(mIndicator, layoutParams);
        // The minimum width holds the indicator plus its right margin, and the minimum height fits
        // one indicator.
        int scrollBarWidth = indicatorWidth + resources.getDimensionPixelSize(R.dimen.fast_scroll_bar_indicator_margin_right);
        setMinimumWidth(scrollBarWidth);
        setMinimumHeight(indicatorHeight);
        mIndicator.setOnTouchListener(new IndicatorTouchListener());

        mIndicatorShowAnimator = AnimatorInflater.loadAnimator(context, R.animator.fast_scroll_bar_indicator_show);
        mIndicatorShowAnimator.setTarget(mIndicator);
        mIndicatorShowAnimator.addListener(mIndicatorShowListener);
        mIndicatorHideAnimator = AnimatorInflater.loadAnimator(context, R.animator.fast_scroll_bar_indicator_hide);
        mIndicatorHideAnimator.setTarget(mIndicator);
        mIndicatorHideAnimator.addListener(mIndicatorHideListener);

        // mMinDelay must be read before setScrollBarFadeDelay, which clamps against it. Example: a
        // minimum of 1500 leaves 3000, while a minimum of 5000 gives 5000.
        mMinDelay = resources.getInteger(R.integer.fast_scroll_bar_indicator_hide_delay_min);
        setScrollBarFadeDelay(Math.max(mMinDelay, DEFAULT_SCROLL_BAR_FADE_DELAY));
    }

    /**
     * Maps the content scroll to an indicator offset: track length (bar height minus indicator
     * height) times scrollY over the scrollable range. Example: bar 500, indicator 100, content
     * 3000, visible 1000, scrollY 500 gives 400*500/2000 = 100. Content that fits leaves the
     * indicator at the top.
     */
    public void outerScrollTo(int scrollY, float contentRealHeight, int contentViewVisibleHeight) {
        if (mCurrentMode == MODE_PASSIVE) {
            float existTranslation = 0;
            if (contentRealHeight > contentViewVisibleHeight) {
                existTranslation = (float)((getHeight() - mIndicator.getHeight()) * scrollY
                        / ((double) contentRealHeight - contentViewVisibleHeight));
            }
            mIndicator.setTranslationY(existTranslation);
            // Cancelling a running hide keeps the indicator visible while scrolling. The fade
            // timer restarts only if the indicator is visible, so a hidden indicator stays hidden
            // until showIndicator().
            if (mIndicatorHideAnimator.isStarted()) {
                mIndicatorHideAnimator.cancel();
            }
            if (mIndicator.getVisibility() == View.VISIBLE) {
                updateAutoFade();
            }
        }
    }

    /**
     * Measures the drag against the raw screen Y taken at touch-down, so the indicator's own
     * movement does not distort the offset.
     */
    private class IndicatorTouchListener implements OnTouchListener {
        private float startY;
        private float startTranslationY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    startTranslationY = mIndicator.getTranslationY();
                    mCurrentMode = MODE_INITIATIVE;
                    // While the finger is down, no fade may fire and no hide may continue.
                    stopAutoFade();
                    if (mIndicatorHideAnimator.isStarted()) {
                        mIndicatorHideAnimator.cancel();
                    }
                    if (mOnFastScrollBarChangedListener != null) {
                        mOnFastScrollBarChangedListener.onEnterInitiativeMode();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    double offset = event.getRawY() - startY;
                    float newTranslation = (float)(startTranslationY + offset);
                    int scrollBarHeight = FastScrollBar.this.getHeight();
                    int indicatorHeight = mIndicator.getHeight();
                    if (newTranslation < 0) {
                        newTranslation = 0;
                    } else if (newTranslation > scrollBarHeight - indicatorHeight) {
                        newTranslation = scrollBarHeight - indicatorHeight;
                    }
                    mIndicator.setTranslationY(newTranslation);
                    if (mOnFastScrollBarChangedListener != null) {
                        mOnFastScrollBarChangedListener.onScrollTo(newTranslation, indicatorHeight, scrollBarHeight);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing returns to passive mode and restarts the fade timer.
                    mCurrentMode = MODE_PASSIVE;
                    updateAutoFade();
                    if (mOnFastScrollBarChangedListener != null) {
                        mOnFastScrollBarChangedListener.onExitInitiativeMode();
                    }
                    break;
                default:
                    Log.e("FastScrollBar", "收到不支持的触摸事件 " + event.getAction());
            }
            // Returns true only while in initiative mode, so setting that mode on DOWN is what
            // keeps MOVE and UP events coming to the indicator.
            return mCurrentMode == MODE_INITIATIVE;
        }
    }

    public void setOnFastScrollBarChangedListener(OnFastScrollBarChangedListener onFastScrollBarChangedListener) {
        mOnFastScrollBarChangedListener = onFastScrollBarChangedListener;
    }

    public void setScrollBarFadeDelay(long delay) {
        // A negative delay disables auto fade.
        // Otherwise the delay is at least mMinDelay.
        mScrollBarFadeDelay = (delay >= 0) ? Math.max(delay, mMinDelay) : delay;
        // A negative delay also cancels a fade that is already pending. A new positive delay takes
        // effect at the next updateAutoFade().
        if (mScrollBarFadeDelay < 0) {
            stopAutoFade();
        }
    }

    /**
     * Cancels a running hide and starts the show only if the indicator is neither visible nor
     * already animating in. It then arms the fade timer, unless a drag is in progress.
     */
    public void showIndicator() {
        if (mIndicatorHideAnimator.isStarted()) {
            mIndicatorHideAnimator.cancel();
        }
        if (mIndicator.getVisibility() != View.VISIBLE && !mIndicatorShowAnimator.isStarted()) {
            mIndicatorShowAnimator.start();
        }
        if (mCurrentMode == MODE_PASSIVE) {
            updateAutoFade();
        }
    }

    private void stopAutoFade() {
        removeCallbacks(mScrollBarFadeTask);
    }

    /**
     * Any pending fade is removed first, so there is only ever one scheduled fade, timed from the
     * latest call.
     */
    private void updateAutoFade() {
        stopAutoFade();

        if (mScrollBarFadeDelay > 0) {
            postDelayed(mScrollBarFadeTask, mScrollBarFadeDelay);
        }
    }

    /**
     * Mirrors showIndicator(): it cancels a running show and starts the hide only once. It then
     * drops any fade still pending.
     */
    private void hideIndicator() {
        if (mIndicatorShowAnimator.isStarted()) {
            mIndicatorShowAnimator.cancel();
        }
        if (mIndicator.getVisibility() != View.GONE && !mIndicatorHideAnimator.isStarted()) {
            mIndicatorHideAnimator.start();
        }
        stopAutoFade();
    }

    public void release() {
        stopAutoFade();
        if (mIndicatorShowAnimator.isStarted()) {
            mIndicatorShowAnimator.cancel();
        }
        if (mIndicatorHideAnimator.isStarted()) {
            mIndicatorHideAnimator.cancel();
        }
        setOnFastScrollBarChangedListener(null);
    }

    public interface OnFastScrollBarChangedListener {
        void onScrollTo(float translation, int indicatorHeight, int scrollBarHeight);
        void onEnterInitiativeMode();
        void onExitInitiativeMode();
        void onIndicatorFade();
    }
}
