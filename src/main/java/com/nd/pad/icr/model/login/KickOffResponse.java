/*
 * Carries one message string, set and read without checks, so it may stay null.
 */
package com.nd.pad.icr.model.login;

/**
 * Kick-off notice for the screens.
 */
public class KickOffResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
