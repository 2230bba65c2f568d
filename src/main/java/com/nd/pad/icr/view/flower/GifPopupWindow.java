/*
 * Full-screen transparent popup that centres one GifView and forwards GIF loading, playback and
 * the finish callback to it. Load a resource with setGifDrawable() before play(), since the
 * GifView draws nothing until a movie is set. show() places the window at the origin of the
 * anchor's window.
 */
package com.nd.pad.icr.view.flower;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class GifPopupWindow extends PopupWindow {
	private Context mContext;
	private GifView mGifView;
	private View mAnchor;

	public GifPopupWindow(Context context, View anchor) {
		super(context);
		mContext = context;
		mAnchor = anchor;
		initViews();
	}

	private void initViews() {
		FrameLayout viewRoot = new FrameLayout(mContext);
		viewRoot.setLayoutParams(new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		GifView v = new GifView(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		viewRoot.addView(v, params);
		mGifView = v;
		super.setContentView(viewRoot);
		// The transparent background leaves everything around the centred GIF see-through across
		// the whole screen.
		super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		super.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 设置PopupWindow的动画
	 * 
	 * @param resId
	 */
	public void setGifDrawable(int resId) {
		mGifView.setGifDrawable(resId);
	}

	/**
	 * 播放动画
	 */
	public void play() {
		mGifView.play();
	}

	/**
	 * 显示PopupWindow
	 */
	public void show() {
		// NO_GRAVITY with zero offsets puts the window at the origin; its MATCH_PARENT size then
		// makes it cover the whole window.
		super.showAtLocation(mAnchor, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 隐藏PopupWindow
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 为GifView设置事件回调监听器
	 */
	public void setOnActionListener(GifView.OnActionListener listener) {
		if (mGifView != null) {
			mGifView.setOnActionListener(listener);
		}
	}

}
