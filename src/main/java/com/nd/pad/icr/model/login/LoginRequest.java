/*
 * Describes one login attempt: the account and password, the save-info and auto-login choices, a
 * force-login flag, and a request code saying where the login came from. The code starts at 1, the
 * value of FROM_LOGIN, so a request counts as coming from the login window unless it is changed.
 */
package com.nd.pad.icr.model.login;

public class LoginRequest {

    /**
     * 请求登录的来源：登录窗口
     */
    public static final int FROM_LOGIN = 1;

    /**
     * 请求登录的来源：显示页
     */
    public static final int FROM_DISPLAY = 2;

    /**
     * 请求登录的来源
     */
    private int requestCode = 1;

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
     * 是否强制登录
     */
    private boolean isForceLogin;


    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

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

    public boolean getIsForceLogin() {
        return isForceLogin;
    }

    public void setIsForceLogin(boolean isForceLogin) {
        this.isForceLogin = isForceLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
