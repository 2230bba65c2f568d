/*
 * Closes a PopupWindow once a delay passes, using a CountDownTimer whose onFinish dismisses the
 * window if it is still showing; the mTiming flag makes repeated start or cancel calls do nothing.
 */
package com.nd.component.popupwindow;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public class DismissTimer {
	private CountDownTimer mTimer;
	private PopupWindow mPopupWindow;
	private boolean mTiming;

	public DismissTimer(PopupWindow popupWindow, long millisInFuture) {
		this.mPopupWindow = popupWindow;

		mTimer = new CountDownTimer(
				millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				mTiming = false;
			}
		};
	}

	public void start() {
		// mTiming is cleared by cancel or onFinish, after which start runs a full countdown again.
		if (!mTiming) {
			mTimer.start();
			mTiming = true;
		}
	}

	public void cancel() {
		if (mTiming) {
			mTimer.cancel();
			mTiming = false;
		}
	}

	public boolean isTiming() {
		return mTiming;
	}
}
