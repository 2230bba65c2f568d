package com.nd.pad.iclassroom.subjectivity.entity;

import java.util.List;

/**
 * The answers to submit.
 */
public class SubmitEvent {
    private List<Data> uuids;

    public List<Data> getUuids() {
        return uuids;
    }

    public void setUuids(List<Data> uuids) {
        this.uuids = uuids;
    }

    /**
     * An answer file: its type (a FileHelper.FileType name) and id.
     */
    public static class Data {
        private String type;
        private String uuid;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
