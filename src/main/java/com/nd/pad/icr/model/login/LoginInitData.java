/*
 * Holds the login screen's state: the account and password, the save-info and auto-login choices,
 * whether a login is running, a tip message, network status and a login count. It is a plain
 * holder, and its only logic is the defaults of false for network status and 0 for the login
 * count.
 */
package com.nd.pad.icr.model.login;

public class LoginInitData {

    /**
     * 账  号
     */
    private String name;

    /**
     * 密  码
     */
    private String password;

    /**
     * 是否保存账号密码
     */
    private boolean saveLoginInfo;

    /**
     * 是否自动登录
     */
    private boolean autoLogin;

    /**
     * 是否正在登录
     */
    private boolean isLogining;

    /**
     * 登录时的提示信息
     */
    private String tipMessage;

    /**
     * 是否已连接网络
     */
    private boolean isNetConnected = false;

    /**
     * 登录次数
     */
    private int loginCount = 0;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSaveLoginInfo() {
        return saveLoginInfo;
    }

    public void setSaveLoginInfo(boolean saveLoginInfo) {
        this.saveLoginInfo = saveLoginInfo;
    }

    public boolean getIsLogining() {
        return isLogining;
    }

    public void setIsLogining(boolean logining) {
        isLogining = logining;
    }

    public String getTipMessage() {
        return tipMessage;
    }

    public void setTipMessage(String tipMessage) {
        this.tipMessage = tipMessage;
    }

    public boolean getIsNetConnected() {
        return isNetConnected;
    }

    public void setIsNetConnected(boolean isNetConnected) {
        this.isNetConnected = isNetConnected;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
