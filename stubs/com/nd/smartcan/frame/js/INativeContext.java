package com.nd.smartcan.frame.js;

import android.content.Context;

/**
 * Stand-in for the maker's smartcan JS-bridge context, written from its callers: what a
 * {@link com.nd.smartcan.frame.js.annotation.JsMethod} method is handed with each page call.
 */
public interface INativeContext {
    Context getContext();
}
