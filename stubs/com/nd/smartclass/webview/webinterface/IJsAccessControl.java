package com.nd.smartclass.webview.webinterface;

/**
 * Stand-in for the maker's JS access-control hook, written from its callers: only passed
 * through (the project hands none), so it declares nothing.
 */
public interface IJsAccessControl {
}
