package com.nd.pad.icr.ability.persistence.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a ClassDataPersistenceService call, as JSON: result, error_code, error_message and
 * count.
 */
public class PersistentResult {
    private boolean result;
    private String errorCode;
    private String errorMessage;
    private int count;

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("error_code", errorCode == null ? "" : errorCode);
            json.put("error_message", errorMessage == null ? "" : errorMessage);
            json.put("count", count);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number
        }
        return json;
    }
}
