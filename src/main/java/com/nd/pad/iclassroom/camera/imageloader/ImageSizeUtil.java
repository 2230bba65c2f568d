package com.nd.pad.iclassroom.camera.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes for decoding an image no larger than the view that shows it.
 */
public class ImageSizeUtil {

    public static class ImageSize {
        public int width;
        public int height;
    }

    /**
     * The view's laid-out size, else its layout size, else the screen's.
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        size.width = imageView.getWidth() > 0 ? imageView.getWidth() : (lp != null ? lp.width : 0);
        size.height = imageView.getHeight() > 0 ? imageView.getHeight() : (lp != null ? lp.height : 0);
        if (size.width <= 0) {
            size.width = metrics.widthPixels;
        }
        if (size.height <= 0) {
            size.height = metrics.heightPixels;
        }
        return size;
    }

    /**
     * The sample size that brings the decoded bounds in options down to about reqWidth x
     * reqHeight; 1 when the image is not larger.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }
}
