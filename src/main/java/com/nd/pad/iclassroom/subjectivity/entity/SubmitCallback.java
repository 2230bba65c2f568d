package com.nd.pad.iclassroom.subjectivity.entity;

import java.util.List;

/**
 * The submitted answers' contents.
 */
public class SubmitCallback {
    private List<Data> datas;

    public List<Data> getDatas() {
        return datas;
    }

    public void setDatas(List<Data> datas) {
        this.datas = datas;
    }

    /**
     * An answer file's bytes, its type and, for strokes and photos, its thumbnail.
     */
    public static class Data {
        private byte[] data;
        private String type;
        private byte[] thumb;

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public byte[] getThumb() {
            return thumb;
        }

        public void setThumb(byte[] thumb) {
            this.thumb = thumb;
        }
    }
}
