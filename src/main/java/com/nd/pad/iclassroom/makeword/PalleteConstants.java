/*
 * Holds constant values for the handwriting palette: event codes, size, pen-type and colour
 * indexes, stroke widths, RGB colour values and string identifiers. There is no behaviour here.
 */
package com.nd.pad.iclassroom.makeword;

public class PalleteConstants {
	
	public static final float DEVICEPIXELRATIO = 1.5f;
	
	/**
	 * PENCOLORSIZE equals the number of COLOR_* indexes, which run from 0 to 2.
	 */
	public static final int PENCOLORSIZE = 3; //笔迹的颜色分类个数
	public static final int PENTYPESIZE = 2; //笔迹的类型分类个数
	
	public static final String IDENTIFY_DRAWVIEW = "dv";
	
	/**
	 * The event codes are consecutive, 0x201 through 0x204, which is 513 to 516.
	 */
	public static final int EVENT_PALLETE_SHOW = 0x201;
	public static final int EVENT_PALLETE_HIDE = 0x202;
	public static final int EVENT_PALLETE_DRAW = 0x203;
	public static final int EVENT_PALLETE_CLEAN = 0x204;
	
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MIDDLE = 1;
	public static final int SIZE_LARGE = 2;
	
	//笔迹类型
	public static final int TYPE_PENCIL = 0; //铅笔类型
	public static final int TYPE_MAOPEN = 1; //毛笔类型
	public static final int TYPE_MARKPEN = 2; //mark笔类型
	
	//笔迹尺寸 
	public static final int PEN_SMALL_INT = 8;
	public static final int PEN_MIDDLE_INT = 12;
	public static final int PEN_LARGE_INT = 15;
	
	//工具尺寸
	public static final int PEN_SUBJECTMODULE_INT = 5;
	
	//笔迹颜色类型
	public static final int COLOR_BLACK = 0; //黑色
	public static final int COLOR_GREY = 1; //灰色
	public static final int COLOR_RED = 2; //红色
	
	//笔迹颜色
	public static final int COLOR_BLACK_INT = 0x000000;  
	public static final int COLOR_GREY_INT = 0x999999;
	public static final int COLOR_RED_INT = 0xff0000;
	
	public static final String DRAW_EVENT = "DRAWMOVE";
}
