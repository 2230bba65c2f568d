package com.nd.pad.icr.model.exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer details sent to the teacher: a type and one entry per file in the data, in order.
 */
public class SubmitDetailRequest {
    private String type;
    private List<FileRequest> data = new ArrayList<FileRequest>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FileRequest> getData() {
        return data;
    }

    public void setData(List<FileRequest> data) {
        this.data = data;
    }

    /** One answer file in the data: its type, md5, size and the player's extra and meta. */
    public static class FileRequest {
        private String type;
        private String md5;
        private int size;
        private Object extra;
        private Object meta;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Object getMeta() {
            return meta;
        }

        public void setMeta(Object meta) {
            this.meta = meta;
        }
    }
}
