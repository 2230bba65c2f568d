/*
 * Holds the fields of a login request: a uuid, a class session id, a user name, a password, a
 * force-login flag and a device type. Each has a plain getter and setter with no checks.
 */
package com.nd.pad.icr.model.login;

/**
 * Login request to the teacher (act 203).
 */
public class LoginInfoRequest {
    private String uuid;
    private String classSessionId;
    private String userName;
    private String userPwd;
    /**
     * A primitive boolean, so it reads false unless setForceLogin(true) is called; it has no unset
     * state.
     */
    private boolean forceLogin;
    /**
     * A free string; nothing here limits its values.
     */
    private String deviceType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClassSessionId() {
        return classSessionId;
    }

    public void setClassSessionId(String classSessionId) {
        this.classSessionId = classSessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
