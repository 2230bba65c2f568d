/*
 * Sends error and info events to the CloudAtlas analytics SDK through one eagerly created
 * instance. Every submit and report method first returns early when isLan is set or reason is
 * null, then builds a key from the Reason's Function and its own name. It calls CloudAtlas only
 * when isTest is false. Both flags are static and shared by all callers, and isLan starts as true,
 * so nothing is sent until some caller clears it.
 */
package com.nd.pad.icr.exception;

import android.content.Context;
import android.text.TextUtils;

import com.nd.cloudatlas.CloudAtlas;

import java.util.HashMap;
import java.util.Map;

public final class ExceptionSubmitter {
    public static boolean isTest = false;
    public static boolean isLan = true;

    private ExceptionSubmitter() {
    }

    private static ExceptionSubmitter sInstance = new ExceptionSubmitter();

    public static ExceptionSubmitter getInstance() {
        return sInstance;
    }

    /**
     * Turns on SDK logging before initialising CloudAtlas with the given context.
     */
    public void init(Context context) {
        CloudAtlas.setLogEnabled(true);
        CloudAtlas.init(context, false);
    }

    /**
     * Calls the SDK's resume hook and then its pause hook back to back with a null argument,
     * outside any real activity lifecycle.
     */
    public void triggerUpload() {
        CloudAtlas.onResume(null);
        CloudAtlas.onPause(null);
    }

    public void submitException(ExceptionSubmitConstant.Reason reason, Map<String, String> info, Throwable e) {
        if (isLan || reason == null) {
            return;
        }
        // This overload sends the Function name as the event id and the Reason name as a separate
        // label, unlike the other overloads, which join the two.
        String eventId = reason.getParent().name();
        String label = reason.name();
        if (!isTest) {
            CloudAtlas.onEvent(eventId, label);
        }
    }

    public void submitException(ExceptionSubmitConstant.Reason reason, Map<String, String> info, int value) {
        if (isLan || reason == null) {
            return;
        }
        String eventKey = getEventKey(reason);
        if (!isTest) {
            CloudAtlas.onEvent(eventKey, info, value);
        }
    }

    public void submitException(ExceptionSubmitConstant.Reason reason, Map<String, String> info) {
        if (isLan || reason == null) {
            return;
        }
        String eventKey = getEventKey(reason);
        if (!isTest) {
            CloudAtlas.onEvent(eventKey, info);
        }
    }

    public void submitInfo(ExceptionSubmitConstant.Reason reason, int value) {
        if (isLan || reason == null) {
            return;
        }
        String eventKey = getEventKey(reason);
        if (!isTest) {
            CloudAtlas.onEvent(eventKey, null, value);
        }
    }

    /**
     * Joins the two names with an underscore. For example, LOGIN_FAILED under STUDENT_LOGIN gives
     * "STUDENT_LOGIN_LOGIN_FAILED".
     */
    private String getEventKey(ExceptionSubmitConstant.Reason reason) {
        String eventId = reason.getParent().name();
        String label = reason.name();
        return eventId + "_" + label;
    }

    public void reportError(ExceptionSubmitConstant.Reason reason, String message) {
        if (isLan || reason == null) {
            return;
        }
        String eventKey = getEventKey(reason);
        // Appends the message after a colon, so a message of "x" gives
        // "STUDENT_LOGIN_LOGIN_FAILED:x". A null message becomes the text "null".
        eventKey = eventKey + ":" + message;
        if (!isTest) {
            CloudAtlas.reportError(eventKey);
        }

    }

    /**
     * Never returns null: a null map is replaced by a new HashMap, and the map passed in is
     * changed in place. A null or empty key skips the put, while a null value is stored.
     */
    public static Map<String, String> buildInfo(Map<String, String> map, String key, String value) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(key)) {
            map.put(key, value);
        }
        return map;
    }

}
