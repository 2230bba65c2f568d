/*
 * Extends the handwriting layout to tell a listener, after each touch gesture ends, whether the
 * page manager now reports the page as empty.
 */
package com.nd.pad.icr.draft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nd.handwriting.ndnotepad.NDHandWriteLayout;
import com.nd.pad.icr.draft.handwriting.WritingStateListener;

/**
 * 手写布局，抬笔时通知页面是否为空
 * 
 * 
 */
public class DraftWritingLayout extends NDHandWriteLayout {

	private WritingStateListener mWritingStateListener;

	public DraftWritingLayout(Context context) {
		super(context);
	}

	public DraftWritingLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public DraftWritingLayout(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public void setWritingStateListener(WritingStateListener writingStateListener) {
		mWritingStateListener = writingStateListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent handles the event first, so the emptiness check sees the stroke just
		// finished; the parent's result is returned unchanged.
		boolean shock = super.dispatchTouchEvent(ev);
		// Both ACTION_UP and ACTION_CANCEL end a gesture, so a cancelled stroke also triggers the
		// check; with no listener set, no one is notified.
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mWritingStateListener != null) {
				mWritingStateListener.onPageEmpty(getNdHandWriting()
						.getPageManager().isPageEmpty());
			}
		}
		return shock;
	}
}
