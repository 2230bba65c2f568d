/*
 * Holds a uuid, an int result code and the UserInfo of the user, each behind a plain getter and
 * setter.
 */
package com.nd.pad.icr.model.login;

import com.nd.pad.icr.model.user.UserInfo;

/**
 * The teacher's login reply; resultCode is a StudentLoginResult code.
 */
public class LoginInfoResponse {
    private String uuid;
    /**
     * Stays 0 until set.
     */
    private int resultCode;
    /**
     * Null until set, so a caller checks it before use.
     */
    private UserInfo userInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
