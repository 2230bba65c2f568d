package com.nd.pad.iclassroom;

public final class R {
    public static final class layout {
        public static final int composition_main=0x7f03002b;
        public static final int compound_main=0x7f03002c;
        public static final int writer_main=0x7f030083;
        public static final int writer_pen_choice=0x7f030084;
        public static final int writer_toolbtn=0x7f030085;
        public static final int comment_main=0x7f030024;
        public static final int comment_main_s=0x7f030025;
        public static final int comment_quickcorrect_item=0x7f030026;
        public static final int common_clear = 0x7f030027;
        public static final int makeword_clear = 0x7f030049;
    }


    public static final class id {
        public static final int writer_canvas_panel=0x7f0f00e0;
        public static final int writer_canvas=0x7f0f00e2;
        public static final int writer_canvas_bg=0x7f0f00e1;
        public static final int writer_divider=0x7f0f00e3;
        public static final int writer_drag=0x7f0f00e4;
        public static final int writer_quickcorrect=0x7f0f00e5;
        public static final int writer_highlight_del=0x7f0f00e6;
        public static final int writer_bottom_pane=0x7f0f00df;
        public static final int comment_square=0x7f0f00e7;
        public static final int writer_title_container=0x7f0f00de;
        public static final int writer_left=0x7f0f00dd;
        public static final int writer_eraser_btn=0x7f0f00db;
        public static final int writer_highlight_btn=0x7f0f00dc;
        public static final int writer_pen_btn=0x7f0f00da;
        public static final int writer_model_btn=0x7f0f00d9;
        public static final int writer_tip=0x7f0f00d8;
        public static final int writer_right=0x7f0f00d7;
        public static final int pen_tool_choice=0x7f0f0157;
        public static final int pen_thickness_choice=0x7f0f0159;
        public static final int pen_color_choice=0x7f0f015a;

        public static final int writer_canvas_bg1=0x7f0f00ec;
        
        public static final int clear_text=0x7f0f00f0;
        public static final int clear_image=0x7f0f00ee;
        public static final int clear_image_all=0x7f0f00ed;
        public static final int clear_text_all=0x7f0f00ef;

        public static final int comment_square_content = 0x7f0f00eb;

        public static final int comment_square_close = 0x7f0f00e9;

        public static final int comment_square_title = 0x7f0f00ea;

        public static final int comment_squ_bg = 0x7f0f00e8;
        public static final int listview_background_shape = 0x7f0f01f7;

        public static final int iv_pencilview = 0x7f0f0158;
        public static final int writer_btn_icon=0x7f0f01f4;
        public static final int writer_btn_text=0x7f0f01f5;

    }	

    public static final class string {
        public static final int writer_toolbar_pen=0x7f0800e4;
        public static final int writer_toolbar_eraser=0x7f0800e2;
       
        
        public static final int writer_comment_squ_title = 0x7f0800df;

        public static final int writer_comment_squ_close = 0x7f0800de;

        public static final int writer_highlight_txt = 0x7f0800e0;

        public static final int writer_toolbar_tip=0x7f0800e5;
       
        public static final int writer_toolbar_highlight=0x7f0800e3;
        public static final int writer_write_area = 0x7f0800e7;
        public static final int writer_toolbar_tip1 = 0x7f0800e6;
        public static final int writer_toolbar_clean = 0x7f0800e1;
    }	

    public static final class color {
        public static final int color_selector_clear = 0x7f0e00e8;
    }	

    public static final class array {
        public static final int writer_correct=0x7f090000;
    }	

    public static final class xml {
    	public static final int writer=0x7f060009;
    }	

    public static final class drawable {
        public static final int selector_pen_mode_1=0x7f020227;
        public static final int toolbar_weight_2=0x7f020260;
        public static final int toolbar_weight_1=0x7f02025e;
        public static final int toolbar_weight_4=0x7f020264;
        public static final int toolbar_weight_3=0x7f020262;
        public static final int toolbar_weight_6=0x7f020268;
        public static final int toolbar_weight_5=0x7f020266;
        public static final int toolbar_weight_1_on=0x7f02025f;
        public static final int toolbar_weight_3_on=0x7f020263;
        public static final int toolbar_weight_2_on=0x7f020261;
        public static final int toolbar_weight_5_on=0x7f020267;
        public static final int toolbar_weight_4_on=0x7f020265;
        public static final int toolbar_weight_6_on=0x7f020269;
        public static final int selector_pen_weight_2=0x7f02022b;
        public static final int selector_pen_weight_1=0x7f02022a;
        public static final int toolbar_rubber_1=0x7f020257;
        public static final int selector_pen_weight_3=0x7f02022c;
        public static final int selector_pen_color_gray=0x7f020225;
        public static final int toolbar_rubber_2=0x7f02025a;
        public static final int selector_writer_pen_mode_2=0x7f020235;
        public static final int selector_pen_color_red=0x7f020226;
        public static final int selector_writer_pen_mode_3=0x7f020236;
        public static final int slider_bar=0x7f020240;
        public static final int bg_submenu_rubber=0x7f020053;
        public static final int bg_text=0x7f020054;
        public static final int burchin_blue=0x7f020071;
        public static final int burchin_red=0x7f020072;
        public static final int comment_bg_pop_square=0x7f02007a;
        public static final int comment_icon_close_squ=0x7f02007b;
        public static final int comment_icon_close_squ_active=0x7f02007c;
        public static final int comment_icon_close_squ_nor=0x7f02007d;
        public static final int highlight=0x7f020173;
        public static final int highlight_del=0x7f020174;
        public static final int highlight_del_icon=0x7f020175;
        public static final int icons_close=0x7f0201a6;
        public static final int pen1_bold_black=0x7f0201dc;
        public static final int pen1_bold_grey=0x7f0201dd;
        public static final int pen1_bold_red=0x7f0201de;
        public static final int pen1_nor_black=0x7f0201df;
        public static final int pen1_nor_grey=0x7f0201e0;
        public static final int pen1_nor_red=0x7f0201e1;
        public static final int pen1_thin_black=0x7f0201e2;
        public static final int pen1_thin_grey=0x7f0201e3;
        public static final int pen1_thin_red=0x7f0201e4;
        public static final int pen2_bold_black=0x7f0201e5;
        public static final int pen2_bold_grey=0x7f0201e6;
        public static final int pen2_bold_red=0x7f0201e7;
        public static final int pen2_nor_black=0x7f0201e8;
        public static final int pen2_nor_grey=0x7f0201e9;
        public static final int pen2_nor_red=0x7f0201ea;
        public static final int pen2_thin_black=0x7f0201eb;
        public static final int pen2_thin_grey=0x7f0201ec;
        public static final int pen2_thin_red=0x7f0201ed;
        public static final int quickcorrect_bg=0x7f02020c;
        public static final int selector_choice_clear_bg=0x7f020221;
        public static final int selector_clear=0x7f020222;
        public static final int selector_clear_all=0x7f020223;
        public static final int selector_pen_color_black=0x7f020224;
        public static final int toolbar_pen_1=0x7f020251;
        public static final int toolbar_pen_1_on=0x7f020252;
        public static final int toolbar_rubber_1_off=0x7f020258;
        public static final int toolbar_rubber_1_on=0x7f020259;
        public static final int toolbar_rubber_2_off=0x7f02025b;
        public static final int toolbar_rubber_2_on=0x7f02025c;
        public static final int transparent=0x7f0202ae;
        public static final int writer_bg_board=0x7f020278;
        public static final int writer_icon_contral=0x7f020279;
        public static final int writer_pen3_bold_black=0x7f02027b;
        public static final int writer_pen3_bold_grey=0x7f02027c;
        public static final int writer_pen3_bold_red=0x7f02027d;
        public static final int writer_pen3_nor_black=0x7f02027e;
        public static final int writer_pen3_nor_grey=0x7f02027f;
        public static final int writer_pen3_nor_red=0x7f020280;
        public static final int writer_pen3_thin_black=0x7f020281;
        public static final int writer_pen3_thin_grey=0x7f020282;
        public static final int writer_pen3_thin_red=0x7f020283;
        public static final int writer_scroll=0x7f020284;
        public static final int writer_switch_off=0x7f020285;
        public static final int writer_switch_on=0x7f020286;
        public static final int writer_switch_tip=0x7f020288;
        public static final int writer_toolbar_clear_s=0x7f02028a;
        public static final int writer_toolbar_clear_s_p=0x7f02028b;
        public static final int writer_toolbar_clear_s_p_on=0x7f02028c;
        public static final int writer_toolbar_eraser_choice=0x7f02028d;
        public static final int writer_toolbar_highlight_choice=0x7f02028e;
        public static final int writer_toolbar_highlight_s=0x7f02028f;
        public static final int writer_toolbar_highlight_s_p=0x7f020290;
        public static final int writer_toolbar_highlight_s_p_on=0x7f020291;
        public static final int writer_toolbar_pen_2=0x7f020292;
        public static final int writer_toolbar_pen_2_on=0x7f020293;
        public static final int writer_toolbar_pen_3=0x7f020294;
        public static final int writer_toolbar_pen_3_on=0x7f020295;
        public static final int writer_toolbar_pen_choice=0x7f020296;
        public static final int writer_toolbar_pen_s=0x7f020297;
        public static final int writer_toolbar_pen_s_p=0x7f020298;
        public static final int writer_toolbar_pen_s_p_on=0x7f020299;
        
    }	
    
    
}
