package com.nd.pad.icr.plugins;

/**
 * onWriting receives true on touch-down; onPageEmpty receives the page-empty flag after touch-up
 * or cancel.
 */
public interface WritingStateListener {
    /**
     * page is empty
     */
    void onPageEmpty(boolean touchEventId);

    /**
     * writing callback
     */
    void onWriting(boolean touchEventId);
}
