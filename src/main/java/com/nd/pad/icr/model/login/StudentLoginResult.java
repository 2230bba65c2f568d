/*
 * Lists the results of a student login, each with a numeric code and a Chinese message, and finds
 * a result by its code. Codes run from 0 for success to 4 for an account already logged in.
 */
package com.nd.pad.icr.model.login;

public enum StudentLoginResult {
    SUCCESS(0, "登录成功"),

    // 账号不存在
    FAIL_USERNAME(1, "账号不存在"),

    // 密码错误
    FAIL_PASSWORD(2, "密码错误"),

    // SessionId 无效
    FAIL_INVALID_SESSION_ID(3, "会话ID无效"),

    // 已登录
    FAIL_ALREADY_LOGIN(4, "该账号已登录");

    private int code;

    private String message;

    StudentLoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear search over values(); an unknown code such as 5 or -1 returns null.
     */
    public static StudentLoginResult getResultByCode(int resultCode) {
        for (StudentLoginResult result : StudentLoginResult.values()) {
            if (result.getCode() == resultCode) {
                return result;
            }
        }

        return null;
    }

}
