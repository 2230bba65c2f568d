package com.nd.smartcan.frame.update;

import java.io.Serializable;

/**
 * Stand-in for the maker's smartcan update bean, written from its callers: what the update
 * server tells of the newest package (the JSON names are the field names).
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version_code;
    public String version_name;
    public String size;
    public String download_url;
    public String checksum;
    public String patch_download_url;
    public String patch_checksum;

    @Override
    public String toString() {
        return "VersionInfo{version_code=" + version_code + ", version_name=" + version_name + ", size=" + size
                + ", download_url=" + download_url + ", patch_download_url=" + patch_download_url + "}";
    }
}
