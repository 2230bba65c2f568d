/*
 * Static helpers for decoding, downscaling, compressing and saving bitmaps. Bounded decoding takes
 * two passes: a bounds-only decode fills outWidth and outHeight in the options,
 * calculateInSampleSize turns them into a sample factor for a 640x400 target, and a second decode
 * reads the pixels at that reduced size. Other helpers write a bitmap to a file as JPEG, PNG or
 * WEBP, or decode a Base64 string into a bitmap; the file savers log failures, and those that
 * return a value return false.
 */
package com.nd.pad.icr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap处理工具类
 * 
 */
public final class BitmapUtil {

    private static final LogTag[] TAG = { LogTag.UTILS_BITMAP };

    private BitmapUtil() {
    }

    // 计算图片的采样率
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1, meaning no downscaling, when the image already fits within the requested width
        // and height.
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
            // with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills the image size
        // into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 640, 400);
        // Must be turned off again, or the second decode would also return only the bounds.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public static byte[] compressBitmap(byte[] bytes) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, 640, 400);
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 60 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
        return baos.toByteArray();
    }

    /**
     * 传递过来的写真图片保存到sdcard中
     * 
     * @param bitName 传递过来的图片名称
     * @param bitmap 传递过来的图片
     */
    public static void saveBitmapToSdcard(String bitName, Bitmap bitmap) {

        File imageFile = null;
        FileOutputStream fos = null;
        try {
            if(bitmap == null ){
                LogUtils.d(TAG, "saveMyBitmap bitmap is null");
            }else{
                // The path is the screenshot directory plus the name plus ".jpg"; createNewFile
                // returns false when the file already exists, and then nothing is written.
                imageFile = new File(PathConf.SCREEN_SHOT_DIR + bitName + ".jpg");
                boolean isCreated = imageFile.createNewFile();
                if(!isCreated){
                    LogUtils.d(TAG, "createNewFile is not created");
                }else{
                    fos = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.e(TAG, "saveBitmapToSdcard error", e);
        } finally {
            // Closed in finally, so the stream is released whether writing succeeded or threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, " saveBitmapToSdcard saveBitmap", e);
                }
            }
        }
    }

    public static Bitmap stringtoBitmap(String datastring) {
        Bitmap bitmap = null;

        try {
            byte[] bitmapArray;
            // A string that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the catch turns into a null return.
            bitmapArray = Base64.decode(datastring, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            LogUtils.e(TAG, "stringtoBitmap error", e);
        }
        return bitmap;
    }

    /**
     * 把截屏图片保存为webp格式的图片.
     * 
     * @param bitmap 要截的图片
     * @param fullPath 保存的文件完整路径
     * @param quality 截图的质量，值为0-100.
     * @return 是否保存成功
     */
    public static boolean saveBitmapWithWebp(Bitmap bitmap, String fullPath, int quality) {
        // The quality value is passed through unchanged; the overload without a quality argument
        // always uses 100.
        final boolean result = BitmapUtil.saveBitmap(bitmap, fullPath, Bitmap.CompressFormat.WEBP, quality);

        return result;
    }

    /**
     * 把图片保存为png格式的图片
     *
     * @param bitmap 要截图的图片
     * @param fullPath 完整的保存路径
     * @return boolean 是否保存成功
     */
    public static boolean saveBitmapWithPNG(Bitmap bitmap, String fullPath) {
        return BitmapUtil.saveBitmap(bitmap, fullPath, Bitmap.CompressFormat.PNG);
    }

    /**
     * 保存一个截屏，默认质量是100
     *
     * @param bitmap 原始图片
     * @param fullPath 要保存到的完整路径
     * @param format 保存的格式
     * @return boolean 是否保存成功
     */
    private static boolean saveBitmap(final Bitmap bitmap, String fullPath, final Bitmap.CompressFormat format) {
        // result becomes true only when the stream was opened, written and closed without an
        // IOException.
        boolean result = false;
        try {
            FileOutputStream fout = new FileOutputStream(fullPath);
            bitmap.compress(format, 100, fout);
            fout.close();

            result = true;
        } catch (FileNotFoundException e) {
            LogUtils.e("screenShot error", e);
        } catch (IOException ioe) {
            LogUtils.e("screenShot error", ioe);
        }

        return result;
    }

    /**
     * 保存一个截屏，图片质量可以自己指定
     * 
     * @param bitmap 原始图片
     * @param fullPath 要保存的路径
     * @param format 保存格式
     * @param quality 质量
     * @return 是否保存成功
     */
    private static boolean saveBitmap(final Bitmap bitmap, String fullPath, final Bitmap.CompressFormat format,
            int quality) {
        // Same steps as the fixed-quality overload, with the caller's quality given to compress.
        boolean result = false;
        try {
            FileOutputStream fout = new FileOutputStream(fullPath);
            bitmap.compress(format, quality, fout);
            fout.close();

            result = true;
        } catch (FileNotFoundException e) {
            LogUtils.e("screenShot error", e);
        } catch (IOException ioe) {
            LogUtils.e("screenShot error", ioe);
        }
        return result;
    }

}
