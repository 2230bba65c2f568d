/*
 * Shows a screenshot pushed from the teacher side, scaled to fit on a black background, or a white
 * centred wait hint when there is no usable image. Each push goes through triggerShot, which frees
 * the previous bitmap and then either hides the view for null input or stores the new bitmap and
 * calls updateImage. updateImage computes a target rectangle from the screen size captured at
 * construction, queues a redraw and makes the view visible. onDraw picks image or hint from the
 * bitmap and rectangle state, and touches are consumed only while the view is visible.
 */
package com.nd.pad.icr.ui.view.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nd.pad.icr.utils.ImageUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * 显示从老师端推送过来的截屏的view. 每次接收到推送时复用这个View进行更新.
 * 
 */
public class ShotImageView extends View {

    private static final LogTag[] TAG = { LogTag.UI, LogTag.SYNC_SCREENSHOT };

    private Bitmap mBitmap;
    /**
     * Screen size in pixels, read once in init; both the scaling in getTargetRect and the hint
     * position in onDraw are based on it rather than on the measured view size.
     */
    private int mWidth;
    private int mHeight;

    private String mScreenShotWaitTeacherHint;
    private Paint mTextPaint;
    /**
     * Destination of the bitmap on the canvas; null means there is nothing to draw, which sends
     * onDraw to the hint text.
     */
    private Rect mTargetRect;

    public ShotImageView(Context context) {
        super(context);
        init(context);
    }

    public ShotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        mScreenShotWaitTeacherHint = context.getResources().getString(R.string.screen_shot_ui_wait_teacher);
        mTextPaint = new Paint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.screen_shot_hint_size);
        mTextPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // All three checks matter: the bitmap may be absent, already freed by recycle, or have no
        // rectangle because getTargetRect rejected it.
        if ((mBitmap != null) && !mBitmap.isRecycled() && (mTargetRect != null)) {
            canvas.drawBitmap(mBitmap, null, mTargetRect, null);
        } else {
            // The paint is centre-aligned, so x is the horizontal middle of the text, and y is its
            // baseline at half the screen height.
            canvas.drawText(mScreenShotWaitTeacherHint, mWidth / 2, mHeight / 2, mTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 回收资源
     */
    public void recycle() {
        if ((mBitmap != null) && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mTargetRect = null;
        }
    }

    /**
     * 收到老师推送过来的截屏的时候，调用这个函数. 如果data == null，表示接收到取消截屏信息，要隐藏掉截屏界面，如果不为null，就显示截屏界面.
     * 
     * @param data 图片原始数据，如果为null，标志着取消截屏推送
     */
    public void triggerShot(byte[] data) {
        long begin = System.currentTimeMillis();
        // The previous image is freed before the new one arrives, so repeated pushes do not keep
        // old pixel buffers alive.
        recycle();
        if (data == null) {
            setVisibility(View.GONE);
            LogUtils.d(TAG, "###学生端收到取消推送");
        } else {
            // If decoding yields null, updateImage skips the rectangle and onDraw shows the wait
            // hint on a visible view.
            mBitmap = ImageUtil.getBitmapFromBytes(data);
            updateImage();
            LogUtils.d(TAG, "###学生端收到屏幕推送，解析耗时 =  " + (System.currentTimeMillis() - begin) + " ms. 图片大小 = "
                    + (data.length / 1024) + " KB.");
        }
    }


    /**
     * Same flow as the byte-array version, but takes a decoded bitmap; the view then recycles it
     * on the next push or recycle call.
     */
    public void triggerShot(Bitmap bitmap) {
        recycle();
        if (bitmap == null) {
            setVisibility(View.GONE);
            LogUtils.d(TAG, "###学生端收到取消推送");
        } else {
            mBitmap = bitmap;
            updateImage();
        }
    }
    /**
     * 显示默认的图片.
     */
    public void showDefaultShotImage() {
        // Clearing mBitmap after recycling makes onDraw fall back to the hint text while the view
        // is still shown.
        recycle();
        mBitmap = null;
        updateImage();
        LogUtils.d(TAG, "###学生端显示默认的屏幕推送图片");
    }

    /**
     * 更新图片界面.
     */
    private void updateImage() {
        if (mBitmap != null) {
            getTargetRect(mBitmap);
        }
        // postInvalidate only queues a redraw, so the new bitmap and rectangle are picked up on
        // the next onDraw.
        postInvalidate();
        setVisibility(View.VISIBLE);
    }

    /**
     * 根据图片尺寸计算画的矩形框. 为了防止图片被压缩，所以这里采用等比例拉伸,
     * 
     * @param bmp
     */
    private void getTargetRect(Bitmap bmp) {
        // Cleared first so that every early return leaves no rectangle and onDraw shows the hint
        // instead.
        mTargetRect = null;
        if ((mWidth == 0) || (mHeight == 0)) return;
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        if ((bmpWidth <= 0) || (bmpHeight <= 0)) {
            LogUtils.d(TAG, "###学生端收到屏幕推送，图片的宽或高为0,图片数据有误！");
            return;
        }
        // Scale factors that fit the bitmap to screen width and to screen height; using the
        // smaller keeps the aspect ratio with nothing cropped.
        float xRate = (1.0f * mWidth) / bmpWidth;
        float yRate = (1.0f * mHeight) / bmpHeight;
        int px, py, width, height;
        // Example: screen 1280x800 and bitmap 1920x1080 give xRate 0.667 and yRate 0.741, so width
        // is 1280, height (int)(0.667*1080)=720, and py=(800-720)>>1=40, a band centred
        // vertically.
        if (xRate < yRate) {
            px = 0;
            py = 0;
            width = mWidth;
            height = (int) (xRate * bmpHeight);
            py = (mHeight - height) >> 1;
        } else {
            px = 0;
            py = 0;
            width = (int) (yRate * bmpWidth);
            height = mHeight;
            px = (mWidth - width) >> 1;
        }
        mTargetRect = new Rect();
        mTargetRect.left = px;
        mTargetRect.top = py;
        mTargetRect.right = width + px;
        mTargetRect.bottom = height + py;
        LogUtils.d(TAG, "###接收到屏幕推送，原始图片width = " + bmpWidth + " height = " + bmpHeight + " ### target rect left = "
                + mTargetRect.left + " top = " + mTargetRect.top + " right = " + mTargetRect.right + " bottom = "
                + mTargetRect.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While visible, touches are consumed so they do not reach views beneath the screenshot;
        // when hidden or gone they pass through.
        return getVisibility() == View.VISIBLE;
    }

}
