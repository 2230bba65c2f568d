package com.nd.pad.presenter.ruler;

public final class R {
    public static final class xml {
        public static final int rulers = 0x7f060005;
    }
    
    public static final class string {
        public static final int app_name = 0x7f08013a;
    }
    
    public static final class drawable {
        public static final int close = 0x7f020074;
        public static final int compasses_close_btn = 0x7f02007e;
        public static final int compasses_extend_btn = 0x7f02007f;
        public static final int compasses_left = 0x7f020080;
        public static final int compasses_mid = 0x7f020081;
        public static final int compasses_move_btn = 0x7f020082;
        public static final int compasses_right = 0x7f020083;
        public static final int compasses_rotate_btn = 0x7f020084;
        public static final int extend = 0x7f020091;
        public static final int left = 0x7f0201aa;
        public static final int rotate = 0x7f02021a;
    }
}
