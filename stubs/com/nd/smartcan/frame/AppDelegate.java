package com.nd.smartcan.frame;

import android.app.Application;

import com.nd.smartcan.frame.util.AppContextUtils;

/**
 * Stand-in for the maker's smartcan app framework entry (its SDK can't be had), written from its
 * callers: created once in Application.onCreate, it makes the application the context that
 * AppContextUtils and GlobalHttpConfig hand out.
 */
public class AppDelegate {

    public AppDelegate(Application application) {
        AppContextUtils.setContext(application);
    }
}
