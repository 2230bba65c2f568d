package com.nd.pad.icr.plugins;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the handwriting views.
 */
public class Utils {

    /**
     * Returns the bitmap stretched to the given size, filtered.
     */
    public static Bitmap resizeBmp(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
