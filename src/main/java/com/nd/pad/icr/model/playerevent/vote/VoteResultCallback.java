/*
 * Holds a success flag and a message; until set, result is false and message is null, so an
 * untouched instance reports false with no text.
 */
package com.nd.pad.icr.model.playerevent.vote;

/**
 * Result of a vote submission, for the player.
 */
public class VoteResultCallback {
    private boolean result;
    private String message;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
