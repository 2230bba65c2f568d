/*
 * A compound view that inflates the hand-up layout into itself and plays a frame animation stored
 * as the background of its ImageView. Start and stop read the drawable again on each call. The
 * show and hide helpers combine the visibility of this container and of the image with starting or
 * stopping the frames.
 */
package com.nd.pad.icr.view.animview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * 举手动画相关界面
 */
public class HandUpAnimView extends RelativeLayout {
    
    /**
     * LogUtils receives both tags with every message from this view.
     */
    private static final LogTag[] TAG = {LogTag.UI, LogTag.RESPONDER};
    
    private ImageView mIvHandUp;
    
    public HandUpAnimView(Context context) {
        super(context);
        initView(context);
        initValue();
        initAnimation();
    }
    
    public HandUpAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initValue();
        initAnimation();
    }
    
    public HandUpAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initValue();
        initAnimation();
    }
    
    private void initView(Context context) {
        LogUtils.d(TAG, "initView...");
        // Inflating with this view as root attaches the layout to it, so findViewById finds the
        // image among its children.
        LayoutInflater.from(context).inflate(R.layout.view_hand_up, this);
        mIvHandUp = (ImageView)findViewById(R.id.iv_hand_up);
    }
    
    private void initValue() {
        
    }
    
    private void initAnimation() {
        
    }
    
    /**
     * 获取帧动画
     * 
     * @return AnimationDrawable
     */
    private AnimationDrawable getHandUpAnimationDrawable() {
        AnimationDrawable anim = null;
        if (mIvHandUp != null) {
            // The cast requires the image background to be an AnimationDrawable: any other
            // drawable throws ClassCastException, and a missing background gives null.
            anim = (AnimationDrawable)mIvHandUp.getBackground();
        }
        return anim;
    }
    
    /**
     * 开始执行动画
     * 
     * @return Boolean 是否执行成功
     */
    public boolean startHandUpAnimation() {
        boolean isPlaySuccess = false;
        AnimationDrawable anim = getHandUpAnimationDrawable();
        
        // Returns false both when there is no drawable and when it is already running, so a true
        // result means this call started it.
        if (anim != null && !anim.isRunning()) {
            anim.start();
            isPlaySuccess = true;
        } else {
            LogUtils.w(TAG, "start hand up animation fail, or anim is running");
        }
        
        return isPlaySuccess;
    }
    
    /**
     * 停止动画
     */
    public void stopHandUpAnimation() {
        AnimationDrawable anim = getHandUpAnimationDrawable();
        
        // Stopping an animation that is not running only logs a warning.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        } else {
            LogUtils.w(TAG,
                    "stop hand up animation fail, animation is null or anim no running");
        }
    }
    
    /**
     * 隐藏举手动画控件
     */
    public void hideHandUpAnimation() {
        if (mIvHandUp != null) {
            mIvHandUp.setVisibility(GONE);
        }
    }
    
    /**
     * 显示举手动画控件
     */
    public void showHandUpAnimation() {
        if (mIvHandUp != null) {
            mIvHandUp.setVisibility(VISIBLE);
        }
    }
    
    /**
     * 隐藏并停止举手动画
     */
    public void hideAndStopHandUpAnimation() {
        stopHandUpAnimation();
        hideHandUpAnimation();
        // Stops the frames before hiding, so they do not keep running while gone, and then hides
        // the container as well as the image.
        setVisibility(GONE);
    }
    
    /**
     * 显示并开始举手动画
     */
    public void showAndStartHandUpAnimation() {
        // Brings this view above its siblings first so nothing covers it, then shows the container
        // and the image before starting the frames.
        bringToFront();
        setVisibility(VISIBLE);
        showHandUpAnimation();
        startHandUpAnimation();
    }
}
