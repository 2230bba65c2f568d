package com.nd.pad.smartclass.host;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

/** What the student sees in the app's windows (screens, dialogs, popups). */
public final class Windows {

    private Windows() {
    }

    /** Whether a visible text view of a window shows the text (or a text that holds it). */
    public static boolean shows(String text) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (shows(window, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
