package com.nd.smartcan.core.restful;

/**
 * Stand-in for the maker's smartcan REST error, written from its callers: a request that could
 * not be made or was answered with a non-2xx status, or an answer that did not map.
 */
public class ResourceException extends Exception {

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
