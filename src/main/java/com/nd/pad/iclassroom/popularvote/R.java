package com.nd.pad.iclassroom.popularvote;

public final class R {
    public static final class layout {
        public static final int popularvote_main = 0x7f030069;
    }
    public static final class xml {
        public static final int popularvote = 0x7f060004;
    }
    public static final class id {
        public static final int writer_canvas = 0x7f0f00e2;
    }
}
