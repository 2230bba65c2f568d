package com.nd.pad.icr.draft;

public final class R {
    public static final class anim {
        public static final int mod_draft_anim_in = 2130968596;
        public static final int mod_draft_anim_out = 2130968597;
    }

    public static final class color {
        public static final int mod_draft_text_color = 2131624083;
        public static final int mod_draft_text_color_selected = 2131624084;
    }

    public static final class dimen {
        public static final int mod_draft_btn_btn_margin = 2131427577;
        public static final int mod_draft_btn_margin_right = 2131427578;
        public static final int mod_draft_btn_text_margin = 2131427579;
        public static final int mod_draft_iv_width_height = 2131427580;
        public static final int mod_draft_text_size = 2131427581;
    }

    public static final class drawable {
        public static final int mod_draft_clean_all_disable = 2130837959;
        public static final int mod_draft_clean_all_normal = 2130837960;
        public static final int mod_draft_clean_all_press = 2130837961;
        public static final int mod_draft_clean_all_selector = 2130837962;
        public static final int mod_draft_eraser_normal = 2130837963;
        public static final int mod_draft_eraser_press = 2130837964;
        public static final int mod_draft_eraser_selector = 2130837965;
        public static final int mod_draft_exit_close_normal = 2130837966;
        public static final int mod_draft_exit_close_press = 2130837967;
        public static final int mod_draft_exit_close_selector = 2130837968;
        public static final int mod_draft_exit_text_normal = 2130837969;
        public static final int mod_draft_exit_text_press = 2130837970;
        public static final int mod_draft_exit_text_selector = 2130837971;
        public static final int mod_draft_hand_write_selector = 2130837972;
        public static final int mod_draft_mask = 2130837973;
        public static final int mod_draft_pen_normal = 2130837974;
        public static final int mod_draft_pen_press = 2130837975;
        public static final int mod_draft_pen_selector = 2130837976;
        public static final int mod_hand_write_no = 2130837977;
        public static final int mod_hand_write_yes = 2130837978;
    }

    public static final class id {
        public static final int db_draft_button = 2131689845;
        public static final int dv_draft_view = 2131689844;
        public static final int iv_draft_clean_all = 2131689837;
        public static final int iv_draft_hand = 2131689843;
        public static final int ll_draft_clear = 2131689836;
        public static final int ll_draft_eraser = 2131689839;
        public static final int ll_draft_pen = 2131689841;
        public static final int tv_draft_clear = 2131689838;
        public static final int tv_draft_eraser = 2131689840;
        public static final int tv_draft_pen = 2131689842;
    }

    public static final class layout {
        public static final int mod_draft_buttons = 2130903133;
        public static final int mod_draft_container = 2130903134;
    }

    public static final class string {
        public static final int mod_draft_clear_text = 2131230852;
        public static final int mod_draft_epv_clean_ask = 2131230853;
        public static final int mod_draft_epv_clean_back = 2131230854;
        public static final int mod_draft_epv_clean_ok = 2131230855;
        public static final int mod_draft_eraser_text = 2131230856;
        public static final int mod_draft_pen_text = 2131230857;
    }

    public static final class xml {
        public static final int draft = 2131099650;
    }
}
