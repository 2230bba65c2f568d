/*
 * Shared integer, float and string constants for the writing palette. They cover pen sizes and
 * types, colour values and their indices, palette event codes, and a draw-event name.
 */
package com.nd.pad.iclassroom.writer;

public class PalleteConstants {



	// types
	public static final int PENTYPESIZE = 2;
	public static final int PENCOLORSIZE = 3;

	/**
	 * Pen widths in the same unit as one another; the subject-module pen lies between small and
	 * middle.
	 */
	public static final int PEN_SUBJECTMODULE_INT = 5;
	public static final int PEN_SMALL_INT = 3;
	public static final int PEN_MIDDLE_INT = 12;
	public static final int PEN_LARGE_INT = 15;
	/**
	 * Colour values as 24-bit RGB with no alpha byte, unlike the 0–2 colour indices below.
	 */
	public static final int COLOR_RED_INT = 0xff0000;
	public static final int COLOR_GREY_INT = 0x999999;
	public static final int COLOR_BLACK_INT = 0x000000;
	
	/**
	 * Colour indices 0–2, separate from the RGB values above.
	 */
	public static final int COLOR_BLACK = 0;
	public static final int COLOR_GREY = 1;
	public static final int COLOR_RED = 2;

	/**
	 * Palette events use the consecutive codes 513 to 516.
	 */
	public static final int EVENT_PALLETE_CLEAN = 516;
	public static final int EVENT_PALLETE_DRAW = 515;
	public static final int EVENT_PALLETE_HIDE = 514;
	public static final int EVENT_PALLETE_SHOW = 513;

	public static final int TYPE_PENCIL = 0;
	public static final int TYPE_MARKPEN = 1;
	public static final int TYPE_SHAPEPEN = 2;

	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MIDDLE = 1;
	public static final int SIZE_LARGE = 2;

	public static final float DEVICEPIXELRATIO = 1.5f;
	// event type
	public static final String DRAW_EVENT = "DRAWMOVE";

	public static final String IDENTIFY_DRAWVIEW = "dv";

}
