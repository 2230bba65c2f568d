package com.nd.smartcan.frame.downservice;

/**
 * Stand-in for the maker's smartcan download constants, written from their callers: the states
 * that CommonDownService broadcasts under "broadcast_download_status".
 */
public final class CommonDownServiceConstant {

    public enum DOWNLOAD_STATUS {
        BEGIN,
        DOWNLOADING,
        FAIL,
        FINISH
    }

    private CommonDownServiceConstant() {
    }
}
