/*
 * Plain mutable bean with eight independent string fields filled from a login reply; nothing is
 * derived or validated, and every field is null until its setter runs. Any combination of the
 * fields may be missing, so callers must not assume one field is present because another is.
 */
package com.nd.pad.icr.model.user;

/**
 * The logged-in student, as the teacher's login reply gives it.
 */
public class UserInfo {
    private String userId;
    /**
     * Real and nick names are kept separately; neither is filled in from the other when one is
     * missing.
     */
    private String realName;
    private String nickName;
    private String gradeName;
    private String className;
    private String groupName;
    private String orgUserCode;
    /**
     * Kept as the raw string; this class does not decode it.
     */
    private String orgSex;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Kept apart from userId; the two are not linked or checked against each other here.
     */
    public String getOrgUserCode() {
        return orgUserCode;
    }

    public void setOrgUserCode(String orgUserCode) {
        this.orgUserCode = orgUserCode;
    }

    public String getOrgSex() {
        return orgSex;
    }

    public void setOrgSex(String orgSex) {
        this.orgSex = orgSex;
    }
}
