package com.nd.pad.icr.plugins;

/**
 * onWriting receives true on touch-down and false after touch-up or cancel, once onPageEmpty has
 * received the page-empty flag.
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
