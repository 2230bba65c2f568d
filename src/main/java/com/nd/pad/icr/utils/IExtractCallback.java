/*
 * Receives progress reports as an integer count against an integer total.
 */
package com.nd.pad.icr.utils;

public interface IExtractCallback {
    public void onProgressUpdate(int progress, int total);
}
