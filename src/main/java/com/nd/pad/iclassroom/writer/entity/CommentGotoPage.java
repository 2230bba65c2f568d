package com.nd.pad.iclassroom.writer.entity;

/**
 * Which comment page to show, and whether it may be edited.
 */
public class CommentGotoPage {
    private int page;
    private boolean edit;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
