package com.nd.pad.icr.model.courseware;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for a courseware sent in packages (act 221): type 0 asks for the index, type 1 for
 * the packages listed.
 */
public class CoursewareBatchRequest {
    private int type;
    private List<String> list;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void addTransferFile(String name) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.add(name);
    }
}
