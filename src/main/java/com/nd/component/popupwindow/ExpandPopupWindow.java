/*
 * Shows a wrap-content popup over an activity's content view, placed by edge and centering flags,
 * and can close it after a delay. The alignment setters keep opposite edges apart from each other
 * and from centering. Margins are stored as pixels scaled from dp. At show time showAtScreen turns
 * these flags into a Gravity value and x, y offsets before calling showAtLocation. With
 * auto-dismiss on, each show replaces the DismissTimer in mDismissTimer, which later calls this
 * class's dismiss.
 */
package com.nd.component.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class ExpandPopupWindow extends PopupWindow {
	private static final String TAG = "ExpandPopupWindow";
	/**
	 * 默认消失时间 3s
	 */
	private static final int DEFAULT_DISAPPEAR_TIMEOUT = 3 * 1000;

	private Context mContext;

	/**
	 * Default placement is top-left; getGravity and the margin helpers read these flags only at
	 * show time.
	 */
	private boolean mAlignParentRight = false;
	private boolean mAlignParentLeft = true;
	private boolean mAlignParentBottom = false;
	private boolean mAlignParentTop = true;

	private int mMarginLeft = 0;
	private int mMarginRight = 0;
	private int mMarginTop = 0;
	private int mMarginBottom = 0;

	private boolean mCenterHorizontal = false;
	private boolean mCenterVertical = false;
	private boolean mCenterInParent = false;
	
	private boolean mAutoDismiss = false;
	/**
	 * Read only when autoDismiss builds a timer, so a new value takes effect from the next show.
	 */
	private long millisInFuture = DEFAULT_DISAPPEAR_TIMEOUT;
	
	/**
	 * Cached once positive; while it stays 0 it is read again on every show.
	 */
	private int mStatusBarHeight;
	
	private View mRootView;
	
	private DismissTimer mDismissTimer;
	private int mScreenWidth;
	private int mScreenHeight;

	public ExpandPopupWindow(Context context) {
		this(context, null);
	}

	public ExpandPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		Log.d(TAG, "mScreenWidth:" + mScreenWidth);
		Log.d(TAG, "mScreenHeight:" + mScreenHeight);
	}
	
	public void setAutoDismiss(boolean autoDismiss) {
		mAutoDismiss = autoDismiss;
	}
	
	public void setAutoDismissTime(long millis) {
		millisInFuture = millis;
	}

	/**
	 * Turning a side on clears the opposite side and the conflicting centering flags; turning it
	 * off clears nothing else, so both sides can be off at once.
	 */
	public void setLayoutAlignParentRight(boolean value) {
		mAlignParentRight = value;
		if (mAlignParentRight) {
			mAlignParentLeft = false;
			mCenterHorizontal = false;
			mCenterInParent = false;
		}
	}

	public void setLayoutAlignParentLeft(boolean value) {
		mAlignParentLeft = value;
		if (mAlignParentLeft) {
			mAlignParentRight = false;
			mCenterHorizontal = false;
			mCenterInParent = false;
		}
	}

	public void setLayoutAlignParentBottom(boolean value) {
		mAlignParentBottom = value;
		if (mAlignParentBottom) {
			mAlignParentTop = false;
			mCenterVertical = false;
			mCenterInParent = false;
		}
	}

	public void setLayoutAlignParentTop(boolean value) {
		mAlignParentTop = value;
		if (mAlignParentTop) {
			mAlignParentBottom = false;
			mCenterVertical = false;
			mCenterInParent = false;
		}
	}

	/**
	 * Example: value 8 at density 2.0 stores 16 px; value 3 at density 1.5 gives 4.5, rounded to
	 * 5.
	 */
	public void setMarginLeft(int value) {
		mMarginLeft = dip2px(mContext, value);
	}

	public void setMarginRight(int value) {
		mMarginRight = dip2px(mContext, value);
	}

	public void setMarginTop(int value) {
		mMarginTop = dip2px(mContext, value);
	}

	public void setMarginBottom(int value) {
		mMarginBottom = dip2px(mContext, value);
	}

	/**
	 * Leaves the edge flags alone; getGravity combines them, so with top alignment this gives
	 * CENTER_HORIZONTAL | TOP.
	 */
	public void setCenterHorizontal(boolean value) {
		mCenterHorizontal = value;
	}

	public void setCenterVertical(boolean value) {
		mCenterVertical = value;
	}

	/**
	 * Checked last in getGravity, so while on it yields CENTER whatever the edge flags say.
	 */
	public void setCenterInParent(boolean value) {
		mCenterInParent = value;
		if (mCenterInParent) {
			mCenterHorizontal = false;
			mCenterVertical = false;
		}
	}

	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dipValue * scale);
	}

	public void showAtView(Activity activity, ViewGroup view) {
		// 未实现
	}
	
	protected void checkGravity(int gravity) {
		//do nothing
	}

	public void showAtScreen(Activity activity) {
		// Skips when already showing unless auto-dismiss is on; in that case the call goes ahead
		// and restarts the countdown.
		if (!isShowing() || mAutoDismiss) {
			// The root view is cached and taken again when a different activity is passed in.
			if (mRootView == null || mRootView.getRootView() != activity.getWindow().getDecorView()) {
				mRootView = activity.getWindow().getDecorView()
						.findViewById(android.R.id.content);
			}

			// Must be known before getMarginVertical runs, since top alignment adds it to y.
			if (mStatusBarHeight <= 0) {
				mStatusBarHeight = getStatusBarHeight(activity);
			}

			int x = getMarginHorizontal();
			int y = getMarginVertical();
			int gravity = getGravity();
			// Overridable hook that receives the computed gravity right before showAtLocation.
			checkGravity(gravity);
			showAtLocation(mRootView, gravity, x, y);
			
			// Each show cancels the previous timer before it puts a new one in mDismissTimer.
			autoDismiss();
		}
	}
	
	private void autoDismiss() {
		// A new DismissTimer is built each time, so the timeout in millisInFuture at this moment
		// is the one used.
		cancelAutoDismiss();
		if (mAutoDismiss) {
			
			mDismissTimer = new DismissTimer(this,
					millisInFuture);
			if (!mDismissTimer.isTiming()) {
				mDismissTimer.start();
			}
		}
	}
	
	/**
	 * Stops only the countdown; the window stays shown until dismissed some other way.
	 */
	public void cancelAutoDismiss() {
		if (mDismissTimer != null && mDismissTimer.isTiming()) {
			mDismissTimer.cancel();
		}
	}

	/**
	 * Only left alignment uses the left margin. END gravity uses the right margin as is, since its
	 * offset is measured inward. Every other case, including centering, uses the right margin negated.
	 */
	@SuppressLint("InlinedApi")
	private int getMarginHorizontal() {
		int margin;
		if (mAlignParentLeft) {
			margin = mMarginLeft;
		} else if ((getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END) {
			// Example: a right margin of 8 dp at density 2 with END gravity gives x = 16.
			margin = mMarginRight;
		} else {
			margin = -mMarginRight;
		}
		return margin;
	}

	private int getMarginVertical() {
		int margin;
		// Example: a top margin of 10 dp at density 2 is 20 px; adding a 48 px status bar gives y
		// = 68. Without top alignment the bottom margin is used, even when centering vertically.
		if (mAlignParentTop) {
			margin = mMarginTop + mStatusBarHeight;
		} else {
			margin = mMarginBottom;
		}
		return margin;
	}

	/**
	 * Takes the top of the window's visible display frame as the status bar height; a 0 result is
	 * not cached by the caller.
	 */
	private int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	private void measureContentView() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		View contentView = getContentView();
		contentView.measure(w, h);
	}

	/**
	 * Each check can overwrite the one before, so later rules win: center-in-parent, then both
	 * centers, then a center plus an edge, then corners, then single flags. The default top and
	 * left give TOP | START, and with no flags set the result stays CENTER.
	 */
	@SuppressLint("InlinedApi")
	private int getGravity() {
		int gravity = Gravity.CENTER;

		if (mCenterHorizontal) 
			gravity = Gravity.CENTER_HORIZONTAL;

		if (mAlignParentTop)
			gravity = Gravity.TOP;

		if (mCenterVertical)
			gravity = Gravity.CENTER_VERTICAL;

		if (mAlignParentBottom)
			gravity = Gravity.BOTTOM;
		
		if (mAlignParentTop)
			gravity = Gravity.TOP;

		if (mAlignParentLeft)
		    gravity = Gravity.START;

		if (mAlignParentRight)
			gravity = Gravity.END;

		if (mAlignParentTop && mAlignParentLeft)
			gravity = Gravity.TOP | Gravity.START;

		if (mAlignParentTop && mAlignParentRight)
			gravity = Gravity.TOP | Gravity.END;

		if (mAlignParentBottom && mAlignParentLeft)
			gravity = Gravity.BOTTOM | Gravity.START;

		if (mAlignParentBottom && mAlignParentRight)
			gravity = Gravity.BOTTOM | Gravity.END;

	    if (mCenterHorizontal && mAlignParentTop)
	    	gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

	    if (mCenterHorizontal && mAlignParentBottom)
	    	gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	    
	    if (mCenterVertical && mAlignParentLeft)
	    	gravity = Gravity.CENTER_VERTICAL | Gravity.START;
	    
	    if (mCenterVertical && mAlignParentRight)
	    	gravity = Gravity.CENTER_VERTICAL | Gravity.END; 
	    
	    if (mCenterHorizontal && mCenterVertical)
	    	gravity = Gravity.CENTER;
	    
	    if (mCenterInParent)
	    	gravity = Gravity.CENTER;
	    
		return gravity;
	}
	
	/**
	 * Any exception from the platform dismiss is caught and dropped, so the timer's onFinish and
	 * other callers never see it.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception ex) {
			// do nothing.
		}
	}
}
