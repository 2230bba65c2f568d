/*
 * Decodes a background image file on a worker thread, then on the main thread restores saved
 * strokes onto a SmartHandWriting canvas and sets the image as its background. The position and
 * size of the background depend on the background type, the canvas size passed in, and the image
 * dimensions stored in WriterBackGround.
 */
package com.nd.pad.iclassroom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.nd.pad.iclassroom.writer.entity.WriterBackGround;
import com.nd.pad.icr.plugins.SmartHandWriting;

public class CanvasUtils {

    public static void compoundBackground(final Context context, final WriterBackGround background, final String strokeData,
                                          final SmartHandWriting handCanvas, final int cWidth, final int cHeight) {
        AsyncTask<String, Integer, Bitmap> asyncTask_read_rubbish = new AsyncTask<String, Integer, Bitmap>() {
            // Held in the task so that doInBackground can hand its result to onPostExecute; it
            // stays null if decoding fails.
            Bitmap map = null;

            @Override
            protected Bitmap doInBackground(String... params) {
                // An OutOfMemoryError leaves map null. Only the strokes are applied then.
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    map = BitmapFactory.decodeFile(params[0]);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return map;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Strokes are restored before the background is set, and also when the image
                // could not be decoded. An empty or null string skips parsing.
                if (strokeData != null && !strokeData.equals("")) {
                    handCanvas.parseStrokeData(strokeData);
                }
                if (result != null) {
                    // Types 0 and 2 fit the image between the margins. For example, cWidth 1000
                    // with left 20 and right 30 gives a width of 950, and a 400x300 background
                    // then gets height (int)(300/400*950) = 712, which keeps the aspect ratio.
                    if (background.getType() == 2 || background.getType() == 0) {
                        int left = background.getLeft();
                        int top = background.getTop();
                        int rect_width = cWidth - background.getRight() - left;
                        int rect_height = cHeight - background.getBottom() - top;
                        // A stored width of 0 would divide by zero, so the height then comes from
                        // the top and bottom margins instead.
                        if (background.getWidth() != 0) {
                            rect_height = (int) (background.getHeight() * 1.0 / background.getWidth() * rect_width);
                        }
                        handCanvas.setBackgroundImage1(new BitmapDrawable(context.getResources(), result),
                                left, top, rect_width, rect_height, SmartHandWriting.BgImgStyle.STRETCH);
                    } else if (background.getType() == 3 && background.getWidth() != 0) {
                        int leftMargin = dip2px(context, 27);
                        int rect_width = cWidth - leftMargin;
                        int rect_height = (int) (background.getHeight() * 1.0 / background.getWidth() * rect_width);
                        int left = 0;
                        int top = 0;
                        // A narrower image keeps its native size and is centred horizontally. For
                        // example, cWidth 1000 at density 2 gives a margin of 54 and a width of
                        // 946, so a 600x400 image gets left = 346/2 = 173 and is drawn at 600x400.
                        if (background.getWidth() < rect_width) {
                            int margin = rect_width - background.getWidth();
                            left = margin / 2;
                            rect_width = background.getWidth();
                            rect_height = background.getHeight();
                        }
                        handCanvas.setBackgroundImage1(new BitmapDrawable(context.getResources(), result),
                                left, top, rect_width, rect_height, SmartHandWriting.BgImgStyle.STRETCH);
                    } else {
                        // Any other type tiles the image across the full canvas width and the
                        // canvas's own height.
                        handCanvas.setBackgroundImage1(new BitmapDrawable(context.getResources(), result),
                                0, 0, cWidth, handCanvas.getHeight(), SmartHandWriting.BgImgStyle.TILING);
                    }
                }
                super.onPostExecute(result);
            }
        };
        // The URL is passed as params[0] and decoded as a local file path.
        asyncTask_read_rubbish.execute(background.getUrl());
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values; for
        // example, 27dp at density 1.5 gives 40.5 + 0.5, which is 41.
        return (int) (dpValue * scale + 0.5f);
    }
}
