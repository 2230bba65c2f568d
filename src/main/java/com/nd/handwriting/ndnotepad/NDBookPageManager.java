/*
 * Declares the operations of a paged notebook: page size, background color and style, moving
 * between pages, inserting, deleting and clearing pages, saving and loading the whole file,
 * placing and ordering images by UUID, drawing lines and arcs, and rendering the current page to a
 * bitmap. Callers learn about page changes and image moves through the two listener interfaces.
 */
package com.nd.handwriting.ndnotepad;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public interface NDBookPageManager {
	/**
	 * Background styles accepted by setPageBackgroundStyle and returned by getPageBackgroundStyle.
	 */
	public enum PAGE_BK_STYLE {
		BK_STYLE_BLANK,
		BK_STYLE_RULED,
		BK_STYLE_TRANSPARENT
	}
	
	/**
	 * Receives one PAGE_ACTION value telling whether a page was added, deleted or navigated to.
	 */
	interface OnPageChangeListener {
		public enum PAGE_ACTION {
			ADD_PAGE,
			DEL_PAGE,
			GOTO_PAGE
		}
		void onPageChange(PAGE_ACTION action);
	}

	/**
	 * Receives the moved image's UUID, its rectangle and an int of flags.
	 */
	interface OnImageMoveListener {
		public void onEvent(UUID id, Rect rect, int flags);
	}

	//设置笔记本大小，pageWidth * pageHeight
	void setPageSize(float pageWidth, float pageHeight);

	float getPageWidth();

	float getPageHeight();

	void setOnPageChangeListener(OnPageChangeListener listener);

	/*
	 * 设置/获取背景颜色
	 */
	void setPageBackgroundColor(int color);

	int getPageBackgroundColor();

	/*
	 * 设置/获取背景样式
	 */
	void setPageBackgroundStyle(PAGE_BK_STYLE bKStyle);

	PAGE_BK_STYLE getPageBackgroundStyle();

	void setOnImageMoveListener(OnImageMoveListener listener);

	/*
	 * 翻页操作(切换当前页到上一页或下一页)
	 */
	void nextPage();

	void prePage();

	/*
	 * 跳转至指定页
	 */
	boolean gotoPage(int pageNum);

	/*
	 * 获取当前页号
	 */
	int getCurrentPageNumber();

	/*
	 * 获取页总数
	 */
	int getTotalPage();

	/*
	 * 插入新页
	 */
	void insertPage();

	/*
	 * 删除当前页
	 */
	void deletePage();

	/*
	 * 清除当前页内容
	 */
	void cleanCurrentPage();

	/*
	 * 新建文件
	 */
	boolean newFile();

	/*
	 * 保存文件，返回字节数据
	 */
	byte[] saveFile() throws Exception;

	/**
	 * Saves under a name and reports success as a boolean; the no-argument form returns the bytes
	 * instead.
	 */
	boolean saveFile(String name) throws Exception;

	/*
	 * 载入文件数据
	 */
	boolean loadFile(String name);
	/**
	 * Byte-array counterpart of loadFile(String), for data such as that returned by saveFile().
	 */
	boolean loadFile(byte[] fileData);

	/*
	 * isPageEmpty:返回真，代表当前页无任何内容
	 */
	boolean isPageEmpty();

	/*
	 * 图片操作
	 */
	UUID addImage(Bitmap bitmap, int sack, int width, float aspectratio);

	/**
	 * Same as the Bitmap version, but reads the image from a full path; both return the UUID that
	 * the other image methods take.
	 */
	UUID addImage(String fullpath, int sack, int width, float aspectratio);

	boolean setBackground(UUID id);

	boolean changeImage(UUID id, int sack, int width, float aspectratio);

	boolean changeImage(UUID id, Bitmap bitmap);

	boolean deleteImage(UUID id);

	boolean moveImageToTop(UUID id);

	boolean moveImageToBottom(UUID id);

	List<UUID> getAllImagesUUID();

	/*
	 * 线条操作
	 */
	boolean addLine(PointF linestart, PointF lineend, int color, int width);

	/**
	 * Draws an arc from centre C and points P1 and P2; bNew selects whether a new arc is started.
	 */
	boolean addArc(PointF C, PointF P1, PointF P2, boolean bNew, int color, int width);

	ArrayList<PointF> getLinesEndPoints();

	// 获取页面画线区域
	Rect getPageDrawingArea();

	/*
	 * 将页面渲染为位图
	 */
	Bitmap getPageRenderBitmap(int sack, int width, int height);
}
