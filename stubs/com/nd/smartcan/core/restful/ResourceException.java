package com.nd.smartcan.core.restful;

/**
 * Stand-in for the maker's smartcan REST error, written from its callers: a request that could
 * not be made or answered with a non-2xx status, or an answer that did not map.
 */
public class ResourceException extends Exception {
    private final int mStatus;

    public ResourceException(int status, String message, Throwable cause) {
        super(message, cause);
        mStatus = status;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int getStatus() {
        return mStatus;
    }
}
