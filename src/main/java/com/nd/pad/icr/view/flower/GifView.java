/*
 * Plays a GIF resource once through android.graphics.Movie, drawing the frame for the elapsed time
 * on each onDraw and invalidating until the movie's duration has passed. Then the start time
 * resets and the listener's onFinish() is posted, so a later play() starts over from the first
 * frame.
 */
package com.nd.pad.icr.view.flower;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private Movie mMovie;
	private long mMovieStartTime;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifDrawable(int resId) {
		// Switches to a software layer before Movie frames are drawn onto this view's canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		InputStream is = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 开始播放动画
	 */
	public void play() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			// The view takes the movie's pixel size whatever the parent allows; with no movie it
			// defaults to 100 × 100 px unless given an exact size.
			setMeasuredDimension(mMovie.width(), mMovie.height());
		} else {
			int ws = widthMeasureSpec;
			int wm = MeasureSpec.getMode(widthMeasureSpec);
			if (wm == MeasureSpec.UNSPECIFIED || wm == MeasureSpec.AT_MOST) {
				ws = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
			}

			int hs = heightMeasureSpec;
			int hm = MeasureSpec.getMode(heightMeasureSpec);
			if (hm == MeasureSpec.UNSPECIFIED || hm == MeasureSpec.AT_MOST) {
				hs = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
			}

			super.onMeasure(ws, hs);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
		} else {
			long now = SystemClock.uptimeMillis();

			if (0 == mMovieStartTime) {
				mMovieStartTime = now;
			}
			int duration = mMovie.duration();
			if (duration == 0) {
				// A duration of 0 is treated as 1000 ms, so the modulo below never divides by
				// zero.
				duration = 1000;
			}

			// Example with a 2000 ms movie: a frame 500 ms after the start draws time 500; a frame
			// at 2100 ms is past the end, so it draws time 0 and finishes.
			int pos = (int) ((now - mMovieStartTime) % duration);
			if ((now - mMovieStartTime) >= duration) {
				pos = 0;
			}

			mMovie.setTime(pos);
			mMovie.draw(canvas, 0, 0);
			// The first frame also has pos 0, but now equals the start time, so drawing continues
			// instead of finishing.
			if (now != mMovieStartTime && pos == 0) {
				mMovieStartTime = 0L;
			    onComplete();
			} else {
				invalidate();
			}
		}
	}
	
	private void onComplete() {
		if (mListener != null) {
			// Posted, so onFinish() runs after the current draw pass.
			post(new Runnable() {
				@Override
				public void run() {
					mListener.onFinish();
				}
			});
		}
	}
	
	private OnActionListener mListener;
	public void setOnActionListener(OnActionListener listener) {
		mListener = listener;
	}
	
	public interface OnActionListener {
		void onFinish();
	}
}
