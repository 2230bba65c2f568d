package com.nd.pad.icr.model.state;

import com.nd.pad.icr.model.waitteacher.LessonInfo;
import java.util.List;

/**
 * The class state kept on the tablet (key "SessionData_" + session id) to restore a lesson
 * after a restart.
 */
public class LocalClassStateInfo {
    private LessonInfo lessonInfo;
    private ClassState classState;
    private List<ActivityStateInfo> activitiesState;

    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public ClassState getClassState() {
        return classState;
    }

    public void setClassState(ClassState classState) {
        this.classState = classState;
    }

    public List<ActivityStateInfo> getActivitiesState() {
        return activitiesState;
    }

    public void setActivitiesState(List<ActivityStateInfo> activitiesState) {
        this.activitiesState = activitiesState;
    }
}
