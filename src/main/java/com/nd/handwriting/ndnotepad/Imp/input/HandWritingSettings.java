package com.nd.handwriting.ndnotepad.Imp.input;

import android.content.Context;
import android.view.MotionEvent;

import com.nd.handwriting.ndnotepad.Imp.write.PenTouchHandler;

/**
 * Input settings shared by every notebook view.
 */
public class HandWritingSettings {

    /**
     * Takes the screen density that the measuring shapes convert centimetres with.
     */
    public static void init(Context context) {
        PenTouchHandler.screenDpi = context.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * True when the pointer that caused the event is a stylus (its tip or its eraser end).
     */
    public static boolean isStylusEvent(MotionEvent event) {
        int tool = event.getToolType(event.getActionIndex());
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER;
    }
}
