/*
 * A process-wide singleton that writes the system screen brightness through Settings.System.
 * Callers mark views by name with addViewMark and removeViewMark and set the lock flag.
 * updateBrightness then picks the dim level when the screen is locked and no view is marked, and
 * the normal level otherwise. init records the current brightness so setInitBrightness can restore
 * it later.
 */
package com.nd.pad.icr.ui.view.locker;

import android.provider.Settings;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.HashSet;
import java.util.Set;

/**
 * 亮度管理
 */
public class BrightnessManager {

    private static final boolean ENABLE_BRIGHTNESS_CHANGE = true;

    /** 正常状态亮度 */
    private static final int BRIGHTNESS_20 = 62;

    /** 隐藏状态亮度 */
    public static final int BLACK_BRIGHTNESS = 10;

    /** 初始亮度 */
    private int mInitBrightness = BRIGHTNESS_20;

    private boolean isLock = true;

    /** 日志Tag */
    private static final LogTag[] TAG = {LogTag.BRIGHTNESS};

    private static BrightnessManager mInstance = new BrightnessManager();

    public static BrightnessManager getInstance(){
        return mInstance;
    }

    /**
     * This is a set, so adding one name twice and removing it once clears the mark.
     */
    private Set<String> mViewSet = new HashSet<String>();

    public void setIsLock(boolean isLock) {
        LogUtils.d(TAG, "setIsLock:" + isLock);
        this.isLock = isLock;
    }

    public void init() {
        LogUtils.d(TAG, "init");
        clearViewMark();
        // Until init runs, the value to restore is BRIGHTNESS_20.
        mInitBrightness = getBrightness();
    }

    /**
     * 设置屏幕亮度，范围在[0,255]之间
     * @param brightness brightness
     * @return boolean
     */
    private boolean setBrightness(int brightness) {
        // Skips the write and reports success when the value already matches; otherwise it returns
        // the result of putInt.
        if (getBrightness() == brightness) {
            return true;
        }
        return android.provider.Settings.System.putInt(AppApplication.getAppContext().getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public boolean setInitBrightness() {
        LogUtils.d(TAG, "set init brightness . mInitBrightness = " + mInitBrightness);
        return setBrightness(mInitBrightness);
    }

    private int getBrightness() {
        // Returns 255 when the setting is absent.
        return android.provider.Settings.System.getInt(AppApplication.getAppContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public void addViewMark(String viewName) {
        LogUtils.d(TAG, "addViewMark:"+ viewName);
        mViewSet.add(viewName);
    }

    public void removeViewMark(String viewName) {
        LogUtils.d(TAG, "removeViewMark:"+ viewName);
        mViewSet.remove(viewName);
    }

    public void updateBrightness() {
        // Example: locked with one name marked gives 62; after removeViewMark of that name it
        // gives 10, and unlocking gives 62 regardless of marks.
        if (isLock && mViewSet.size() <= 0) {
            setBrightness(BLACK_BRIGHTNESS);
        } else {
            setBrightness(BRIGHTNESS_20);
        }

    }

    public void clearViewMark() {
        mViewSet.clear();
    }

    /**
     * 设置标准亮度
     */
    public void setBrightness30() {
        setBrightness(BRIGHTNESS_20);

    }

}
