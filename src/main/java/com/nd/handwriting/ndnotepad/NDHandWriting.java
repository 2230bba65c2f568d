/*
 * Declares the handwriting interface: undo and redo with a status listener, pen thickness, colour
 * and tool selection, touch enabling, clip rectangles, bitmap rendering, and stroke capture,
 * replay, recognition and recording. getPageManager gives access to the paged book.
 */
package com.nd.handwriting.ndnotepad;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

public interface NDHandWriting {
    /**
     * Holds one stroke as three separate float arrays for x, y and pressure.
     */
    public static class StrokeData {
        public float x[];
        public float y[];
        public float pressure[];
    }
	public interface OnUpdateRedoUndoStatus {
		void onUpdateRedoUndoStatus();
	}
	/**
	 * Tools chosen through selectTool; setToolStyle takes an int flag instead.
	 */
	public enum TOOLS {
		TOOL_PEN,
		TOOL_PENCIL,
		TOOL_ART_BRUSH,
		TOOL_CALLIGRAPHY_BRUSH,	//毛笔
		TOOL_HIGHLIGHTER_PEN,	//荧光笔
		TOOL_CORRECTION_PEN,	//修改笔
		
		TOOL_TEXT,
		TOOL_ERASER,
		TOOL_IMAGE,
		TOOL_SHAPE,		//形状
		TOOL_TAG,		//标签
	};

	public void registerOnUpdateRedoUndoStatus(OnUpdateRedoUndoStatus listener);

	public void unregisterOnUpdateRedoUndoStatus(OnUpdateRedoUndoStatus listener);

	/**
	 * Returns a boxed Boolean rather than a primitive boolean.
	 */
	public Boolean canRedo();

	public Boolean canUndo();

	public void undo();

	public void redo();
	
	/***
	 * 返回当前书本对象
	 */
	public NDBookPageManager getPageManager();

	void setPenThickness(int thickness);

	int getPenThickness();

	void setPenThicknessScale(boolean scale);

	boolean isPenThicknessScale();

	/**
	 * @param color
	 *            颜色值
	 */
	void setPenColor(int color);

	int getPenColor();

	/**
	 * @param tool_flag
	 *            笔形标志
	 */
	void setToolStyle(int tool_flag);

	int getToolStyle();

	/**
	 * @param tool
	 *            {@link TOOLS} 中定义的工具
	 */
	public void  selectTool(TOOLS tool);

	public TOOLS getCurrentTool();

	/**
	 * 设置触摸事件是否可用
	 */
	void setTouchInputEnable(boolean enable);

	boolean isTouchInputEnable();

	boolean addClip(Rect rect);

	boolean removeClip(Rect rect);

	public Bitmap getBitmap();

	/***
	 * 画第page页为bitmap.
	 */
	public Bitmap drawPageToBitmap(int page);

	/***
	 * 获取笔迹数据
	 * 
	 * @param strokeData
	 */
	void getStrokeData(ArrayList<StrokeData> strokeData);
	
	void playStroke(byte[] strokeData);

	/***
	 * 识别笔迹数据
	 * 
	 * @return 返回候选词数组
	 */
	String[] recognizeStroke();

	/**
	 * Receives stroke content as raw bytes.
	 */
	public interface StrokeRecord {
		void onStroke(byte[] content);
	}

	/***
	 * 设置笔迹记录回调
	 */
	void setStrokeRecord(StrokeRecord record);
}
