/*
 * Pairs an int result with a message, built either empty or with both at once.
 */
package com.nd.pad.icr.model.common;

/**
 * A result for the screens: 0 success, otherwise failure, with a message.
 */
public class CommonResponse {
    private int result;
    private String message;

    /**
     * Leaves result at 0, which reads as success, and message null, so both can be filled later
     * through the setters.
     */
    public CommonResponse() {
    }

    public CommonResponse(int result, String message) {
        this.result = result;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
