/*
 * Holds four strings in two pairs: a patch path with its md5, and a whole-package path with its
 * md5. Each has a plain getter and setter with no checks, so any of them may be null.
 */
package com.nd.pad.icr.maf.model;

/**
 * The player update server's patch answer: the patch and whole package paths and md5 sums.
 */
public class PatchBean {
    /**
     * The accessors keep the underscored names, so bean property names match these fields.
     */
    private String patch_path;
    private String patch_md5;
    private String whole_path;
    private String whole_md5;

    public String getPatch_path() {
        return patch_path;
    }

    public void setPatch_path(String patch_path) {
        this.patch_path = patch_path;
    }

    public String getPatch_md5() {
        return patch_md5;
    }

    public void setPatch_md5(String patch_md5) {
        this.patch_md5 = patch_md5;
    }

    public String getWhole_path() {
        return whole_path;
    }

    public void setWhole_path(String whole_path) {
        this.whole_path = whole_path;
    }

    public String getWhole_md5() {
        return whole_md5;
    }

    public void setWhole_md5(String whole_md5) {
        this.whole_md5 = whole_md5;
    }
}
