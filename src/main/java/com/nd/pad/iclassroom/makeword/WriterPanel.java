/*
 * Scroll container for a writing surface that splits touch input by tool. In pen mode a stylus
 * reaches the child while other pointers scroll the panel, and with pen mode off the roles swap.
 * Scroll offsets are forwarded to an optional listener.
 */
package com.nd.pad.iclassroom.makeword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WriterPanel extends ScrollView {

    private boolean isPenModel = true;
    private WriterPanelScrollListener listener = null;

    public interface WriterPanelScrollListener {
        void onScrollChange(WriterPanel writerPanel, int x, int y, int oldX, int oldY);
    }

    public WriterPanel(Context context) {
        super(context);
    }

    public WriterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WriterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsPenModel(boolean isPenModel) {
        this.isPenModel = isPenModel;
    }

    public boolean getPenModel() {
        return isPenModel;
    }

    public void setWriterPanelScrollListener(WriterPanelScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Tool type 2 is MotionEvent.TOOL_TYPE_STYLUS, and only pointer 0 is checked. Returning
        // false leaves the event to the child, while true lets the ScrollView take it as a scroll.
        if (isPenModel && ev.getToolType(0) == 2) {
            return false;
        }
        if (!isPenModel && ev.getToolType(0) != 2) {
            return false;
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int x,int y, int oldx,int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChange(this, x, y, oldx, oldy);
        }
    }
}
