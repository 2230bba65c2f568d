/*
 * Plays a GIF raw resource through android.graphics.Movie, decoded either on the calling thread or
 * in a background AsyncTask. setGifDrawable records the requested id, cancels any pending task and
 * loads; once a Movie is ready, onReady is posted and the view invalidates. onDraw picks the frame
 * from uptime elapsed since the first drawn frame and keeps invalidating itself until one full
 * loop has passed, then resets the start time and posts onFinish. Listener callbacks go through
 * post, so they run on the view's message queue after the current draw or load returns.
 */
package com.nd.pad.icr.view.responder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

public class GifView extends View {
	private static final LogTag[] TAG = { LogTag.UI };
	private Movie mMovie;
	private long mMovieStartTime;

	private OnActionListener mListener;

	private UpdateResTask mUpdateTask;

	/**
	 * Resource whose Movie is currently loaded; onFinish reports this value.
	 */
	private volatile int mResId = -1;

	/**
	 * Most recently requested resource: repeat requests for it are ignored, and an async result
	 * starts playing only if it still matches.
	 */
	private volatile int mLastResId = -1;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * 设置Gif资源
	 * 
	 * @param id
	 *            资源ID
	 * @param isAsync
	 *            是否异步加载，且加载完立刻播放
	 */
	public void setGifDrawable(int id, boolean isAsync) {
		LogUtils.d(TAG, "setGifDrawable isAsync：" + isAsync);
		// The check is against the last request, not the loaded Movie, so clearGifDrawable must
		// reset this before the same id can be loaded again.
		if (mLastResId == id) {
			LogUtils.d(TAG, "mLastResId  == resId return");
			return;
		}

		mLastResId = id;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if (mUpdateTask != null) {
			// Keeps at most one pending load; a cancelled task's result is dropped by the
			// isCancelled check in onPostExecute.
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}

		if (isAsync) {
			LogUtils.d(TAG, "异步加载gif资源");
			mUpdateTask = new UpdateResTask(getContext(), id, true);
			mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			LogUtils.d(TAG, "同步加载gif资源");
			// The old Movie is dropped before decoding, so a failed decode leaves nothing stale to
			// draw.
			mMovie = null;
			invalidate();
			mResId = id;
			InputStream is = null;
			try {
				is = getResources().openRawResource(id);
				mMovie = Movie.decodeStream(is);
			} catch (Resources.NotFoundException e) {
				LogUtils.e("NotFoundException gifView Resources");
				mMovie = null;
			} finally {
				closeQuietly(is);
			}

			// Posted even when decoding failed and mMovie is null.
			onReady(id);
			LogUtils.d(TAG, "准备播放gif资源 resId：" + id);

			// Zero makes the next onDraw stamp its own time as frame zero.
			mMovieStartTime = 0;
			invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Cancels a pending load so its result is not applied after the view leaves the window.
		if (mUpdateTask != null) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}

		mMovie = null;

	}

	/**
	 * 清空gifView中的gif资源
	 */
	public void clearGifDrawable() {
		LogUtils.d(TAG, "清空gif资源");

		if (mUpdateTask != null) {
			mUpdateTask.cancel(true);
			mUpdateTask = null;
		}

		mResId = -1;
		mLastResId = -1;
		mMovie = null;
		mMovieStartTime = 0;
		invalidate();
	}

	/**
	 * 播放该控件中已经存在的资源
	 */
	public void play() {
		// Works after a finished loop because completion reset mMovieStartTime to 0, so the next
		// draw restarts from frame zero.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ws = widthMeasureSpec;
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		if (wm == MeasureSpec.UNSPECIFIED || wm == MeasureSpec.AT_MOST) {
			ws = MeasureSpec.makeMeasureSpec(100,
					MeasureSpec.EXACTLY);
		}

		int hs = heightMeasureSpec;
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		if (hm == MeasureSpec.UNSPECIFIED || hm == MeasureSpec.AT_MOST) {
			hs = MeasureSpec.makeMeasureSpec(100,
					MeasureSpec.EXACTLY);
		}

		super.onMeasure(ws, hs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
		} else {
			long now = SystemClock.uptimeMillis();
			// Only the first draw after a reset sets the start; later draws measure from it.
			if (0 == mMovieStartTime) {
				mMovieStartTime = now;
			}

			int duration = mMovie.duration();
			// A zero duration is treated as one second so the modulo below never divides by zero.
			if (duration == 0) {
				duration = 1000;
			}

			// With duration 1000 and start 5000, a draw at 5400 shows time 400; at 6100 the
			// elapsed 1100 reaches the duration, so time becomes 0 and the loop ends.
			int time = (int) ((now - mMovieStartTime) % duration);
			if(now - mMovieStartTime >=duration){
				time = 0;
			}
			
			mMovie.setTime(time);
			int h = mMovie.height();
			int w = mMovie.width();

			int cx = getWidth() / 2;
			int cy = getHeight() / 2;

			// Centers the frame: in a 200-wide view a 120-wide GIF gets dx = 100 - 60 = 40; a GIF
			// wider than the view is clamped to 0 and cropped on the right.
			int dx = cx - w / 2;
			int dy = cy - h / 2;

			dx = dx < 0 ? 0 : dx;
			dy = dy < 0 ? 0 : dy;

			mMovie.draw(canvas, dx, dy);

			// now differing from the start excludes the very first frame, where time is also 0;
			// otherwise the loop stops here and waits for play() or a new resource.
			if (now != mMovieStartTime && time == 0) {
				mMovieStartTime = 0;
				onComplete();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * 动效完成抛出回调函数
	 */
	private void onComplete() {
		if (mListener != null) {
			post(new Runnable() {
				public void run() {
					// Re-checked because the listener may be cleared between posting and running;
					// mResId is read when the runnable runs, not when it was posted.
					if (mListener != null) {
						mListener.onFinish(mResId);
					}
				}
			});
		}
	}

	/**
	 * 准备完成抛出的回调函数
	 * 
	 * @param id
	 *            资源ID
	 */
	private void onReady(final int id) {
		if (mListener != null) {
			post(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.onReady(id);
					}
				}
			});
		}
	}

	/**
	 * The stream is null when openRawResource threw, so null is skipped.
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogUtils.e("IOException gifView close");
			}
		}
	}

	/**
	 * 异步加载类
	 */
	private class UpdateResTask extends AsyncTask<Object, Void, Movie> {
		private int id = -1;
		// 当资源加载完是否播放
		private boolean isPlay = false;
		private Context context;

		public UpdateResTask(Context context, int id, boolean isPlay) {
			this.context = context;
			this.id = id;
			this.isPlay = isPlay;
		}

		@Override
		protected Movie doInBackground(Object[] arg0) {
			Movie movie = null;
			InputStream is = null;
			try {
				is = context.getResources().openRawResource(id);
				movie = Movie.decodeStream(is);
			} catch (Resources.NotFoundException e) {
				LogUtils.e("NotFoundException gifView Resources");
				movie = null;
			} finally {
				closeQuietly(is);
			}
			return movie;
		}

		@Override
		protected void onPostExecute(Movie result) {
			if (!isCancelled()) {
				// The Movie and id are stored even when this result is not started here.
				mMovie = result;
				mResId = id;
				if (isPlay && id == mLastResId) {
					mMovieStartTime = 0;

					onReady(id);
					LogUtils.d(TAG, "onPostExecute 准备播放gif资源 id"+ id);
					invalidate();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 注册回调接口
	 * 
	 * @param listen
	 *            回调接口
	 */
	public void setOnActionListener(OnActionListener listen) {
		// Passing null stops further callbacks, including ones already posted, since each runnable
		// re-checks the field.
		mListener = listen;
	}

	/**
	 * 动画播放相关回调函数定义
	 */
	public interface OnActionListener {

		/**
		 * 播放结束的回调
		 * 
		 * @param resId
		 *            所播放资源的Id
		 */
		public void onFinish(int resId);

		/**
		 * 准备完成的回调
		 * 
		 * @param resId
		 *            所播放资源的Id
		 */
		public void onReady(int resId);
	}
}
