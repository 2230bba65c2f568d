package com.nd.pad.iclassroom.camera;

public final class R {
    public static final class attr {
        public static final int animat_id=0x7f0100e1;
        public static final int focus_fail_id=0x7f01007a;
        public static final int focus_focusing_id=0x7f010078;
        public static final int focus_success_id=0x7f010079;
    }
    public static final class color {
        public static final int album_item_bg=0x7f0e0006;
        public static final int common_text_yellow=0x7f0e003f;
        public static final int common_title_bg=0x7f0e0040;
        public static final int common_title_text=0x7f0e0041;
        public static final int main_menu_bg=0x7f0e007b;
        public static final int primary_title_text_color=0x7f0e00b4;
        public static final int video_playter_bg=0x7f0e00da;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b004e;
        public static final int activity_vertical_margin=0x7f0b004f;
        public static final int album_header_bar_height=0x7f0b0050;
        public static final int album_header_btn_width=0x7f0b0051;
        public static final int album_rooter_bar_height=0x7f0b0052;
        public static final int album_rooter_bar_text_size=0x7f0b0053;
        public static final int bottom_bar_height=0x7f0b0057;
        public static final int shutter_bottom_size=0x7f0b0116;
        public static final int thumbnail_imageview_size=0x7f0b0123;
        public static final int title_view_left_back_padding_left=0x7f0b0124;
        public static final int title_view_left_back_padding_right=0x7f0b0125;
        public static final int top_menu_bar_height=0x7f0b0133;
        public static final int video_bottom_bar_height=0x7f0b0140;
        public static final int videodetails_textsize_time=0x7f0b0141;
    }
    public static final class drawable {
        public static final int albumset_preselected=0x7f020047;
        public static final int albumset_selected=0x7f020048;
        public static final int btn_play_vedio=0x7f020063;
        public static final int btn_play_vedio_b=0x7f020064;
        public static final int focus_focus_failed=0x7f020096;
        public static final int focus_focused=0x7f020097;
        public static final int focus_focusing=0x7f020098;
        public static final int gg_ic_video_play=0x7f020171;
        public static final int gg_ic_video_play_on=0x7f020172;
        public static final int icon_rec=0x7f0201a2;
        public static final int ic_error=0x7f020176;
        public static final int ic_stub=0x7f020179;
        public static final int picture_setting_album_checkbox=0x7f0201f8;
        public static final int progressbar_bg=0x7f020209;
        public static final int progressbar_thumb_record_mix=0x7f02020a;
        public static final int thumb_guide_tips_new=0x7f02024b;
        public static final int video_detail_player_pause=0x7f020272;
        public static final int video_detail_player_start=0x7f020273;
        public static final int video_pause_bg=0x7f020274;
        public static final int video_player_bg=0x7f020275;
    }
    public static final class id {
        public static final int btnVideoPlayOrPause=0x7f0f01af;
        public static final int cameraView=0x7f0f00c7;
        public static final int checkbox=0x7f0f0066;
        public static final int focusImageView=0x7f0f00c9;
        public static final int image=0x7f0f0053;
        public static final int imgThumbnail=0x7f0f0112;
        public static final int llVideoDetailPlayerBottom=0x7f0f01ae;
        public static final int loading=0x7f0f0114;
        public static final int recordInfo=0x7f0f00ca;
        public static final int sbVideoDetailPlayer=0x7f0f01b2;
        public static final int tempImageView=0x7f0f00c8;
        public static final int tvVideoPlayRemainTime=0x7f0f01b1;
        public static final int tvVideoPlayTime=0x7f0f01b0;
        public static final int videoPlayerView=0x7f0f01ad;
        public static final int videoicon=0x7f0f0113;
        public static final int waterMark=0x7f0f00cb;
        public static final int zoomSeekBar=0x7f0f00cc;
    }
    public static final class layout {
        public static final int cameracontainer=0x7f030020;
        public static final int item_album_grid=0x7f030040;
        /** 单张照片查看的布局  */
        public static final int item_album_pager=0x7f030041;
        public static final int video_bottom_bar=0x7f030075;
    }
    public static final class string {
        public static final int Files=0x7f08012e;
        public static final int Image=0x7f08012f;
        public static final int Thumbnail=0x7f080130;
        public static final int Video=0x7f080131;
        public static final int action_settings=0x7f080132;
        public static final int album_enter_select=0x7f080133;
        public static final int album_message=0x7f080134;
        public static final int album_phoot_select_all=0x7f080135;
        public static final int album_phoot_unselect_all=0x7f080136;
        public static final int album_photo_select_tip=0x7f080137;
        public static final int album_title=0x7f080138;
        public static final int api_cancel=0x7f080139;
        public static final int app_name=0x7f08013a;
        public static final int common_cut=0x7f080143;
        public static final int common_delete=0x7f080144;
        public static final int common_edit=0x7f080145;
        public static final int hello_world=0x7f08015e;
        public static final int pgcommon_share=0x7f08016d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c008d;
        public static final int AppTheme=0x7f0c008e;
        public static final int CheckBoxStyle=0x7f0c00c5;
        public static final int video_detail_player=0x7f0c018a;
        public static final int video_detail_player_bottom_btn=0x7f0c018b;
    }
    public static final class anim {
        public static final int focusview_show=0x7f040013;
        /** 温馨提示的动画 */
        public static final int tempview_show=0x7f04001a;
    }
    public static final class styleable {
        public static final int[] FocusImageView = {
            0x7f010078, 0x7f010079, 0x7f01007a
        };
        public static final int FocusImageView_focus_fail_id = 2;
        public static final int FocusImageView_focus_focusing_id = 0;
        public static final int FocusImageView_focus_success_id = 1;
        public static final int[] TempImageView = {
            0x7f0100e1
        };
        public static final int TempImageView_animat_id = 0;
    }
}
