package com.nd.pad.presenter.toolbox;

public final class R {
    public static final class anim {
        public static final int alpha_in=0x7f04000a;
        public static final int alpha_out=0x7f04000b;
        public static final int alpha_same=0x7f04000c;
        public static final int scale_anim_layout=0x7f040018;
        public static final int scale_in=0x7f040019;
    }
    public static final class attr {
        public static final int exampleColor=0x7f010167;
        public static final int exampleDimension=0x7f010166;
        public static final int exampleDrawable=0x7f010168;
        public static final int exampleString=0x7f010165;
    }
    public static final class color {
        public static final int divider_color=0x7f0e0052;
        public static final int selector_btn_text_color=0x7f0e00eb;
        public static final int toast_bg_color=0x7f0e00d1;
        public static final int toast_text_color=0x7f0e00d2;
        public static final int tool_btn_normal_bg_color=0x7f0e00d3;
        public static final int tool_btn_pressed_bg_color=0x7f0e00d4;
        public static final int tool_btn_text_color=0x7f0e00d5;
        public static final int tool_btn_text_disable_color=0x7f0e00d6;
        public static final int toolbar_bg_color=0x7f0e00d7;
    }
    public static final class dimen {
        public static final int btn_icon_height=0x7f0b0058;
        public static final int btn_icon_width=0x7f0b0059;
        public static final int btn_margin=0x7f0b005a;
        public static final int btn_text_margin=0x7f0b005b;
        public static final int btn_text_margin_l_r=0x7f0b005c;
        public static final int btn_text_size=0x7f0b005d;
        public static final int btn_text_small_size=0x7f0b005e;
        public static final int dividerLine_width=0x7f0b0090;
        public static final int image_margin=0x7f0b00b2;
        public static final int toast_icon_left_margin=0x7f0b0126;
        public static final int toast_interval_margin=0x7f0b0127;
        public static final int toast_radius=0x7f0b0128;
        public static final int toast_text_left_margin=0x7f0b012c;
        public static final int toast_text_right_margin=0x7f0b012d;
        public static final int toast_text_size=0x7f0b012e;
        public static final int toast_text_top_bottom_margin=0x7f0b012f;
        public static final int toast_top_margin=0x7f0b0130;
        public static final int tool_btn_height=0x7f0b0131;
        public static final int tool_btn_width=0x7f0b0132;
    }
    public static final class drawable {
        public static final int progress_01=0x7f0201fa;
        public static final int progress_02=0x7f0201fb;
        public static final int progress_03=0x7f0201fc;
        public static final int progress_04=0x7f0201fd;
        public static final int progress_05=0x7f0201fe;
        public static final int progress_06=0x7f0201ff;
        public static final int progress_07=0x7f020200;
        public static final int progress_08=0x7f020201;
        public static final int progress_09=0x7f020202;
        public static final int progress_10=0x7f020203;
        public static final int progress_11=0x7f020204;
        public static final int selector_tool_btn_bg_btn=0x7f020230;
        public static final int selector_toolbar_btn_bg=0x7f020231;
        public static final int selector_toolbar_child_btn_bg=0x7f020232;
        public static final int selector_toolbar_line_bg=0x7f020233;
        public static final int shape_toast_bg=0x7f02023b;
        public static final int shape_toolbar_bg=0x7f02023c;
        public static final int shape_toolbar_btn_normal=0x7f02023d;
        public static final int shape_toolbar_btn_pressed=0x7f02023e;
        public static final int shape_toolbar_line_normal=0x7f02023f;
        public static final int toast_progress_anim=0x7f02024d;
        public static final int tool_btn_bg_child_pressed=0x7f02024f;
        public static final int toolbox_btn_bg_normal=0x7f02026a;
        public static final int toolbox_btn_bg_pressed=0x7f02026b;
        public static final int toolbox_btn_icon=0x7f02026c;
    }
    public static final class id {
        public static final int btn_disable=0x7f0f00af;
        public static final int btn_enable=0x7f0f00ae;
        public static final int button=0x7f0f00ad;
        public static final int child_btn=0x7f0f019b;
        public static final int divider_line=0x7f0f0117;
        public static final int group_btn=0x7f0f019c;
        public static final int ib_menu_btn=0x7f0f0119;
        public static final int ib_toolbar_btn=0x7f0f019f;
        public static final int iv_icon=0x7f0f0121;
        public static final int iv_tool_btn_bg=0x7f0f019e;
        public static final int line=0x7f0f0118;
        public static final int rl_parent=0x7f0f00ac;
        public static final int rl_tool_btn=0x7f0f0115;
        public static final int rl_toolbar=0x7f0f019a;
        public static final int rl_toolbar_btn=0x7f0f019d;
        public static final int toast_one=0x7f0f01a0;
        public static final int toast_three=0x7f0f01a2;
        public static final int toast_two=0x7f0f01a1;
        public static final int tv_name=0x7f0f011a;
        public static final int tv_toast_content=0x7f0f0122;
        public static final int v_bg=0x7f0f0116;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001d;
        public static final int item_btn=0x7f030042;
        public static final int item_toast=0x7f030045;
        public static final int tool_box_container=0x7f030071;
    }
    public static final class string {
        public static final int toast_opened=0x7f08011e;
    }
    public static final class styleable {
        public static final int[] ToolboxLayout = {
            0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168
        };
        public static final int ToolboxLayout_exampleColor = 2;
        public static final int ToolboxLayout_exampleDimension = 1;
        public static final int ToolboxLayout_exampleDrawable = 3;
        public static final int ToolboxLayout_exampleString = 0;
    };
    public static final class xml {
        public static final int tool_box_stu=0x7f060008;
    };
}
