/*
 * Container whose children receive touches only when the first pointer's tool type matches the
 * pen-mode flag; touches that don't match are intercepted here.
 */
package com.nd.pad.iclassroom.subjectivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class WriterPanel extends RelativeLayout {
    
    private boolean isPenModel = true;
    
    public WriterPanel(Context context) {
        super(context);
    }
    
    public WriterPanel(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public void setPenModel(final boolean isPen){
        this.isPenModel = isPen;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Example: in pen mode a finger returns true, so children never see it, while a stylus
        // returns false and reaches them.
        return isPenModel && ev.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS
                || !isPenModel && ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
    }
    
}
