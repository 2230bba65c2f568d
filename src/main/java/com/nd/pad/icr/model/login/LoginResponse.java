/*
 * Holds the screens' login view: a message, a logining flag, a login count, a network flag and a
 * LoginState.
 */
package com.nd.pad.icr.model.login;

/**
 * Login progress and result for the screens.
 */
public class LoginResponse {
    private String message;
    private boolean logining;
    /**
     * Stays 0 until set; nothing here increments it.
     */
    private int loginCount;
    private boolean netConnected;
    /**
     * Null until set.
     */
    private LoginState loginState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The boolean accessors use getIs and setIs names, so bean-style property names are isLogining
     * and isNetConnected, not the field names.
     */
    public boolean getIsLogining() {
        return logining;
    }

    public void setIsLogining(boolean logining) {
        this.logining = logining;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public boolean getIsNetConnected() {
        return netConnected;
    }

    public void setIsNetConnected(boolean netConnected) {
        this.netConnected = netConnected;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public void setLoginState(LoginState loginState) {
        this.loginState = loginState;
    }
}
