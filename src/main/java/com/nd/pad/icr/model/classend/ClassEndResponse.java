/*
 * Carries one message string, set and read without checks, so it may stay null.
 */
package com.nd.pad.icr.model.classend;

/**
 * Class-end notice for the screens.
 */
public class ClassEndResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
