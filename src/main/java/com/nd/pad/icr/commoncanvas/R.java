package com.nd.pad.icr.commoncanvas;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int app_name=0x7f08013a;
    }
    public static final class xml {
        public static final int commoncanvas=0x7f060001;
    }
}
