/*
 * Exposes two methods to page JavaScript through the JsMethod annotation and relays each call to
 * the registered IPlayerListener; while no listener is set, calls are ignored.
 */
package com.nd.pad.icr.ui;

import com.nd.smartcan.frame.js.INativeContext;
import com.nd.smartcan.frame.js.annotation.JsMethod;

import org.json.JSONObject;

public class PlayerJsBridge {
    private IPlayerListener mPlayerListener;

    public PlayerJsBridge() {
    }

    public IPlayerListener getPlayerListener() {
        return mPlayerListener;
    }

    public void setPlayerListener(IPlayerListener mPlayerListener) {
        this.mPlayerListener = mPlayerListener;
    }

    /**
     * The native context and the JSON payload are not used; only the notification is forwarded.
     */
    @JsMethod
    public void onPageLoaded(INativeContext nativeContext, JSONObject data){
        if(mPlayerListener != null) {
            mPlayerListener.onPageLoaded();
        }
    }

    @JsMethod
    public void onMainLoaded(INativeContext nativeContext, JSONObject data) {
        if(mPlayerListener != null) {
            mPlayerListener.onMainLoaded();
        }
    }

    public interface IPlayerListener {
        public void onPageLoaded();
        /**
         * Part of the listener contract, but this bridge never calls it.
         */
        public void prepareSwitchPage(int currentPageIndex,
                                       int currentPartIndex,
                                       boolean isAnimated);

        void onMainLoaded();
    }
}
