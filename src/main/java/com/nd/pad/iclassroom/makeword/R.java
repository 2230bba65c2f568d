package com.nd.pad.iclassroom.makeword;

public final class R {

	public static final class xml {
		public static final int makeword = 0x7f060003;
	}

	public static final class string {
		public static final int app_name = 0x7f08013a;
	}

	public static final class drawable {
		public static final int bg_submenu_rubber = 0x7f020053;
		public static final int bg_text = 0x7f020054;
		public static final int icon_clear_s = 0x7f020190;
		public static final int icon_clear_s_on = 0x7f020191;
		public static final int icon_clear_s_p = 0x7f020192;
		public static final int icon_clear_s_p_on = 0x7f020193;
		public static final int icon_hand_write_off_1 = 0x7f020198;
		public static final int icon_hand_write_on_1 = 0x7f020199;
		public static final int icon_pen_s = 0x7f02019c;
		public static final int icon_pen_s_on = 0x7f02019d;
		public static final int icon_pen_s_p = 0x7f02019e;
		public static final int icon_pen_s_p_on = 0x7f02019f;
		public static final int line_hor_1px = 0x7f0201ad;
		public static final int pen1_bold_black = 0x7f0201dc;
		public static final int pen1_bold_grey = 0x7f0201dd;
		public static final int pen1_bold_red = 0x7f0201de;
		public static final int pen1_nor_black = 0x7f0201df;
		public static final int pen1_nor_grey = 0x7f0201e0;
		public static final int pen1_nor_red = 0x7f0201e1;
		public static final int pen1_thin_black = 0x7f0201e2;
		public static final int pen1_thin_grey = 0x7f0201e3;
		public static final int pen1_thin_red = 0x7f0201e4;
		public static final int pen2_bold_black = 0x7f0201e5;
		public static final int pen2_bold_grey = 0x7f0201e6;
		public static final int pen2_bold_red = 0x7f0201e7;
		public static final int pen2_nor_black = 0x7f0201e8;
		public static final int pen2_nor_grey = 0x7f0201e9;
		public static final int pen2_nor_red = 0x7f0201ea;
		public static final int pen2_thin_black = 0x7f0201eb;
		public static final int pen2_thin_grey = 0x7f0201ec;
		public static final int pen2_thin_red = 0x7f0201ed;
		public static final int pen3_bold_black = 0x7f0201ee;
		public static final int pen3_bold_grey = 0x7f0201ef;
		public static final int pen3_bold_red = 0x7f0201f0;
		public static final int pen3_nor_black = 0x7f0201f1;
		public static final int pen3_nor_grey = 0x7f0201f2;
		public static final int pen3_nor_red = 0x7f0201f3;
		public static final int pen3_thin_black = 0x7f0201f4;
		public static final int pen3_thin_grey = 0x7f0201f5;
		public static final int pen3_thin_red = 0x7f0201f6;
		public static final int selector_btn_clear = 0x7f02021d;
		public static final int selector_choice_clear_bg = 0x7f020221;
		public static final int selector_clear = 0x7f020222;
		public static final int selector_clear_all = 0x7f020223;
		public static final int selector_pen_color_black = 0x7f020224;
		public static final int selector_pen_color_gray = 0x7f020225;
		public static final int selector_pen_color_red = 0x7f020226;
		public static final int selector_pen_mode_1 = 0x7f020227;
		public static final int selector_pen_mode_2 = 0x7f020228;
		public static final int selector_pen_mode_3 = 0x7f020229;
		public static final int selector_pen_weight_1 = 0x7f02022a;
		public static final int selector_pen_weight_2 = 0x7f02022b;
		public static final int selector_pen_weight_3 = 0x7f02022c;
		public static final int selector_write_pen_choice = 0x7f020234;
		public static final int toolbar_pen_1 = 0x7f020251;
		public static final int toolbar_pen_1_on = 0x7f020252;
		public static final int toolbar_pen_2 = 0x7f020253;
		public static final int toolbar_pen_2_on = 0x7f020254;
		public static final int toolbar_pen_3 = 0x7f020255;
		public static final int toolbar_pen_3_on = 0x7f020256;
		public static final int toolbar_rubber_1 = 0x7f020257;
		public static final int toolbar_rubber_1_off = 0x7f020258;
		public static final int toolbar_rubber_1_on = 0x7f020259;
		public static final int toolbar_rubber_2 = 0x7f02025a;
		public static final int toolbar_rubber_2_on = 0x7f02025c;
		public static final int toolbar_weight_1 = 0x7f02025e;
		public static final int toolbar_weight_1_on = 0x7f02025f;
		public static final int toolbar_weight_2 = 0x7f020260;
		public static final int toolbar_weight_2_on = 0x7f020261;
		public static final int toolbar_weight_3 = 0x7f020262;
		public static final int toolbar_weight_3_on = 0x7f020263;
		public static final int toolbar_weight_4 = 0x7f020264;
		public static final int toolbar_weight_4_on = 0x7f020265;
		public static final int toolbar_weight_5 = 0x7f020266;
		public static final int toolbar_weight_5_on = 0x7f020267;
		public static final int toolbar_weight_6 = 0x7f020268;
		public static final int toolbar_weight_6_on = 0x7f020269;
		public static final int transparent = 0x7f0202ae;
		public static final int tuikai = 0x7f02026d;
		public static final int writer_icon_pen = 0x7f02027a;
	}

	public static final class layout {
		public static final int makeword_clear = 0x7f030049;
		public static final int makeword_main = 0x7f03004a;
		public static final int makeword_pen_choice = 0x7f03004b;
	}

	public static final class id {
		public static final int clear_image = 0x7f0f00ee;
		public static final int clear_image_all = 0x7f0f00ed;
		public static final int clear_text = 0x7f0f00f0;
		public static final int clear_text_all = 0x7f0f00ef;
		public static final int iv_pencilview = 0x7f0f0158;
		public static final int makeword_model_choice = 0x7f0f0156;
		public static final int makeword_switch_tip = 0x7f0f0155;
		public static final int pen_color_choice = 0x7f0f015a;
		public static final int pen_thickness_choice = 0x7f0f0159;
		public static final int pen_tool_choice = 0x7f0f0157;
		public static final int write_clear = 0x7f0f0133;
		public static final int write_pen_mode = 0x7f0f0132;
		public static final int writer_canvas = 0x7f0f00e2;
		public static final int writer_canvas_panel = 0x7f0f00e0;
		public static final int writer_left = 0x7f0f00dd;
		public static final int writer_right = 0x7f0f00d7;
	}

	public static final class color {
		public static final int color_selector_clear = 0x7f0e00e8;
	}
}
