package com.nd.smartclass.webview.webinterface;

import android.content.Context;

/**
 * Stand-in for the maker's activity handle of the web container, written from its callers: the
 * activity (as a Context) that holds the web view.
 */
public interface AbsActivity {

    Context getContext();
}
