/*
 * Sets up and drives the pen canvas inside an NDHandWriteLayout. The constructor only stores the
 * layout, and init() must run before any other method because it fills mInstance; until then those
 * methods fail with a NullPointerException.
 */
package com.nd.pad.icr.draft.handwriting;

import android.graphics.Color;

import com.nd.handwriting.ndnotepad.NDBookPageManager;
import com.nd.handwriting.ndnotepad.NDHandWriteLayout;
import com.nd.handwriting.ndnotepad.NDHandWriting;

public class HandWritingHelper {
	private NDHandWriteLayout mWritingLayout ;
	private  NDHandWriting mInstance ;
	public HandWritingHelper(NDHandWriteLayout writingLayout){
		this.mWritingLayout = writingLayout ;
	}

	/**
	 * Default setup: white ink and thickness 8.
	 */
	public void init(){
		init(Color.WHITE,8);
	}

	/**
	 * 
	 * @param paintColor 白板画笔颜色
	 * @param paintSize 白板画笔粗细
	 */
	public void init(int paintColor,int paintSize){
		// The engine is fetched from the layout on each init call, so calling init again rebinds
		// to the layout's current engine.
		mInstance= mWritingLayout.getNdHandWriting();
		mInstance.selectTool(NDHandWriting.TOOLS.TOOL_PEN);
		mInstance.setPenColor(paintColor);
		mInstance.setPenThickness(paintSize);
		mInstance.setPenThicknessScale(false);
		// Touch input starts off after every init, so the canvas ignores touches until
		// changeHandEnable() is called.
		mInstance.setTouchInputEnable(false);
		NDBookPageManager pageManager = mInstance.getPageManager();
		//使背景透明
		pageManager.setPageBackgroundStyle(NDBookPageManager.PAGE_BK_STYLE.BK_STYLE_TRANSPARENT);

	}
	
	public void pen(){
		mInstance.selectTool(NDHandWriting.TOOLS.TOOL_PEN);	
		}
	public void eraser(){
		mInstance.selectTool(NDHandWriting.TOOLS.TOOL_ERASER);
		}
	
	public void cleanAll(){
		mInstance.getPageManager().cleanCurrentPage(); 
		}
	
	/**
	 * Flips the current touch state, so two calls cancel out; handEnable() reports the result.
	 */
	public void changeHandEnable(){
		mInstance.setTouchInputEnable( !mInstance.isTouchInputEnable());
		}
	
	public boolean handEnable(){
		return mInstance.isTouchInputEnable();
		}

	
	
	
}
