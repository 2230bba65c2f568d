/*
 * Reports a batch of courseware transfers as a finished count, a total and a per-item state list,
 * all stored exactly as given.
 */
package com.nd.pad.icr.model.courseware;

import java.util.List;

public class CoursewareBatchProgress {

    /**
     * Neither count is checked here against the other or against the list size, so any ratio shown
     * from them depends entirely on the values set.
     */
    private int countFinished;
    private int total;
    private List<CoursewareTransferState> coursewareTransferStateList;

    public int getCountFinished() {
        return countFinished;
    }

    public void setCountFinished(int countFinished) {
        this.countFinished = countFinished;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CoursewareTransferState> getCoursewareTransferStateList() {
        return coursewareTransferStateList;
    }

    public void setCoursewareTransferStateList(List<CoursewareTransferState> coursewareTransferStateList) {
        this.coursewareTransferStateList = coursewareTransferStateList;
    }
}
