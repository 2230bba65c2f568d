/*
 * Holds the state of one student session: version, user and lesson data, network and courseware
 * flags, the latest screenshot info, a component map and a password. Lesson state is not set
 * directly but recomputed from lessonInfo on each read, so setLessonInfo is what moves the session
 * between in-class and after-class. Only screenShotInfo is read and written under the object's
 * monitor; the other fields have plain accessors. clear returns most fields to their starting
 * values for the next session.
 */
package com.nd.pad.icr.model;

import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.screen.ScreenShotInfo;
import com.nd.pad.icr.model.toolbox.ComponentInfo;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.utils.ObjectUtils;

import java.util.Map;

public class SessionContext {

    /**
     * 当前状态为上课状态.
     */
    public static final int CURRENT_START_LESSON_STATE = 0;

    /**
     * 当前状态为下课状态.
     */
    public static final int CURRENT_END_LESSON_STATE = 1;

    /**
     * 网络环境状态-初始化状态
     */
    public static final int NET_WORK_STATUS_INIT = -1;
    /**
     * 网络环境状态-状态正常
     */
    public static final int NET_WORK_STATUS_NORMAL = 0;
    /**
     * 网络环境状态-网络环境轻微抖动
     */
    public static final int NET_WORK_STATUS_MILD = 1;
    /**
     * 网络环境状态-网络环境严重抖动
     */
    public static final int NET_WORK_STATUS_SERIOUS = 2;

    private VersionInfoResponse versionInfoResponse;
    private UserInfo userInfo;
    private LessonInfo lessonInfo;
    //初始为下课状态
    private int studentCurrentLessonState = CURRENT_END_LESSON_STATE;
    /**
     * Holds one of the NET_WORK_STATUS constants, -1 through 2, starting at -1; setNetworkStatus
     * does not check the range.
     */
    private int networkStatus = NET_WORK_STATUS_INIT;
    private boolean isNetConnected = false;
    private boolean isIcPlayerLoaded = false;
    private ScreenShotInfo screenShotInfo;
    private boolean isCoursewareReady = false;
    private boolean isCoursewareLoaded = false;
    private boolean isNeedTransferCourseware = false;
    /**
     * Component entries keyed by string; clear leaves this map, and isNetConnected, as they are.
     */
    private Map<String, ComponentInfo> map;

    private String mPassword;

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public VersionInfoResponse getVersionInfoResponse() {
        return versionInfoResponse;
    }

    public void setVersionInfoResponse(VersionInfoResponse versionInfoResponse) {
        this.versionInfoResponse = versionInfoResponse;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public LessonInfo getLessonInfo() {
        return lessonInfo;
    }

    public void setLessonInfo(LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public int getStudentCurrentLessonState() {
        // The cached field is overwritten on every call, so the result always reflects the current
        // lessonInfo rather than any earlier value.
        studentCurrentLessonState = getCurrentState();
        return studentCurrentLessonState;
    }

    public boolean isNetConnected() {
        return isNetConnected;
    }

    public void setIsNetConnected(boolean isNetConnected) {
        this.isNetConnected = isNetConnected;
    }

    public boolean getIsIcPlayerLoaded() {
        return isIcPlayerLoaded;
    }

    public void setIsIcPlayerLoaded(boolean isIcPlayerLoaded) {
        this.isIcPlayerLoaded = isIcPlayerLoaded;
    }

    /**
     * 根据课程信息计算当前课程状态.
     */
    private int getCurrentState() {

        // A lessonInfo whose classSessionId ObjectUtils reports as non-empty gives 0 (in class); a
        // null lessonInfo or an empty id gives 1 (after class).
        if (lessonInfo != null) {
            if (ObjectUtils.isNotEmpty(lessonInfo.getClassSessionId())) {
                return CURRENT_START_LESSON_STATE;
            }
        }
        return CURRENT_END_LESSON_STATE;
    }

    public boolean isNeedTransferCourseware() {
        return isNeedTransferCourseware;
    }

    public void setIsNeedTransferCourseware(boolean isNeedTransferCourseware) {
        this.isNeedTransferCourseware = isNeedTransferCourseware;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public ScreenShotInfo getScreenShotInfo() {
        // Locks on this so a screenshot set from one thread is seen by a reader on another thread.
        synchronized (this) {
            return screenShotInfo;
        }
    }

    public void setScreenShotInfo(ScreenShotInfo screenShotInfo) {
        synchronized (this) {
            this.screenShotInfo = screenShotInfo;
        }
    }

    public boolean isCoursewareReady() {
        return isCoursewareReady;
    }

    public void setIsCoursewareReady(boolean isCoursewareReady) {
        this.isCoursewareReady = isCoursewareReady;
    }

    public boolean isCoursewareLoaded() {
        return isCoursewareLoaded;
    }

    public void setCoursewareLoaded(boolean coursewareLoaded) {
        isCoursewareLoaded = coursewareLoaded;
    }

    public Map<String, ComponentInfo> getMap() {
        return map;
    }

    public void setMap(Map<String, ComponentInfo> map) {
        this.map = map;
    }

    /**
     * Call between sessions; afterwards getStudentCurrentLessonState returns 1 because lessonInfo
     * is null, and getNetworkStatus returns -1.
     */
    public void clear() {
        lessonInfo = null;
        userInfo = null;
        isNeedTransferCourseware = false;
        isIcPlayerLoaded = false;
        isCoursewareReady = false;
        isCoursewareLoaded = false;
        studentCurrentLessonState = CURRENT_END_LESSON_STATE;
        networkStatus = NET_WORK_STATUS_INIT;
        versionInfoResponse = null;
        mPassword = null;
        // Uses the synchronized setter rather than assigning the field, so this reset takes the
        // same lock as every other screenshot access.
        setScreenShotInfo(null);
    }
}
