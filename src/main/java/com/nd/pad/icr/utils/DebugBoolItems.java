/*
 * Enumerates the boolean debug switches. Each switch pairs a string key, a checkbox view id, a
 * default value and an optional callback. The callbacks act at once when a switch changes: they
 * turn ICR debug logging or ECI debug logging on or off, or start and stop the DebugInfoHelper
 * floating-window service. Switches declared without a callback return null from getCallback.
 */
package com.nd.pad.icr.utils;

import android.content.Intent;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.network.adhoc.AdHocManager;
import com.nd.pad.icr.view.dialog.DebugInfoHelper;
import com.nd.pad.smartclass.R;

public enum DebugBoolItems {

    CLOSE_UPDATE_APK("close_update_apk", R.id.cb_close_update_apk, true),
    PLAYER_STATE("is_open_preonline", R.id.cb_open_player, false),
    SUPPORT_NATIVE_MODULE("support_native_module", R.id.cb_support_native_module, true),
    KEEP_SCREEN_ON("keep_screen_on", R.id.cb_keep_screen_on, true),
    ENABLE_ICR_DEBUG_LOG("enable_icr_debug_log", R.id.cb_enable_icr_debug_log, DebugUtils.DEF_ENABLE_ICR_DEBUG_LOG,
            new Callback() {
                @Override
                public void onChecked(boolean checked) {
                    LogUtils.setIsDebugLogOpen(checked);
                }
            }),
    ENABLE_ICR_TEST_LOG("enable_icr_test_log", R.id.cb_enable_test_log, false),
    ENABLE_ECI_LOG("enable_eci_log", R.id.cb_enable_eci_log, DebugUtils.DEF_ENABLE_ECI_LOG,
            new Callback() {
                @Override
                public void onChecked(boolean checked) {
                    AdHocManager.getInstance().enableEciDebugLog(checked);
                }
            }),
    ENABLE_FLOAT_WINDOW("enable_float_window", R.id.cb_enable_float_window, false, new Callback() {

        @Override
        public void onChecked(boolean checked) {
            if (checked) {
                // Checked starts the DebugInfoHelper service with the application context, and
                // unchecked stops it with an Intent for the same class.
                Intent debugIntent = new Intent(AppApplication.getAppContext(), DebugInfoHelper.class);
                AppApplication.getAppContext().startService(debugIntent);
            } else {
                Intent debugIntent = new Intent(AppApplication.getAppContext(), DebugInfoHelper.class);
                AppApplication.getAppContext().stopService(debugIntent);
            }
        }
    }),
    KEEP_FOREGROUND("keep_foreground", R.id.cb_keep_foreground, true);

    private String key;
    private int id;
    private boolean defValue;
    private Callback callback;

    /**
     * Changes the default on the shared enum constant, so every later getDefValue call anywhere in
     * the process sees the new value.
     */
    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    /**
     * Leaves defValue at false and callback at null.
     */
    DebugBoolItems(String key, int id) {
        this.key = key;
        this.id = id;
    }

    DebugBoolItems(String key, int id, boolean defValue) {
        this.key = key;
        this.id = id;
        this.defValue = defValue;
    }

    /**
     * Only ENABLE_ICR_DEBUG_LOG, ENABLE_ECI_LOG and ENABLE_FLOAT_WINDOW use this constructor, so
     * only those three have a non-null callback.
     */
    DebugBoolItems(String key, int id, boolean defValue, Callback callback) {
        this.key = key;
        this.id = id;
        this.defValue = defValue;
        this.callback = callback;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public boolean getDefValue() {
        return defValue;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Receives the new checked state of a switch.
     */
    public static interface Callback {
        public void onChecked(boolean checked);
    }
}
