/*
 * Reads screen metrics and relates them to a 1920x1200 reference layout. getScale returns the
 * smaller of the width and height ratios, so a layout scaled by it fits both ways, and
 * getScaleWidth and getScaleHeight give the largest 1920:1200 area that fits the screen. wakeUp
 * briefly takes a wake lock to turn the screen on when it is off.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

/**
 * 设备属性
 */
public class DeviceUtil {

	public static DisplayMetrics getDm(Context ctx) {
		return ctx.getResources().getDisplayMetrics();
	}

	public static int getWidth(Context ctx) {
		return getDm(ctx).widthPixels;
	}

	public static int getHeight(Context ctx) {
		return getDm(ctx).heightPixels;
	}
	
	private static final float WIDTH_101 = 1920;
	private static final float HEIGHT_101 = 1200;
	
	public static float getScale(Context ctx) {
		DisplayMetrics dm = getDm(ctx);
		float scale = 1;
		
		float dmX = dm.widthPixels / WIDTH_101;
		float dmY = dm.heightPixels / HEIGHT_101;
		
		// For example, 2560x1440 gives ratios 1.333 and 1.2, so the scale is 1.2, and 1280x800
		// gives 0.667.
		if(dmX < dmY)
		{
			scale = dmX;
		}
		else
		{
			scale = dmY;
		}
		return scale;
	}
	
	public static int getScaleWidth(Context ctx) {
		DisplayMetrics dm = getDm(ctx);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		float dmX = w / WIDTH_101;
		float dmY = h / HEIGHT_101;
		
		// When height limits, the width follows the 16:10 ratio: 2560x1440 gives 1440 * 1920 /
		// 1200 = 2304.
		if(dmX < dmY)
		{
			return w;
		}
		
		return (int) (h * WIDTH_101 / HEIGHT_101);
	}
	
	public static int getScaleHeight(Context ctx) {
		DisplayMetrics dm = getDm(ctx);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		float dmX = w / WIDTH_101;
		float dmY = h / HEIGHT_101;
		
		if(dmX < dmY)
		{
			return (int) (w * HEIGHT_101 / WIDTH_101);
		}
		
		return h;
	}

	public static void wakeUp(Context ctx) {
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API level 20; older levels use isScreenOn. The lock is
		// acquired only to trigger the wakeup and is released at once.
		if ((Build.VERSION.SDK_INT < 20 && pm.isScreenOn())
				|| (Build.VERSION.SDK_INT >= 20 && pm.isInteractive())) {
			return;
		} else {
			PowerManager.WakeLock mWakelock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"WakeLock");
			mWakelock.acquire();
			mWakelock.release();
		}

	}
}
