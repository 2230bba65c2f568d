package com.nd.pad.presenter.browser;

public final class R {

    public static final class animator {
        public static final int fast_scroll_bar_indicator_hide = 2131034112;
        public static final int fast_scroll_bar_indicator_show = 2131034113;
    }

    public static final class color {
        public static final int mini_browser_header_bg = 2131624079;
        public static final int mini_browser_progress_bg = 2131624080;
        public static final int mini_browser_progress_primary = 2131624081;
        public static final int mini_browser_progress_secondary = 2131624082;
    }

    public static final class dimen {
        public static final int fast_scroll_bar_indicator_height = 2131427485;
        public static final int fast_scroll_bar_indicator_margin_right = 2131427486;
        public static final int fast_scroll_bar_indicator_width = 2131427487;
        public static final int mini_browser_button_margin_horizontal = 2131427572;
        public static final int mini_browser_button_margin_right = 2131427573;
        public static final int mini_browser_button_margin_vertical = 2131427574;
        public static final int mini_browser_progress_height = 2131427575;
        public static final int mini_browser_title_height = 2131427576;
    }

    public static final class drawable {
        public static final int fast_scroll_bar_indicator_bg = 2130837652;
        public static final int mini_browser_back_btn_default = 2130837949;
        public static final int mini_browser_back_btn_disabled = 2130837950;
        public static final int mini_browser_back_btn_img = 2130837951;
        public static final int mini_browser_back_btn_pressed = 2130837952;
        public static final int mini_browser_btn_divider = 2130837953;
        public static final int mini_browser_close_btn_default = 2130837954;
        public static final int mini_browser_close_btn_disabled = 2130837955;
        public static final int mini_browser_close_btn_img = 2130837956;
        public static final int mini_browser_close_btn_pressed = 2130837957;
        public static final int mini_browser_progress = 2130837958;
    }

    public static final class id {
        public static final int btn_mb_back = 2131689833;
        public static final int btn_mb_close = 2131689834;
        public static final int ll_mb_title = 2131689832;
        public static final int pb_mb_load = 2131689835;
    }

    public static final class integer {
        public static final int fast_scroll_bar_indicator_hide_delay_min = 2131558405;
        public static final int fast_scroll_bar_indicator_hide_duration = 2131558406;
        public static final int fast_scroll_bar_indicator_show_duration = 2131558407;
    }

    public static final class layout {
        public static final int fast_scroll_bar_indicator = 2130903103;
        public static final int mini_browser = 2130903132;
    }

    public static final class string {
        public static final int mini_browswer_no_url_specified = 2131230968;
    }

    public static final class xml {
        public static final int student_browser = 2131099654;
    }
}
