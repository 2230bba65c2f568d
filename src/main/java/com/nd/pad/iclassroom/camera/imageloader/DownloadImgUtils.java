/*
 * Fetches an image over HTTP, either copying it straight into a file or decoding it into a Bitmap
 * scaled down for a target ImageView. Both overloads open an HttpURLConnection and read its input
 * stream. They print and swallow any exception, close the streams in finally, and report failure
 * only through the return value: false for the file variant, null for the bitmap variant. The
 * bitmap variant reads the stream twice: first for the image bounds, then, after rewinding, for
 * pixels decoded at a sample size derived from the view.
 */
package com.nd.pad.iclassroom.camera.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片的工具类
 */
public class DownloadImgUtils {

	/**
	 * 下载一张图片，保存到指定的file中
	 * 
	 * @param urlPath 图片地址
	 * @param file 保存的文件
	 * @return 是否下载成功
	 */
	public static boolean downloadImgByUrl(String urlPath, File file) {

		FileOutputStream fos = null;
		InputStream in = null;
		boolean ret = false;
		try {

			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
			fos = new FileOutputStream(file);
			// The body is copied 512 bytes at a time until read returns -1 at end of stream; a
			// 1,300-byte image takes three writes of 512, 512 and 276 bytes.
			byte[] buf = new byte[512];
			while(true) {
				int len = in.read(buf);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
			}
			// 刷新
			fos.flush();
			// Set only after every byte is written and flushed, so any exception leaves the result
			// false, though a partly written file may remain on disk.
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Close failures are ignored so they cannot change the returned result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}
	
	/**
     * 根据url，获取bitmap对象
     * 
     * @param urlPath 图片地址
     * @param imageview 用于计算压缩比例的控件
     * @return 解码得到的bitmap，失败时为null
     */
    public static Bitmap downloadImgByUrl(String urlPath, ImageView imageview) {

        FileOutputStream fos = null;
        InputStream in = null;
        Bitmap bitmap = null;

        try {

            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
            // 为了防止文件过大，引起内存溢出，先进性压缩
            in = new BufferedInputStream(conn.getInputStream());
            // 标记位置
            in.mark(Integer.MAX_VALUE);
            // 按需加载
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This is a bounds-only pass that fills outWidth and outHeight without allocating
            // pixels. The mark with Integer.MAX_VALUE above lets the buffer keep every byte this
            // pass consumes.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);

            // 按控件大小计算采样率，防止OOM
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
            // The sample size is derived from the decoded bounds and the view's size. An
            // inSampleSize of 2 keeps every second pixel in each direction, so a 2000x1000 image
            // decodes to 1000x500.
            opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageViewSize.width, imageViewSize.height);
            opts.inJustDecodeBounds = false;
            
            // Rewinds to the marked start so the real decode sees the whole stream; without it,
            // decoding would resume where the bounds pass stopped.
            in.reset();
            // bitmap stays null if this decode fails or any earlier step throws, and that null is
            // what the caller receives.
            bitmap = BitmapFactory.decodeStream(in, null, opts);
            
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

}
