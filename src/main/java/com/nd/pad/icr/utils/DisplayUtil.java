package com.nd.pad.icr.utils;

import android.content.Context;

/**
 * Unit conversions for views.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
