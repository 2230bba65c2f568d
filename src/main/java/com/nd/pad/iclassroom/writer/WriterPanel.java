/*
 * A scrolling panel whose first child is a FrameLayout holding a SmartHandWriting view, with
 * highlight marker images stacked on top of it. Touches are routed by tool type and pen mode. The
 * marking tool goes through operatePoint, which works only in highlight and edit mode: it
 * hit-tests existing markers in content coordinates, and on a miss it adds an ImageView and
 * records its position in a string-keyed map. The other tool only notifies the listener. setPoints
 * restores saved markers and cleanPoints strips them. The width taken from the first measure keeps
 * new markers inside the right edge.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nd.pad.iclassroom.R;
import com.nd.pad.iclassroom.writer.inf.IWriterPanelListener;
import com.nd.pad.icr.plugins.SmartHandWriting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 画布面板，可以设置书写接口监听器
 */
public class WriterPanel  extends ScrollView {
	
	private boolean isMeasured=false;
	private boolean isPenModel=true;
	private boolean isHighlight=false;
	private boolean isEdit=true;

	private Context context;
	/**
	 * Width and height of each marker's hit box, and the amount a new marker is pulled left to
	 * stay inside canvasWidth.
	 */
	private int w=55;
	private int h=73;
	/**
	 * Next key for a touch-placed marker, also stored as the ImageView tag so a click can report
	 * which marker it is.
	 */
	private int pointFlag=0;
	private int canvasWidth=0;

	private Map<String,Point> points=new HashMap<>();

	private IWriterPanelListener listener=null;
	private WriterPanelScrollListener scrollListener=null;


	public WriterPanel(Context context){
		super(context);
		this.context=context;
	}

	public WriterPanel(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
	}

	public void setIsPenModel(boolean isPenModel){
		this.isPenModel=isPenModel;
	}

	public boolean getPenModel(){
		return this.isPenModel;
	}

	public IWriterPanelListener getWriterPanelListener(){
		return listener;
	}

	public void setWriterPanelListener(IWriterPanelListener listener){
		this.listener=listener;
	}

	public void setWriterPanelScrollListener(WriterPanelScrollListener listener){
		this.scrollListener=listener;
	}

	public boolean isHighlight(){
		return isHighlight;
	}

	public void setHighlight(boolean isHighLight){
		this.isHighlight=isHighLight;
	}

	public Map<String, Point> getPoints() {
		return points;
	}

	public void setEdit(boolean isEdit){
		this.isEdit=isEdit;
	}

	public void setCanvasWidth(int canvasWidth){
		this.canvasWidth=canvasWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// Only the first measure made while a listener is set records canvasWidth and notifies it;
		// measures before a listener exists are retried on later passes.
		if(null!=listener){
			if(!isMeasured){
				this.canvasWidth=MeasureSpec.getSize(widthMeasureSpec);
				listener.onWriterPanelMeasure(getId(),widthMeasureSpec,heightMeasureSpec);
				isMeasured=true;
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		super.onInterceptTouchEvent(ev);

		// Intercepting by default means the non-marking tool never reaches the children; for the
		// marking tool, a false result from operatePoint lets the touch fall through to the marker
		// views, so their click listeners fire.
		boolean b=true;
		// In pen mode the stylus places markers and a finger only notifies; with pen mode off the
		// roles swap.
		if(isPenModel){
			if(ev.getToolType(0)==MotionEvent.TOOL_TYPE_STYLUS){
				b=operatePoint(ev);
			}else{
				if(listener!=null){
					listener.onPanelTouch();
				}
			}
		}else{
			if(ev.getToolType(0)!=MotionEvent.TOOL_TYPE_STYLUS){
				b=operatePoint(ev);
			}else{
				if(listener!=null){
					listener.onPanelTouch();
				}
			}
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// In pen mode a finger is consumed without scrolling, so only the stylus scrolls the
		// panel.
		if(isPenModel){
			if(ev.getToolType(0)!=MotionEvent.TOOL_TYPE_STYLUS){
				return true;
			}else{
				return super.onTouchEvent(ev);
			}
		}else{
			return super.onTouchEvent(ev);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener!=null){
			scrollListener.onScrollChange(WriterPanel.this, l, t, oldl, oldt);
		}
	}

	public void setMarginTop(int marginTop){
		// New RelativeLayout params replace whatever was set before, so the parent is expected to
		// be a RelativeLayout and any other margins are dropped.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.topMargin=marginTop;
		setLayoutParams(params);
	}
	
	private boolean operatePoint(MotionEvent ev) {

		// a touch on an existing point adds nothing
		boolean flag=true;

		if(isHighlight && isEdit){
			Iterator<Map.Entry<String, Point>> iter = this.points.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Point> entry = (Map.Entry<String, Point>) iter.next();
				Point point = entry.getValue();
				// The touch y plus scrollY turns the screen position into content position,
				// matching how markers are stored. Example: a marker at (100,500), a touch at
				// (120,50) and scrollY 470 give content y 520, which is inside the box, so nothing
				// is added.
				if (point.x < ev.getX() && point.x + w > ev.getX()
						&& point.y < ev.getY() + getScrollY() && point.y + h > ev.getY() + getScrollY() ) {
					flag=false;
					break;
				}else{
					flag=true;
				}
			}

			if(flag){
				// Example: canvasWidth 800 and touch x 780 give 780+55 > 800, so x becomes 745.
				int x= (ev.getX() + w > canvasWidth)? canvasWidth-w:(int)ev.getX();
				int y=(int) ev.getY() + getScrollY();
				this.points.put(String.valueOf(pointFlag), new Point(x, y));

				ImageView img = new ImageView(context);					
				img.setTag(pointFlag);
				img.setImageResource(R.drawable.highlight);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The tag is the pointFlag value at creation, so the listener's "del" call
						// can match it to the map key.
						int flag=(int)v.getTag();
						if(listener!=null && isEdit){
							listener.onOperatePoint("del", v, flag);
						}
					}
				});
				FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				LayoutParams.leftMargin = x;
				LayoutParams.topMargin = y;
				img.setLayoutParams(LayoutParams);
				// Markers go into the first child's FrameLayout after the handwriting view;
				// cleanPoints relies on that order.
				FrameLayout frame=(FrameLayout)getChildAt(0);
				frame.addView(img);


				if(listener!=null){
					listener.onOperatePoint("add",null, -1);
				}

				pointFlag++;
			}



			return flag;

		}else{
			return false;
		}

	}

	public int cleanPoints(){
		int pNum=0;
		// Removes views from the end until the last child is the SmartHandWriting view, returning
		// how many were removed; this assumes every marker sits above that view.
		this.points=new HashMap<String, Point>();

		FrameLayout frame=(FrameLayout)getChildAt(0);

		if(frame.getChildCount()>0){
			while (!(frame.getChildAt(frame.getChildCount() - 1) instanceof SmartHandWriting)) {
				frame.removeViewAt(frame.getChildCount() - 1);

				pNum++;
			}

		}
		return pNum;
	}

	public void setPoints(List<Point> points) {
		if(null!=points){
			FrameLayout frame=(FrameLayout)getChildAt(0);
			// List positions become keys "0", "1", and so on, and pointFlag is raised past them so
			// later touch-placed keys don't overwrite these entries. Unlike touch-placed markers,
			// these carry no tag or click listener.
			for(int i=0;i<points.size();i++){
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.highlight);
				FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				LayoutParams.leftMargin = points.get(i).x;
				LayoutParams.topMargin = points.get(i).y;


				img.setLayoutParams(LayoutParams);
				frame.addView(img);

				this.points.put(String.valueOf(i), new Point(points.get(i).x, points.get(i).y));					
			}
			pointFlag=Math.max(pointFlag, points.size());
		}
	}

	public void setPoints(Map<String, Point> points){
		if(points!=null){
			FrameLayout frame=(FrameLayout)getChildAt(0);

			Set<String> keys=points.keySet();
			// Keys are copied as given and pointFlag is left unchanged.
			for (String key : keys) {
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.highlight);
				FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				LayoutParams.leftMargin = points.get(key).x;
				LayoutParams.topMargin = points.get(key).y;

				img.setLayoutParams(LayoutParams);
				frame.addView(img);														
				this.points.put(key, new Point(points.get(key).x, points.get(key).y));
			}
		}
	}

	public static interface WriterPanelScrollListener{
		void onScrollChange(WriterPanel view,int l, int t, int oldl, int oldt);
	}
}
