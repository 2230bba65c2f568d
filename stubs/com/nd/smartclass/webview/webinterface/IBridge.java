package com.nd.smartclass.webview.webinterface;

/**
 * Stand-in for the maker's JS-bridge interface, written from its callers: injectToJs makes the
 * {@link com.nd.smartcan.frame.js.annotation.JsMethod} methods of a bridge object callable from
 * the page under the given name.
 */
public interface IBridge {

    void injectToJs(String name, Object bridge);
}
