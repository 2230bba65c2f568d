package com.nd.pad.presenter.ruler;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * 尺规接口
 */
public interface IRuler {

	/**
	 * 尺规面板的击活事件
	 * @param p 手势触摸事件
	 * @return 是否激活(true:激活,false:不激活)
	 */
	boolean isEnableActive(PointF p);

	/**
	 * @param p 手势触摸事件
	 * @return 是否是属于尺规绘制线段时的弹起落点
	 */
	boolean isEnableDrawLine(PointF p);

	/**
	 * 获取中心点
	 * @return 尺规的基准点
	 */
	PointF getCenter();

	/**
	 * 获取坐标吸附点(目前圆规没有)
	 * @param rulerPoint 手势触摸事件
	 * @return 吸附的坐标
	 */
	PointF getPointSorption(PointF rulerPoint);

	/**
	 * 获取尺规当前最顶层的坐标(目前圆规没有)
	 * @return 尺规当前最顶层的坐标
	 */
	PointF getRulerCurrentPeak();

	/**
	 * 设置吸附点
	 * @param x
	 * @param y
	 */
	void setPointSorption(float x, float y);
	
	/**
	 * 手势绘制线段,目前圆规没有这部分.
	 * @param start 手势的起点
	 * @param end 手势的终点
	 */
	void drawLineHandler(PointF start, PointF end);
	
	/**
	 * 手势的结束
	 * @param start 手势的起点
	 * @param end 手势的结束
	 * @return 根据手势起点和终点计算出的位置
	 */
	PointF[] drawEndHandler(PointF start, PointF end);
	
	/**
	 * 尺规的移动
	 * @param start 手势的起点
	 * @param end 手势的终点
	 */
	void moveHandler(final PointF start, final PointF end);
	
	/**
	 * 关闭尺规
	 */
	void closeHandler();
	
	/**
	 * 尺规转动
	 * @param center 手势的基点
	 * @param current 手势当前所在的位置
	 * @param angle 手势在基点和开始以后的position之间形成的角度
	 * @param isOffsetAngle 是否量角器的偏离的角度
	 * @param isStartSide
	 */
	void rotateHandler(final PointF center, final PointF current, final float angle, boolean isOffsetAngle, boolean isStartSide);

	/**
	 * 在重置关键点的位置以后调用,主要是计算背景按钮的位置.
	 * @param rect 实际的位置
	 */
	Rect setExtendButton(Rect rect);
	
	/**
	 * 在重置关键点的位置以后调用,主要是计算背景按钮的位置.
	 * @param rect 实际的位置
	 */
	Rect setRotateButton(Rect rect);
	
	/**
	 * 在重置关键点的位置以后调用,主要是计算背景按钮的位置
	 * @param rect 实际的位置
	 */
	Rect setCloseButton(Rect rect);
	
	/**
	 * 尺规张开
	 * @param start 手势的起点
	 * @param end 手势的终点
	 */
	void extendHandler(PointF start, PointF end);
}
