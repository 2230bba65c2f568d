/*
 * Watches the device's orientation sensor and reports abacus flips to the processor. create()
 * resolves the application context, log service, sensor manager and orientation sensor, and builds
 * a listener only when that sensor exists. onReceive() switches pitch detection on or off by
 * registering or unregistering the listener, with mIsCheckEnabled tracking the requested state.
 * destroy() unregisters if detection is still on and drops every reference. The listener turns the
 * pitch angle into a JSON event carrying "POSITIVE" or "NEGATIVE" and sends it through the
 * processor given to setProcessor().
 */
package com.nd.pad.presenter.abacus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.ViewGroup;

import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.service.ServiceManager;
import com.nd.pad.module.service.log.LogService;

/**
 * 用来处理算盘的presenter
 */
public class AbacusPresenter implements IPresenter {

    private static final String TAG = "AbacusPresenter";

    private static final String TYPE_ENABLE_PITCH_SENSOR = "enablePitchSensor";
    private static final String TYPE_DISABLE_PITCH_SENSOR = "disablePitchSensor";
    private static final String PARAM_NAME = "rotation_type";
    private static final String ROTATION_TYPE_POSITIVE = "POSITIVE";
    private static final String ROTATION_TYPE_NEGATIVE = "NEGATIVE";
    private static final String EVENT_NAME = "AbacusPitchChangeEvent";

    private Context mAppContext;
    private LogService mLogger;
    private SensorEventListener mListener;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private IProcessor mProcessor;

    /**
     * Set by enable and cleared by disable even when no listener exists, so the pairing of
     * requests is tracked whether or not the sensor is supported.
     */
    private boolean mIsCheckEnabled;

    @Override
    public void create(ViewGroup rootView, String params) {
        mAppContext = rootView.getContext().getApplicationContext();
        mLogger = (LogService)ServiceManager.getInstance().getService("log");
        mSensorManager = (SensorManager)mAppContext.getSystemService(Context.SENSOR_SERVICE);
        // A null result means the sensor is missing: mListener then stays null, and every later
        // register or unregister is skipped.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (mOrientationSensor != null) {
            mListener = new AbacusSensorListener();
        } else {
            logE("Orientation sensor is not supported");
        }
    }

    /**
     * Uses the shared log service when create() obtained one, and otherwise falls back to
     * android.util.Log under TAG, for example after destroy() has cleared mLogger.
     */
    private void logE(String info) {
        if (mLogger != null) {
            mLogger.e(info);
        } else {
            Log.e(TAG, info);
        }
    }

    @Override
    public void destroy() {
        // Only a listener that is currently registered needs removing; if detection is off, there
        // is nothing to unregister.
        if (mIsCheckEnabled && mListener != null) {
            mSensorManager.unregisterListener(mListener);
        }
        mAppContext = null;
        mLogger = null;
        mSensorManager = null;
        mOrientationSensor = null;
        mListener = null;
        mProcessor = null;
    }

    @Override
    public void setVisibility(boolean visibility) {

    }

    @Override
    public void onReceive(String eventName, String eventData) {
        // Events with any other name are ignored, and eventData is never read.
        if (TYPE_ENABLE_PITCH_SENSOR.equals(eventName)) {//启用翻转检测
            // A second enable without a disable in between only logs an error and leaves the
            // single registration as it is; disable behaves the same way in reverse.
            if (!mIsCheckEnabled) {
                if (mListener != null) {
                    mSensorManager.registerListener(mListener, mOrientationSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
                mIsCheckEnabled = true;
            } else {
                logE("Enable pitch sensor more than once");
            }
        } else if (TYPE_DISABLE_PITCH_SENSOR.equals(eventName)) {//禁用了翻转检测
            if (mIsCheckEnabled) {
                if (mListener != null) {
                    mSensorManager.unregisterListener(mListener);
                }
                mIsCheckEnabled = false;
            } else {
                logE("Disable pitch sensor more than once");
            }
        }
    }

    @Override
    public void setProcessor(IProcessor processor) {
        mProcessor = processor;
    }

    /**
     * Edge-triggered flip detector on the pitch value. Example: a pitch of 30 arms it; rising to
     * 85 fires one NEGATIVE event and disarms it. Wobbling anywhere between 71 and 114 then fires
     * nothing more until the pitch reaches 70 or below, or 115 or above.
     */
    private class AbacusSensorListener implements SensorEventListener {
        private static final int MAX_PRE_TRIGGER_ANGEL = 115;
        private static final int MAX_POSITIVE_ANGEL = 100;
        private static final int MIN_TRIGGER_ANGEL = 80;
        private static final int MIN_PRE_TRIGGER_ANGEL = 70;
        /**
         * Starts false, so a device already held at 90 when registered fires nothing until the
         * pitch first leaves the band.
         */
        private boolean isWaitingForTriggering;
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // The cast truncates toward zero, so 80.9 becomes 80 and misses the trigger range,
                // whose lower bound of 80 is exclusive.
                int rotationAngle = (int) event.values[1];
                //只有角度离开过70~115（或-115~-70）区间后才会再次触发，避免在90度附近反复触发
                if ((rotationAngle <= MIN_PRE_TRIGGER_ANGEL || rotationAngle >= MAX_PRE_TRIGGER_ANGEL)
                        && (rotationAngle <= -MAX_PRE_TRIGGER_ANGEL || rotationAngle >= -MIN_PRE_TRIGGER_ANGEL)) {
                    isWaitingForTriggering = true;//做好了翻转事件即将触发的标记
                }
                if (((rotationAngle > MIN_TRIGGER_ANGEL) && (rotationAngle < MAX_POSITIVE_ANGEL))
                        || ((rotationAngle > -MAX_POSITIVE_ANGEL) && (rotationAngle < -MIN_TRIGGER_ANGEL))) {
                    if (isWaitingForTriggering) {
                        // The sign maps inversely: a pitch of -90 sends
                        // {"rotation_type":"POSITIVE"}, and +90 sends NEGATIVE.
                        String rotationType = rotationAngle < 0 ?
                                ROTATION_TYPE_POSITIVE : ROTATION_TYPE_NEGATIVE;
                        String eventData = "{\"" + PARAM_NAME + "\":\""
                                + rotationType + "\"}";
                        if (mProcessor != null) {//上报翻转事件
                            mProcessor.sendMessage(EVENT_NAME, eventData);
                        }
                        isWaitingForTriggering = false;
                    }
                }
            } else {
                logE("Receive not supported sensor type : " + event.sensor.getType());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
