package com.nd.pad.iclassroom.subjectivity;

public final class R {
	public static final class xml {
		public static final int subject = 0x7f060007;
	}

	public static final class styleable {
		public static final int FocusImageView_focus_fail_id = 0x00000002;
		public static final int FocusImageView_focus_focusing_id = 0x00000000;
		public static final int FocusImageView_focus_success_id = 0x00000001;
		public static final int TempImageView_animat_id = 0x00000000;
		public static final int[] FocusImageView = { 0x7f010078, 0x7f010079, 0x7f01007a };
		public static final int[] TempImageView = { 0x7f0100e1 };
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0c008d;
		public static final int AppTheme = 0x7f0c008e;
		public static final int CheckBoxStyle = 0x7f0c00c5;
		public static final int video_detail_player = 0x7f0c018a;
		public static final int video_detail_player_bottom_btn = 0x7f0c018b;
	}

	public static final class string {
		public static final int app_name = 0x7f08013a;
		public static final int hello_world = 0x7f08015e;
		public static final int action_settings = 0x7f080132;
		public static final int Video = 0x7f080131;
		public static final int Image = 0x7f08012f;
		public static final int Files = 0x7f08012e;
		public static final int Thumbnail = 0x7f080130;
	
		// Subjectivity Module
		public static final int subjectivity_back1 = 0x7f0800b5;
		public static final int subjectivity_back = 0x7f0800b4;
		public static final int subjectivity_save = 0x7f0800b6;
		public static final int subjectivity_save1 = 0x7f0800b7;
		public static final int subjectivity_save_success = 0x7f0800b8;
		public static final int subjectivity_saving = 0x7f0800b9;
		public static final int subjectivity_text_tip = 0x7f0800ba;
		public static final int subjectivity_toolbar_clean = 0x7f0800bb;
		public static final int subjectivity_toolbar_eraser = 0x7f0800bc;
		public static final int subjectivity_toolbar_pen = 0x7f0800bd;
		public static final int subjectivity_toolbar_tip = 0x7f0800be;
		public static final int subjectivity_toolbar_tip1 = 0x7f0800bf;
		public static final int subjectivity_write_area = 0x7f0800c0;
	
		// Album Module
		public static final int album_title = 0x7f080138;
		public static final int album_message = 0x7f080134;
		public static final int album_phoot_select_all = 0x7f080135;
		public static final int album_phoot_unselect_all = 0x7f080136;
		public static final int album_enter_select = 0x7f080133;
		public static final int album_photo_select_tip = 0x7f080137;		
		public static final int common_edit = 0x7f080145;
		public static final int common_delete = 0x7f080144;
		public static final int common_cut = 0x7f080143;
		
		// pgcommunal  Module
		public static final int pgcommon_share = 0x7f08016d;
		
		//API Module
		public static final int api_cancel = 0x7f080139;
	}

	public static final class layout {
		public static final int cameracontainer = 0x7f030020;
		public static final int item_album_grid = 0x7f030040;
		public static final int item_album_pager = 0x7f030041;
		public static final int layout_main = 0x7f030046;
		public static final int layout_subject = 0x7f030047;
		public static final int video_bottom_bar = 0x7f030075;
		public static final int popupwindow_clear = 0x7f03006a;
		public static final int popupwindow_pen_choice = 0x7f03006b;
		public static final int writer_toolbtn = 0x7f030085; 
	}

	public static final class id {
		public static final int submit = 0x7f0f0128;
		public static final int image = 0x7f0f0053;
		public static final int checkbox = 0x7f0f0066;
		public static final int videoPlayerView = 0x7f0f01ad;
		public static final int btnVideoPlayOrPause = 0x7f0f01af;
		public static final int tvVideoPlayTime = 0x7f0f01b0;
		public static final int sbVideoDetailPlayer = 0x7f0f01b2;
		public static final int tvVideoPlayRemainTime = 0x7f0f01b1;
		public static final int llVideoDetailPlayerBottom = 0x7f0f01ae;
		public static final int cameraView = 0x7f0f00c7;
		public static final int focusImageView = 0x7f0f00c9;
		public static final int tempImageView = 0x7f0f00c8;
		public static final int waterMark = 0x7f0f00cb;
		public static final int recordInfo = 0x7f0f00ca;
		public static final int zoomSeekBar = 0x7f0f00cc;
		public static final int presenter = 0x7f0f0123;
		public static final int showWrite = 0x7f0f0124;
		public static final int showPhoto = 0x7f0f0125;
	
		public static final int imgThumbnail = 0x7f0f0112;
		public static final int videoicon = 0x7f0f0113;
		public static final int loading = 0x7f0f0114;
		public static final int startRecord = 0x7f0f0126;
		public static final int stopRecord = 0x7f0f0127;
	
	
		// Camera Module Camera View
		public static final int camera_layout = 0x7f0f0134;
		public static final int camera_container = 0x7f0f0135;
		public static final int camera_back = 0x7f0f0136;
		public static final int lyt_btn_camera = 0x7f0f0137;
		public static final int btn_shutter_camera = 0x7f0f0138;
		// Camera photo preview, retake, confirm
		public static final int camera_photo_layout = 0x7f0f0139;
		public static final int photo_back = 0x7f0f013a;
		public static final int photo_re = 0x7f0f013b;
		public static final int photo_sure = 0x7f0f013c;
		
		
		// Subjectivity Module
		public static final int write_pen_mode = 0x7f0f0132;
		public static final int write_model_choice = 0x7f0f0131;
		public static final int write_switch_tip = 0x7f0f0130;	
		public static final int pen_tool_choice = 0x7f0f0157;
		public static final int pen_thickness_choice = 0x7f0f0159;  
		public static final int pen_color_choice = 0x7f0f015a;
		public static final int clear_text = 0x7f0f00f0;
		public static final int clear_image = 0x7f0f00ee;
		public static final int clear_image_all = 0x7f0f00ed;
		public static final int clear_text_all = 0x7f0f00ef;
		public static final int iv_pencilview = 0x7f0f0158;

	
		
		public static final int sub_writer_panel = 0x7f0f012e;    
		public static final int write_layout = 0x7f0f0129;
		public static final int write_back = 0x7f0f012b;
		public static final int write_save = 0x7f0f012c;
		public static final int write_canvas_layout = 0x7f0f012d;
		public static final int write_canvas = 0x7f0f012f;
		public static final int write_clear = 0x7f0f0133;
		// write_text_panel_layout: 文字输入UI
		public static final int write_text_panel_layout = 0x7f0f013d;
		public static final int write_text_panel_btn_back = 0x7f0f013f;
		public static final int write_text_panel_content = 0x7f0f013e;
		public static final int write_text_panel_btn_save = 0x7f0f0141;
		public static final int write_text_save = 0x7f0f0140;
		public static final int write_draw_panel = 0x7f0f012a;  
		
		public static final int writer_btn_icon = 0x7f0f01f4;
		public static final int writer_btn_text = 0x7f0f01f5;
	}

	public static final class drawable {
		public static final int ic_stub = 0x7f020179;
		public static final int ic_error = 0x7f020176;
		public static final int bg = 0x7f020049;
		public static final int bg_back_nomal = 0x7f02004a;
		public static final int bg_back_press = 0x7f02004b;
		public static final int bg_com_hand_write = 0x7f02004c;
		public static final int bg_main = 0x7f02004f;
		public static final int bg_repeat = 0x7f020051;
		public static final int bg_submenu_rubber = 0x7f020053;
		public static final int bg_text = 0x7f020054;
		public static final int btn_camera_all = 0x7f020056;
		public static final int btn_camera_all_click = 0x7f020057;
		public static final int btn_done_nomal = 0x7f020058;
		public static final int btn_done_press = 0x7f020059;
		public static final int btn_photo_nomal = 0x7f020061;
		public static final int btn_photo_press = 0x7f020062;
		public static final int btn_play_vedio = 0x7f020063;
		public static final int btn_play_vedio_b = 0x7f020064;
		public static final int btn_shutter_camera = 0x7f02006a;
		public static final int btns_sub_save = 0x7f02006d;
		public static final int btns_sub_save_p = 0x7f02006e;
		public static final int focus_focus_failed = 0x7f020096;
		public static final int focus_focused = 0x7f020097;
		public static final int focus_focusing = 0x7f020098;
		public static final int gg_ic_video_play = 0x7f020171;
		public static final int gg_ic_video_play_on = 0x7f020172;
		
		// Subjectivity Module
		public static final int toolbar_tool_on = 0x7f02025d;
		public static final int toolbar_pen_1 = 0x7f020251;
		public static final int toolbar_pen_1_on = 0x7f020252;
		public static final int toolbar_pen_2 = 0x7f020253;
		public static final int toolbar_pen_2_on = 0x7f020254;
		public static final int toolbar_pen_3 = 0x7f020255;
		public static final int toolbar_pen_3_on = 0x7f020256;
		public static final int toolbar_rubber_1 = 0x7f020257;
		public static final int toolbar_rubber_1_on = 0x7f020259;
		public static final int toolbar_rubber_1_off = 0x7f020258;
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
		public static final int tool_s_r_on = 0x7f020250;
		public static final int icon_btns_bg_nor = 0x7f020188;
		public static final int icon_btns_bg_press = 0x7f020189;
		public static final int icon_arrow_left = 0x7f02017f;
		public static final int icon_arrow_left_press = 0x7f020180;
		public static final int icon_arrow_right = 0x7f020181;
		public static final int icon_arrow_right_press = 0x7f020182;
		public static final int tool_bar_bg_rb = 0x7f02024e;
		public static final int pop_bg_main = 0x7f0201f9;
		public static final int icon_angle_1 = 0x7f02017b;
		public static final int icon_angle_2 = 0x7f02017c;
		public static final int icon_angle_3 = 0x7f02017d;
		public static final int icon_angle_4 = 0x7f02017e;
		public static final int line = 0x7f0201ab;
		public static final int icons_sub_back = 0x7f0201a7;
		public static final int pen1_nor_black = 0x7f0201df;
		public static final int pen1_nor_grey = 0x7f0201e0;
		public static final int pen1_nor_red = 0x7f0201e1;
		public static final int pen1_thin_black = 0x7f0201e2;
		public static final int pen1_thin_grey = 0x7f0201e3;
		public static final int pen1_thin_red = 0x7f0201e4;
		public static final int pen1_bold_black = 0x7f0201dc;
		public static final int pen1_bold_grey = 0x7f0201dd;
		public static final int pen1_bold_red = 0x7f0201de;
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
		public static final int pen3_thin_black = 0x7f0201f4;
		public static final int pen3_nor_black = 0x7f0201f1;
		public static final int pen3_nor_grey = 0x7f0201f2;
		public static final int pen3_nor_red = 0x7f0201f3;
		public static final int pen3_thin_grey = 0x7f0201f5;
		public static final int pen3_thin_red = 0x7f0201f6;
		public static final int transparent = 0x7f0202ae;
		
		public static final int icon_pen_s = 0x7f02019c;
		public static final int icon_clear_s = 0x7f020190;
		public static final int icon_pen_s_p = 0x7f02019e;
		public static final int icon_clear_s_p = 0x7f020192;
		public static final int icon_back = 0x7f020183;
		public static final int icon_pen_s_p_on = 0x7f02019f;
		public static final int icon_clear_s_p_on = 0x7f020193;
		public static final int icon_back_on = 0x7f020185;
		public static final int selector_recamera_btn = 0x7f02022e;
		public static final int selector_photo_sure = 0x7f02022d;
		public static final int albumset_preselected = 0x7f020047;
		public static final int albumset_selected = 0x7f020048;
		public static final int thumb_guide_tips_new = 0x7f02024b;
		public static final int video_player_bg = 0x7f020275;
		public static final int video_pause_bg = 0x7f020274;
		public static final int video_detail_player_pause = 0x7f020272;
		public static final int writer_switch_track = 0x7f020289;
		public static final int video_detail_player_start = 0x7f020273;
		public static final int selector_clear_all = 0x7f020223;
		public static final int writer_switch_thumb = 0x7f020287;
		public static final int selector_back_bg = 0x7f02021c;
		public static final int progressbar_thumb_record_mix = 0x7f02020a;
		public static final int progressbar_bg = 0x7f020209;
		public static final int subjectivity_switch_tip = 0x7f020244;
		public static final int icon_rec = 0x7f0201a2;
		public static final int selector_clear = 0x7f020222;
		public static final int picture_setting_album_checkbox = 0x7f0201f8;
		public static final int icon_back_1 = 0x7f020184;
		public static final int text_panel_big_bg = 0x7f020246;
		public static final int selector_pen_color_black = 0x7f020224;
		public static final int selector_pen_mode_1 = 0x7f020227;
		public static final int selector_pen_mode_2 = 0x7f020228;
		public static final int selector_pen_mode_3 = 0x7f020229;
		public static final int selector_pen_weight_1 = 0x7f02022a;
		public static final int selector_pen_weight_2 = 0x7f02022b;
		public static final int selector_pen_weight_3 = 0x7f02022c;
		public static final int selector_pen_color_gray = 0x7f020225;
		public static final int selector_pen_color_red = 0x7f020226;
		public static final int selector_btn_clear = 0x7f02021d;
		public static final int icons_sub_back2 = 0x7f0201a8;
		public static final int icon_hand_write_on_1 = 0x7f020199;
		public static final int icon_clear_s_on = 0x7f020191;
		public static final int icon_hand_write_off_1 = 0x7f020198;
		public static final int icon_pen_s_on = 0x7f02019d;
		public static final int selector_choice_clear_bg = 0x7f020221;
		public static final int selector_write_pen_choice = 0x7f020234;
		public static final int selector_btn_text_panel_back = 0x7f02021f;
		public static final int selector_btn_text_panel_save = 0x7f020220;
		public static final int selector_btn_save = 0x7f02021e;
		public static final int text_input_bg = 0x7f020245;
	}

	public static final class dimen {
		// Album build-in module ---Start
		public static final int album_header_bar_height = 0x7f0b0050;
		public static final int album_header_btn_width = 0x7f0b0051;
		public static final int album_rooter_bar_height = 0x7f0b0052;
		public static final int album_rooter_bar_text_size = 0x7f0b0053;
		// Album build-in module ---End

		public static final int thumbnail_imageview_size = 0x7f0b0123;
		public static final int top_menu_bar_height = 0x7f0b0133;

		// Subjectivity Module ---Start
		public static final int title_view_left_back_padding_left = 0x7f0b0124;
		public static final int title_view_left_back_padding_right = 0x7f0b0125;	
		public static final int shutter_bottom_size = 0x7f0b0116;
		public static final int bottom_bar_height = 0x7f0b0057;
		public static final int activity_horizontal_margin = 0x7f0b004e;
		public static final int activity_vertical_margin = 0x7f0b004f;
		public static final int video_bottom_bar_height = 0x7f0b0140;
		public static final int videodetails_textsize_time = 0x7f0b0141;
		// Subjectivity Module ---End
	}

	public static final class color {
		// Album build-in module---Start
		public static final int album_item_bg = 0x7f0e0006;
		// Album build-in module---End

		public static final int common_title_bg = 0x7f0e0040;
		public static final int common_title_text = 0x7f0e0041;
		public static final int main_menu_bg = 0x7f0e007b;
		public static final int common_text_yellow = 0x7f0e003f;
		public static final int color_selector_clear = 0x7f0e00e8;
		public static final int primary_title_text_color = 0x7f0e00b4;
		public static final int video_playter_bg = 0x7f0e00da;
	}

	public static final class attr {
		public static final int focus_focusing_id = 0x7f010078;
		public static final int focus_success_id = 0x7f010079;
		public static final int focus_fail_id = 0x7f01007a;
		public static final int animat_id = 0x7f0100e1;
	}

	public static final class anim {
		public static final int focusview_show = 0x7f040013;
		public static final int tempview_show = 0x7f04001a;
	}
}
