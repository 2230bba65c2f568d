/*
 * Draws a filled pie wedge that grows clockwise from the top as the current progress nears the
 * maximum. Color and size come from styled attributes read once in the constructor.
 * setmCurProgress redraws at once, while the color and maximum setters only take effect on the
 * next redraw.
 */
package com.nd.pad.icr.view.responder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nd.pad.smartclass.R;

public class CircularProgressView extends View{

	//进度条颜色
    private int mProgressBarColor = Color.BLACK;
    //进度条半径
    private float mProgressRadius = 100;

    //绘制圆盘外矩形
    private RectF mProgressRect;

    private Paint mPaint;

    private int mMaxProgress;

    private int mCurProgress;



	/**
	 * 获取进度条颜色
	 */
	public int getmProgressBarColor() {
		return mProgressBarColor;
	}

	/**
	 * Updates the paint directly but does not invalidate, so the new color appears only when
	 * something else triggers a redraw.
	 */
	public void setmProgressBarColor(int mProgressBarColor) {
		this.mProgressBarColor = mProgressBarColor;
		if (null != mPaint) {
			mPaint.setColor(mProgressBarColor);
		}
	}

	/**
	 * 获取最大进度
	 */
	public int getmMaxProgress() {
		return mMaxProgress;
	}

	/**
	 * Does not redraw; the new maximum is first used by the next onDraw.
	 */
	public void setmMaxProgress(int mMaxProgress) {
		this.mMaxProgress = mMaxProgress;
	}

	/**
	 * 获取当前进度
	 */
	public int getmCurProgress() {
		return mCurProgress;
	}

	/**
	 * 更新当前进度
	 */
	public void setmCurProgress(int mCurProgress) {
		this.mCurProgress = mCurProgress;
		invalidate();
	}


	public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * 设置界面元素
     */
    private void initView(Context context, AttributeSet attr) {
        TypedArray ta =  context.obtainStyledAttributes(attr, R.styleable.CircularProgressView, 0, 0);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        int defProgressBarColor = getResources().getColor(R.color.ready_respond_text_color);
        // 样式属性索引：0 为颜色，1 为半径
        mProgressBarColor = ta.getColor(
                0,
                defProgressBarColor);
        // Index 1 is read in pixels and later used as the side length of the bounding square, so
        // it sets the circle's diameter; 100 is used when the attribute is unset.
        mProgressRadius = ta.getDimension(1, 100);
        ta.recycle();

        mPaint.setColor(mProgressBarColor);

        mProgressRect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is anchored at the top-left padding corner, not centered: with padding 10 and
        // size 100 it spans 10 to 110 on both axes.
        mProgressRect.set(
                getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mProgressRadius, getPaddingTop() + mProgressRadius);
        // drawArc measures angles clockwise from 3 o'clock, so -90 puts the wedge's start at 12
        // o'clock.
        float startAngle = -90;
        // The float casts keep the fraction: 25 of 100 gives 0.25 × 360 = 90 degrees, a quarter
        // wedge.
        float sweepAngle = 360 * ((float)mCurProgress / (float)mMaxProgress);
        // Joining both arc ends to the center lets the fill paint draw a solid wedge rather than a
        // curved strip.
        boolean useCenter = true;
        canvas.drawArc(mProgressRect, startAngle, sweepAngle, useCenter, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ws = widthMeasureSpec;
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        // wrap_content and unconstrained widths become exactly 100 pixels whatever the size
        // attribute says; fixed or match_parent sizes pass through unchanged.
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
