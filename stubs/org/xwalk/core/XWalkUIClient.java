package org.xwalk.core;

import android.graphics.Bitmap;

/**
 * Stand-in for Crosswalk's UI client (Crosswalk is not served; no renderer is rebuilt), written
 * from its callers: what XWalkView tells of titles, icons and console messages. Defaults do
 * nothing.
 */
public class XWalkUIClient {

    public enum ConsoleMessageType {
        DEBUG,
        ERROR,
        INFO,
        LOG,
        WARNING
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }
}
