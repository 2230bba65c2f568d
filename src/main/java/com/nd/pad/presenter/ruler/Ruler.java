/*
 * Draws a scale ruler as a custom view: a rectangle with ticks on both long edges and numbers
 * along the middle, rotated about its zero mark, plus three button bitmaps whose hit rectangles
 * are passed to the base class. Touch handling elsewhere drives it through the handler methods:
 * moveHandler shifts the bottom-left anchor, extendHandler changes the number of major units, and
 * rotateHandler sets the angle, each followed by a redraw. Drawing a line along an edge runs in
 * order: isEnableDrawLine picks the upper or lower edge from the touch-down point, drawLineHandler
 * queues drag states while the finger stays in that edge's band, onDraw renders the newest state
 * snapped to the edge, and drawEndHandler or drawEndHandlerProjector produces the final snapped
 * segment and resets the state. Hit tests undo the rotation by mapping points through the inverse
 * rotation about origPoint, so every rectangle is kept in unrotated ruler coordinates.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 刻度尺视图：可移动、旋转、拉伸，并可沿尺子上下边画直线
 */

public class Ruler extends BaseRuler implements IRuler{

	/**
	 * rPaint strokes the outline, cPaint draws the ticks with a stroke width set per tick, and
	 * tPaint draws the numbers.
	 */
	private Paint rPaint,cPaint,tPaint; // 画线刻度
	private Paint lPaint;//画线条
	private Paint bPaint;
	/**
	 * global_angel is in degrees and is the canvas rotation about origPoint; offsetAngle_rotate is
	 * recomputed in refreshRect and subtracted from the touch angle in rotateHandler.
	 */
	private float global_angel = 0 , offsetAngle_rotate = 0;//尺子的角度信息，尺子的尾部的二级角度

	/**
	 * These lengths are multiplied by global_scale once in init, so after construction they are in
	 * device pixels.
	 */
	float startBlankLength = 150 , endBlankLength = 300; //开始的空白长度，结尾的空闲长度
	private float textSize = 30; 	// 刻度字体大小
	/**
	 * maxCalibration is a float: extendHandler can leave it fractional, clamped to 3..20, and it
	 * sets rulerWidth and the tick count.
	 */
	private float maxCalibration = 10 , originalMax = 10, unitCalibration = 100; 	// 有效刻度数目，拉伸开始时的刻度数目，每个刻度长度
	private float rulerWidth , rulerHeight ; 	// 尺宽   尺高

	/**
	 * Two-float scratch buffer shared by the hit tests and drawLineHandler; it is overwritten on
	 * every call.
	 */
	float[] transpts; // 变换计算时,中间存储的点
	/**
	 * Four-float scratch buffer holding a segment's start and end for the matrix mappings in the
	 * line methods.
	 */
	private float[] linePts = new float[4];
	/**
	 * Zero mark on the top edge: startBlankLength right of the left edge and rulerHeight above the
	 * bottom; it is also the rotation pivot.
	 */
	private PointF origPoint; //  最左端原点
	/**
	 * The same instance is returned by every getCenter call, so callers see it change on the next
	 * call.
	 */
	private PointF originPoint; //用来返回标尺中心点坐标
	/**
	 * extendStart begins at (-200, -200) so the first stretch gesture never matches it and
	 * captures originalMax.
	 */
	private PointF left_bottom_point,extendStart; // 尺子左下角所在点，拉伸起点
	private PointF upp,downp;
	/**
	 * rect is the ruler body; the two bands reach one unit outside and half a unit inside the top
	 * and bottom edges.
	 */
	private RectF rect,activiUpRect,activiDownRect; // 矩形面积，提供碰撞区域
	private float left , right , top , bottom;
	/**
	 * Newest state sits at index 0 and only that entry is read; the list is emptied when a line is
	 * finished.
	 */
	private ArrayList<LineState> lineQ;//画线状态队列，在标尺边缘画线时把线的状态加到队列头部
  	private float global_scale;// 设备缩放比例
	/**
	 * Written by isEnableDrawLine, read by drawLineHandler, drawLine and the end handlers, and
	 * reset to 0 when a line ends.
	 */
	private float lineDrawState = 0;//用户是否正在画线 0 --未画线  1-- 上边画线  2--下边画线
	/**
	 * One matrix is shared by all methods, so each use starts with setRotate to replace whatever
	 * the previous caller left.
	 */
	private Matrix transform;

    /* 尺子的能力 */
	private Bitmap  closeBP,extendBP,rotateBP; // 按钮
	/**
	 * Screen-space hit rectangles, refilled during every draw.
	 */
	private Rect closeRect,extendRect,rotateRect;
	/** TAG */
	private static final String RULER = "ruler_log";

	public Ruler(Context context) {
		super(context);

		Log.d(RULER, "create ruler");

		init(context);
	}

	/**
	 * The blank lengths and unit must be scaled before rulerWidth, rulerHeight and refreshRect use
	 * them; with global_scale 2, unit is 200, blanks 300 and 600, width 300 + 10*200 + 600 = 2900
	 * and height 400.
	 */
	private void init(Context context) {
		global_scale = DeviceUtil.getScale(context);
		transform = new Matrix();
		transpts = new float[2];
		lineQ = new ArrayList<LineState>();
	    startBlankLength = startBlankLength * global_scale ;
		endBlankLength = endBlankLength * global_scale ;
		unitCalibration = unitCalibration * global_scale ;
        extendStart = new PointF(-200, -200);
		origPoint = new PointF();
        rulerWidth = startBlankLength+ maxCalibration*unitCalibration + endBlankLength;
		rulerHeight = unitCalibration*2;

		left_bottom_point = new PointF(200 * global_scale , 600 * global_scale);
		originPoint = new PointF();
		originPoint.set((int)origPoint.x , (int)origPoint.y);
		// refreshRect needs origPoint, left_bottom_point and originPoint to exist, which is why it
		// runs after they are created.
		refreshRect();

		rPaint = new Paint();
		rPaint.setColor(Color.BLACK);
		rPaint.setStyle(Style.STROKE);
		rPaint.setStrokeWidth(2);
		rPaint.setAntiAlias(true);

		cPaint = new Paint();
		cPaint.setColor(Color.BLACK);
		cPaint.setAntiAlias(true);


		tPaint = new Paint();
		tPaint.setColor(Color.BLACK);
		tPaint.setTextSize(textSize);
		tPaint.setAntiAlias(true);

		bPaint = new Paint();
		cPaint.setAntiAlias(true);

        lPaint = new Paint();
        lPaint.setAntiAlias(true);
        lPaint.setColor(Color.BLACK);
		lPaint.setStyle(Style.STROKE);
		lPaint.setStrokeWidth(4);


/*		图片里面的按钮信息*/
		closeBP = BitmapFactory.decodeResource(getResources(), R.drawable.close);
		extendBP = BitmapFactory.decodeResource(getResources(), R.drawable.extend);
		rotateBP = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
		closeRect = new Rect();
		rotateRect = new Rect();
		extendRect = new Rect();
	}

	/**
	 * Rebuilds every derived rectangle from left_bottom_point and the lengths; for anchor (400,
	 * 1200) at scale 2, origPoint is (700, 800), rect is (400, 800, 3300, 1200), the upper band
	 * spans y 600..900 and the lower band y 1100..1400.
	 */
	private void refreshRect() {
		origPoint.x = left_bottom_point.x + startBlankLength ;
		origPoint.y = left_bottom_point.y - rulerHeight;

		left = left_bottom_point.x;
		bottom = left_bottom_point.y ;
		top = bottom - rulerHeight;
		right = left + rulerWidth;
		rect = new RectF(left , top , right , bottom);

		activiUpRect = new RectF(left_bottom_point.x,
				origPoint.y - unitCalibration ,
				left_bottom_point.x + maxCalibration*unitCalibration + endBlankLength + startBlankLength,
				origPoint.y + unitCalibration/2);

		activiDownRect = new RectF(left_bottom_point.x,
				origPoint.y + rulerHeight - unitCalibration/2,
				left_bottom_point.x + maxCalibration*unitCalibration + endBlankLength + startBlankLength,
				origPoint.y + rulerHeight + unitCalibration);
		// upp and downp lie at the rotate button's horizontal offset from originPoint; the angle
		// getAngle computes from them becomes the offset rotateHandler subtracts.
		upp = new PointF(originPoint.x + maxCalibration*unitCalibration+ endBlankLength/3 , originPoint.y + rulerHeight /2);
		downp = new PointF(originPoint.x + maxCalibration*unitCalibration +endBlankLength/3, originPoint.y);
		offsetAngle_rotate = getAngle(originPoint,upp,downp);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLine(canvas);
		canvas.save();
		canvas.rotate(global_angel, origPoint.x, origPoint.y);
		drawCalibration( canvas );
		canvas.drawRect(rect,rPaint);
		drawButton(canvas,left_bottom_point);
		canvas.restore();
	}



	/******************************************************************************
	 *......................线阵列队列列操作.......................................*
	 ******************************************************************************/


    class LineState{
        PointF start; //发起点
        PointF end;//终点
        PointF orig;//尺子的原点
		float lineLength;//线的长度
        float angel;//尺子的角度
        float state;//线的状态 1 --表示画在上边， 2-- 表示画在下边

        /**
         * Copies all three points so later changes to the caller's objects do not alter the queued
         * state; if any argument is null every field keeps its default.
         */
        public LineState(PointF start , PointF end , PointF orig , float angel , float lineDrawState ){
            if( start != null && end != null && orig != null  ){
                this.start = new PointF();
                this.start.x = start.x;
                this.start.y = start.y;

                this.end = new PointF();
                this.end.x = end.x;
                this.end.y = end.y;

                this.orig = new PointF();
                this.orig.x = orig.x;
                this.orig.y = orig.y;

                this.angel = angel;
                this.state = lineDrawState;
				lineLength = Ruler.this.getLineLength(angel,start,end);
            }
        }
    }

	/*
	* 添加按钮按钮*/
	private void drawButton(Canvas canvas,PointF left_bottom_point ){
		// The bitmaps are drawn on the rotated canvas, but the hit rects are axis-aligned boxes
		// around each rotated button center. They are sized by the bitmap size.
		transform.setRotate(global_angel,origPoint.x,origPoint.y);//按尺子角度旋转按钮的触摸区域
		//绘制关闭按钮
		float left = left_bottom_point.x + startBlankLength/2 -closeBP.getWidth()/2;
		// The close button is centred in the start blank at half the ruler height; the bitmap
		// width also centres it vertically.
		float top = left_bottom_point.y -rulerHeight/2 - closeBP.getWidth()/2;
		int w = closeBP.getWidth();
		int h = closeBP.getHeight();
		canvas.drawBitmap(closeBP, left, top , bPaint);
		float[] pts = new float[2];
		// The unrotated button centre is mapped through the rotation and the rectangle coordinates
		// are truncated to int.
		pts[0] = (left+left + w)/2;
		pts[1] = (top + top + h)/2;
		transform.mapPoints(pts);
		closeRect.set((int)(pts[0] - w/2),(int)(pts[1] - h/2),(int)(pts[0] + w/2),(int)(pts[1] + h/2));
		setCloseButton(closeRect);

		// The rotate button sits one third of the way into the end blank; at scale 2, max 10 and
		// left 400 its centre x is 400 + 300 + 2000 + 200 = 2900.
		float left1 = left_bottom_point.x + startBlankLength + maxCalibration*unitCalibration+ endBlankLength /3 - rotateBP.getWidth()/2;
		float top1 = left_bottom_point.y - rulerHeight/2 - rotateBP.getWidth()/2;
		int w1 = rotateBP.getWidth();
		int h1 = rotateBP.getHeight();
		canvas.drawBitmap(rotateBP, left1, top1 ,bPaint );
		float[] pts1 = new float[2];
		pts1[0] = (left1+left1 + w1)/2;
		pts1[1] = (top1 + top1 + h1)/2;
		transform.mapPoints(pts1);
		rotateRect.set((int)(pts1[0] - w1/2),(int)(pts1[1] - h1/2),(int)(pts1[0] + w1/2),(int)(pts1[1] + h1/2));
		setRotateButton(rotateRect);

		// The extend button sits three quarters into the end blank, centre x 3150 in the same
		// example.
		float left3 = left_bottom_point.x + startBlankLength + maxCalibration*unitCalibration+ endBlankLength *3/ 4 - extendBP.getWidth()/2;
		float top3 = left_bottom_point.y -rulerHeight/2 - extendBP.getWidth()/2;
		int w3 = extendBP.getWidth();
		int h3 = extendBP.getHeight();
		canvas.drawBitmap(extendBP, left3, top3 ,bPaint );
		float[] pts3 = new float[2];
		pts3[0] = (left3 + left3 + w3)/2;
		pts3[1] = (top3 + top3 + h3)/2;
		transform.mapPoints(pts3);
		extendRect.set((int)(pts3[0] - w3/2),(int)(pts3[1] - h3/2),(int)(pts3[0] + w3/2),(int)(pts3[1] + h3/2));
		setExtendButton(extendRect);
	}


	/**
	 * 画尺子刻度
	 */
	private void drawCalibration(Canvas canvas ) {

		//长刻度30,短刻度15,中间的刻度23(再乘以缩放比例)
		float bigCalibration = 30*global_scale;//long刻度
		float smallCalibration = 15*global_scale;//short刻度
		float middleCalibration = 23*global_scale;
		int bindex = 0 , sindex = 0;
		//上边的刻度
		for (bindex = 0; bindex <= maxCalibration; bindex ++) {
			// One major tick per unit from origPoint; top-edge ticks hang downward from the top
			// edge.
			float bStartX = this.origPoint.x + unitCalibration * bindex;
			float bStopX = this.origPoint.x + unitCalibration * bindex;
			float bStartY = this.origPoint.y;
			float bStopY = this.origPoint.y + bigCalibration;
			cPaint.setStrokeWidth(2);
			canvas.drawLine(bStartX, bStartY, bStopX, bStopY, cPaint);

			// For a whole maxCalibration this omits minor ticks after the last major tick; for
			// 5.5, indices run 0..5 and tick 5 still gets its minor ticks.
			if (bindex != maxCalibration){
				// Nine minor ticks at tenths of a unit (20 px apart when the unit is 200), the
				// fifth drawn at medium length.
				for (sindex = 1; sindex < 10; sindex ++) {
					cPaint.setStrokeWidth(1);
					if (sindex != 5){
						canvas.drawLine(
								bStartX + ( unitCalibration/10 ) * sindex,
								bStartY,
								bStopX + ( unitCalibration/10 ) * sindex,
								this.origPoint.y + smallCalibration,
								cPaint);
					}else {
						canvas.drawLine(
								bStartX + ( unitCalibration/10 ) * sindex,
								bStartY,
								bStopX + ( unitCalibration/10 ) * sindex,
								this.origPoint.y + middleCalibration,
								cPaint);
					}
				}
			}

		}

		//下边的刻度
		for (bindex = 0; bindex <= maxCalibration; bindex ++) {
			float bStartX = this.origPoint.x + unitCalibration * bindex;
			float bStopX = this.origPoint.x + unitCalibration * bindex;
			// Bottom-edge ticks rise from the bottom edge, mirroring the top set.
			float bStartY = this.origPoint.y + rulerHeight;
			float bStopY = this.origPoint.y + rulerHeight -  bigCalibration;
			cPaint.setStrokeWidth(2);
			canvas.drawLine(bStartX, bStartY, bStopX, bStopY, cPaint);

			if (bindex != maxCalibration){
				for (sindex = 1; sindex < 10; sindex ++) {
					cPaint.setStrokeWidth(1);

					if (sindex != 5) {
						canvas.drawLine(
								bStartX
								+ (unitCalibration / 10) * sindex, bStartY,
								bStopX
								+ (unitCalibration / 10) * sindex,
								this.origPoint.y + rulerHeight
								- smallCalibration, //原点高度加上一个尺子宽度，然后再减去短刻度的长度
								cPaint);
					} else {
						canvas.drawLine(
								bStartX
								+ (unitCalibration / 10) * sindex, bStartY,
								bStopX
								+ (unitCalibration / 10) * sindex,
								this.origPoint.y + rulerHeight
								- middleCalibration,
								cPaint);
					}
				}
			}

		}

		// 绘制文字
        //标尺刻度画在中间了
		for (int index = 0; index <= maxCalibration; index++) {
			// Labels 0 up to the whole part of maxCalibration, nudged left and down by a third of
			// textSize to sit centred on each major tick at mid-height.
			canvas.drawText(String.valueOf(index),
						origPoint.x + index * unitCalibration
						- textSize / 3f,
						origPoint.y + rulerHeight/2 + textSize / 3f
						, tPaint);
		}
	}

	@Override
	public PointF getCenter() {
		// Copies origPoint, the zero mark and pivot, into the shared originPoint and returns that
		// instance.
		originPoint.set(origPoint.x , origPoint.y );
		return originPoint;
	}

	/*
	* 点的移动的拟合路径方向和尺子的角度有关系 */
	@Override
	public void extendHandler(PointF start, PointF end) {
		if(start == null || end == null){
			return;
		}
		// A start point that differs from the stored one marks a new stretch gesture, so the count
		// at its start is captured and each later move is measured from it.
		if( extendStart.x!=start.x || extendStart.y!=start.y ){
			extendStart.set(start.x, start.y);
			originalMax = maxCalibration;
		}
        float extendLength = 0 ;
		Log.d("extendLength Ruler" , global_angel+"");
		// The drag axis and sign follow the ruler's direction: at 90 degrees the ruler points down
		// the screen, so end.y - start.y lengthens it.
		if (global_angel >= 315f || global_angel <= 45f) {//里面用于判断可以根据拉伸出来的长度来计算比例刻度
			extendLength = end.x - start.x;
		}else if (global_angel > 45f &&  global_angel < 135f){
			extendLength = end.y - start.y;
		}else if (global_angel >= 135f && global_angel <= 225f){
			extendLength = start.x - end.x;

		}else {
			extendLength = start.y - end.y;

		}

		// Example: unit 200, originalMax 10 and a drag of 300 give 11.5 units; results below 3 or
		// above 20 are clamped.
		maxCalibration =  originalMax + extendLength / unitCalibration;
		if (maxCalibration < 3){
			maxCalibration = 3;
		}else if (maxCalibration > 20){
			maxCalibration = 20;
		}
		rulerWidth = startBlankLength + maxCalibration*unitCalibration + endBlankLength;
		refreshRect();
		postInvalidate();
	}

	@Override
	public void rotateHandler(PointF start, PointF end ,float angle,boolean isOffsetAngle, boolean isStartSide) {
		// The offset is truncated to int before subtracting, and 360 is added when the difference
		// is negative: angle 10 with offset 30 gives 340.
		if (angle - (int)offsetAngle_rotate< 0){
			global_angel = angle - (int)offsetAngle_rotate + 360;
		}else {
			global_angel = angle - (int)offsetAngle_rotate ;
		}
		postInvalidate();
	}

	@Override
	public void closeHandler() {
		// Detaches the view from a ViewGroup parent; with no parent nothing happens.
		ViewParent parent = getParent();
		if(parent!=null && parent instanceof ViewGroup){
			((ViewGroup)parent).removeView(this);
		}
	}

	@Override
	public void moveHandler(PointF moveStart, PointF moveEnd) {
		// Only the anchor moves by the drag delta; refreshRect derives every other position from
		// it.
		if(left_bottom_point == null || moveEnd == null || moveStart == null){
			return;
		}
		left_bottom_point.x = left_bottom_point.x + moveEnd.x - moveStart.x;
		left_bottom_point.y = left_bottom_point.y + moveEnd.y - moveStart.y;
		refreshRect();
		postInvalidate();

	}

	/**
	 * The drag's dominant axis gives the length, and the sign is set by the quadrant of angel.
	 * Example: angel 30, start (0,0), end (80,20) gives 80. An angle outside 0..360 gives 0.
	 */
	private float getLineLength( float angel , PointF start , PointF end ){

		float ret = 0 ;
		// Angles 0 and 90 fall in this first branch, and when |dx| equals |dy| the y difference is
		// used.
		if( angel >= 0 && angel <= 90 ){
				if( Math.abs(end.x - start.x ) > Math.abs(end.y-start.y) ){
					ret = end.x - start.x ;
				}else{
					ret = end.y-start.y ;
				}
		}else if( angel > 90 && angel <= 180 ){
				if( Math.abs(end.x - start.x ) > Math.abs(end.y-start.y) ){
					ret = -(end.x-start.x) ;
				}else{
					ret = end.y-start.y ;
				}
		}else if( angel > 180 && angel <= 270 ){
			if( Math.abs(end.x - start.x ) > Math.abs(end.y-start.y) ){
				ret = -(end.x-start.x) ;
			}else{
				ret = -(end.y-start.y) ;
			}
		}else if( angel > 270 && angel <= 360 ){
			if( Math.abs(end.x - start.x ) > Math.abs(end.y-start.y) ){
				ret = (end.x-start.x) ;
			}else{
				ret = -(end.y-start.y);
			}
		}
        return ret;
	}

	@Override
	public void drawLineHandler(PointF start,PointF end) {
		// The end point is tested only against the band chosen at touch-down; a move outside it is
		// ignored, so the last accepted state stays the one drawn.
		transform.setRotate(-global_angel, origPoint.x, origPoint.y);
		transpts[0] = end.x;
		transpts[1] = end.y;
		transform.mapPoints(transpts);
		if( activiUpRect.contains(transpts[0], transpts[1]) && lineDrawState == 1 ){
			Log.d("Ruler" , lineDrawState + " start.x: "+start.x+"  start.y"+start.y+" end.x: "+end.x+" end.y: "+end.y );
			// Each accepted move inserts at the front, so the list grows until an end handler
			// clears it.
			lineQ.add(0 , new LineState(start,end,origPoint,global_angel , lineDrawState));
			postInvalidate();
        }else if( activiDownRect.contains(transpts[0], transpts[1]) && lineDrawState == 2 ){
            Log.d("Ruler" , lineDrawState + " start.x: "+start.x+"  start.y"+start.y+" end.x: "+end.x+" end.y: "+end.y );
            lineQ.add(0 , new LineState(start,end,origPoint,global_angel , lineDrawState));
            postInvalidate();
		}
	}

	/******************************************************************************
	 *........................自由曲线快完之后添加的线.............................*
	 ******************************************************************************/

	/** 加上矩阵坐标变化之后的线 */
	@Override
	public PointF[] drawEndHandler(PointF fixStart ,PointF fixEnd) {
		PointF start = null;
		PointF end = null;
		PointF[] ret = null;
		// 从队列里面将在标尺两次的坐标信息和标尺的角度信息还有标尺的原点信息读出来
		// 直接把最后一个状态拿出来，然后清空队列
		if( lineQ != null && lineQ.size() > 0){
			ret = new PointF[2];
			start = new PointF(lineQ.get(0).start.x , lineQ.get(0).start.y);
			end = new PointF(lineQ.get(0).end.x , lineQ.get(0).end.y);
			/** 防止经过两次变换 先把矩阵设置成尺子角度的反方向 **/
			transform.setRotate(-global_angel, origPoint.x, origPoint.y);
			linePts[0]=start.x;
			linePts[1]=start.y;
			linePts[2]=end.x;
			linePts[3]=end.y;
			transform.mapPoints(linePts);
			start.set((int)(linePts[0]),(int)(linePts[1]));
			end.set((int)(linePts[2]),(int)(linePts[3]));
		}

        if( start != null && end != null	&&		//用来判断下面具体的生成线的时候所用的值符不符合规则
				origPoint!=null && transform != null && linePts!=null ) {
			/** 按尺子角度把线映射回屏幕坐标 * */
			transform.setRotate(global_angel, origPoint.x, origPoint.y);
			if( lineDrawState == 1 ){
				linePts[0]= start.x;
				// The line sits one pixel above the top edge, starting at the projected start x
				// and running getLineLength along the edge; at angle 0, local start (500, 790) and
				// end (800, 795) give 500..800.
				linePts[1] = origPoint.y - 1;
				// For angles in (90, 270] the length is subtracted instead of added.
				if (global_angel <= 270 && global_angel > 90 ){
					linePts[2] = start.x - getLineLength(global_angel, start, end);
				}else{
					linePts[2] = start.x + getLineLength(global_angel, start, end);
				}
				linePts[3] = origPoint.y - 1;
				transform.mapPoints(linePts);
				ret[0] = new PointF(linePts[0],linePts[1]);
				ret[1] = new PointF(linePts[2],linePts[3]);
	        }else if( lineDrawState == 2 ){

				linePts[0]= start.x;
				linePts[1] = origPoint.y + rulerHeight + 1;
				if (global_angel <= 270 && global_angel > 90 ){
					linePts[2] = start.x - getLineLength(global_angel, start, end);
				}else{
					linePts[2] = start.x + getLineLength(global_angel, start, end);
				}
				linePts[3] = origPoint.y + rulerHeight + 1;
				transform.mapPoints(linePts);
				ret[0] = new PointF(linePts[0],linePts[1]);
				ret[1] = new PointF(linePts[2],linePts[3]);

			}
		}
		// The state and queue are reset in every case; if a state was queued but lineDrawState was
		// neither 1 nor 2, the returned array holds two null entries.
		lineDrawState = 0;
		lineQ.clear();
		postInvalidate();
		return ret;
	}

	/** 加上矩阵坐标变化之后的线 */
	public void drawEndHandlerProjector(PointF fixStart ,PointF fixEnd) {
		// Both arguments are dereferenced here, so they must be non-null; unlike drawEndHandler
		// this reads the given points and ignores the queue.
		PointF start = new PointF(fixStart.x, fixStart.y);
		PointF end = new PointF(fixEnd.x, fixEnd.y);
		/** 先按尺子角度的反方向变换 * */
		transform.setRotate(-global_angel, origPoint.x, origPoint.y);
		linePts[0]=start.x;
		linePts[1]=start.y;
		linePts[2]=end.x;
		linePts[3]=end.y;
		transform.mapPoints(linePts);
		// Local copies of fixStart and fixEnd take the unrotated, truncated coordinates.
		start.set((int)(linePts[0]),(int)(linePts[1]));
		end.set((int)(linePts[2]),(int)(linePts[3]));

		if( start == null || end == null	||		//用来判断下面具体的生成线的时候所用的值符不符合规则
				origPoint==null || transform == null || linePts==null )
			return ;
		/** 按尺子角度把线映射回屏幕坐标 * */
		transform.setRotate(global_angel, origPoint.x, origPoint.y);
		// When lineDrawState is 0 neither branch runs and fixStart and fixEnd keep their values.
		if( lineDrawState == 1 ){
			linePts[0]= start.x;
			linePts[1] = origPoint.y - 1;
			if (global_angel <= 270 && global_angel > 90 ){
				linePts[2] = start.x - getLineLength(global_angel, start, end);
			}else{
				linePts[2] = start.x + getLineLength(global_angel, start, end);
			}
			linePts[3] = origPoint.y - 1;
			transform.mapPoints(linePts);
			fixStart.set(linePts[0], linePts[1]);
			fixEnd.set(linePts[2], linePts[3]);
        }else if( lineDrawState == 2 ){

			linePts[0]= start.x;
			linePts[1] = origPoint.y + rulerHeight + 1;
			if (global_angel <= 270 && global_angel > 90 ){
				linePts[2] = start.x - getLineLength(global_angel, start, end);
			}else{
				linePts[2] = start.x + getLineLength(global_angel, start, end);
			}
			linePts[3] = origPoint.y + rulerHeight + 1;
			transform.mapPoints(linePts);
			fixStart.set(linePts[0], linePts[1]);
			fixEnd.set(linePts[2], linePts[3]);

		}
		// Only the state and queue change here. The mapped points are written into fixStart and fixEnd.
		lineDrawState = 0;
		lineQ.clear();
		postInvalidate();


	}


	/** 加上矩阵坐标变化之后的线 */
	private void drawLine(Canvas canvas) {
		// Draws the newest queued state with the same edge projection the end handlers use, so the
		// preview matches the final line.
		PointF tStart = null;
		PointF tEnd = null;
		// 队列不为空的时候
		if( lineQ != null && lineQ.size() > 0){

			/***
			 * 注意：这里不能对值进行操作，要new 一个新的数据进行操作，否则会出现多次画线的情况
			 * 原因：画线信息是被存储在队列里面的，重新更改参数后队列中保存的信息也改变，放大缩小的时候进行处理的时候，每次都是从队列里面取出值进行处理的，
			 * 		当用户后一次操作对参数进行处理之后，就会对下一次出现影响，得不到自己想要的结果
			 */
			tStart = new PointF(lineQ.get(0).start.x , lineQ.get(0).start.y);//这里的new很重要 --ruler要开始保持独立
			tEnd = new PointF(lineQ.get(0).end.x , lineQ.get(0).end.y);
			/** 防止经过两次变换 **/
			transform.setRotate(-global_angel, origPoint.x, origPoint.y);
			linePts[0]=tStart.x;
			linePts[1]=tStart.y;
			linePts[2]=tEnd.x;
			linePts[3]=tEnd.y;
			transform.mapPoints(linePts);
			tStart.set((int)(linePts[0]),(int)(linePts[1]));
			tEnd.set((int)(linePts[2]),(int)(linePts[3]));

			/** 按尺子角度把线映射回屏幕坐标 * */
			transform.setRotate(global_angel, origPoint.x, origPoint.y);
			// The length is computed once for the upper edge; the lower-edge branch computes the
			// same value again.
			float length = getLineLength(global_angel , tStart , tEnd);
			if( lineDrawState == 1 ){
				linePts[0]= tStart.x;
				linePts[1] = origPoint.y - 1;
				if (global_angel <= 270 && global_angel > 90 ){
					linePts[2] = tStart.x - length;
				}else{
					linePts[2] = tStart.x + length;
				}
				linePts[3] = origPoint.y - 1;
				transform.mapPoints(linePts);
				canvas.drawLine(linePts[0],linePts[1],linePts[2],linePts[3], lPaint);

				}else if( lineDrawState == 2 ){
					linePts[0]= tStart.x;
					linePts[1] = origPoint.y + rulerHeight + 1;
					if (global_angel <= 270 && global_angel > 90 ){
						linePts[2] = tStart.x - getLineLength(global_angel, tStart, tEnd);
					}else{
						linePts[2] = tStart.x + getLineLength(global_angel, tStart, tEnd);
					}
					linePts[3] = origPoint.y + rulerHeight + 1;
					transform.mapPoints(linePts);
					canvas.drawLine(linePts[0],linePts[1],linePts[2],linePts[3], lPaint);

				}

			}
	}



	@Override
	public boolean isEnableActive(PointF p){
		// Only the ruler body counts; the parts of the line bands outside the edges are not in
		// rect.
		transform.setRotate(-global_angel, origPoint.x, origPoint.y);
		transpts[0] = p.x;
		transpts[1] = p.y;
		transform.mapPoints(transpts);
		return rect.contains(transpts[0], transpts[1]);
	}

	/** state = 1 || state = 2 (表示画线的起点在矩形之内的中上或中下部分) **/
	@Override
	public boolean isEnableDrawLine(PointF p){
		// The upper band is tested first; with rulerHeight at two units, it ends half a unit below
		// the top edge and the lower band starts half a unit above the bottom, so touches in the
		// middle unit give state 0.
		transform.setRotate(-global_angel, origPoint.x, origPoint.y);

		transpts[0] = p.x;
		transpts[1] = p.y;
		transform.mapPoints(transpts);

		if( activiUpRect.contains(transpts[0], transpts[1]) ){
			lineDrawState = 1;
		}else if( activiDownRect.contains(transpts[0], transpts[1]) ){
			lineDrawState = 2;
		}else {
			lineDrawState = 0;
		}
		Log.d("Ruler" ,"lineDrawState : "+ lineDrawState);
		return lineDrawState == 0 ? false : true;
	}

	/**
	 * 标尺坐标刻度的方法集
	 */
	@Override
	public PointF getPointSorption(PointF rulerPoint) {
		// No snapped point is computed here; callers receive null.
		return null;
	}
	@Override
	public PointF getRulerCurrentPeak() {
		return null;
	}

	@Override
	public void setPointSorption(float cm, float mm) {

	}


}
