/*
 * Defines the login states and, for each one, the states it may change to. Transitions go through
 * the activity's changeState, and each helper updates the shared attempt data only when that call
 * returns true. The uuid is kept on LOG_IN_ING and the fail reason on LOG_IN_FAILED, so every
 * constant reads the same two values.
 */
package com.nd.pad.icr.model.login;

import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.state.ClassStateHelper;
import com.nd.pad.icr.model.state.IClassState;

public enum LoginState implements IClassState {

    SIGN_OFF(0, "未登录"),

    LOG_IN_ING(1, "登录中"),

    LOG_IN_FAILED(2, "登录失败"),

    LOG_IN_SUCCESS(3, "登录成功"),

    LOG_IN_CONFIRM(4, "登录待确认");

    private int stateCode;
    private String stateName;

    /**
     * Set in the static block below, which runs after all the constants are built, because the
     * lists refer to constants declared later.
     */
    private LoginState[] allowChangeStates;
    /**
     * Read and written only through LOG_IN_ING and LOG_IN_FAILED, so these act as global values
     * for all constants, not per state.
     */
    private String uuid, failReason;

    // 初始化每个状态对象准许切换的状态
    static {
        SIGN_OFF.allowChangeStates = new LoginState[]{LOG_IN_ING};
        LOG_IN_ING.allowChangeStates = new LoginState[]{LOG_IN_FAILED, LOG_IN_SUCCESS, LOG_IN_CONFIRM};
        LOG_IN_FAILED.allowChangeStates = new LoginState[]{LOG_IN_ING, SIGN_OFF};
        LOG_IN_CONFIRM.allowChangeStates = new LoginState[]{SIGN_OFF, LOG_IN_ING, LOG_IN_FAILED};
    }

    LoginState(int stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    @Override
    public int getStateCode() {
        return stateCode;
    }

    @Override
    public String getStateName() {
        return stateName;
    }

    @Override
    public IClassState[] getAllowChangeState() {
        return this.allowChangeStates;
    }

    public String getUuid() {
        // Returns LOG_IN_ING's uuid whichever constant it is called on, for example
        // SIGN_OFF.getUuid().
        return LOG_IN_ING.uuid;
    }

    public String getFailReason() {
        return LOG_IN_FAILED.failReason;
    }

    @Override
    public String toString() {
        // Prefixes the helper's state string with the Chinese word for login.
        return "登录" + ClassStateHelper.getStateString(this);
    }

    /**
     * Records the attempt's uuid and clears any old fail reason, but only after the activity
     * accepts the change; on false nothing is touched.
     */
    public boolean loginStart(BaseClassAct activity, String uuid) {
        boolean ret = changeToState(activity, LoginState.LOG_IN_ING);
        if (ret) {
            LoginState.LOG_IN_ING.uuid = uuid;
            LoginState.LOG_IN_FAILED.failReason = null;
        }
        return ret;
    }

    /**
     * Drops the attempt's uuid and stores the reason, so a later getFailReason on any constant
     * returns it.
     */
    public boolean loginFailed(BaseClassAct activity, String reason) {
        boolean ret = changeToState(activity, LoginState.LOG_IN_FAILED);
        if (ret) {
            LoginState.LOG_IN_ING.uuid = null;
            LoginState.LOG_IN_FAILED.failReason = reason;
        }
        return ret;
    }

    /**
     * Success, sign-off and confirm all clear both the uuid and the fail reason once the change is
     * accepted.
     */
    public boolean loginSuccess(BaseClassAct activity) {
        boolean ret = changeToState(activity, LoginState.LOG_IN_SUCCESS);
        if (ret) {
            LoginState.LOG_IN_ING.uuid = null;
            LoginState.LOG_IN_FAILED.failReason = null;
        }
        return ret;
    }

    public boolean signOff(BaseClassAct activity) {
        boolean ret = changeToState(activity, LoginState.SIGN_OFF);
        if (ret) {
            LoginState.LOG_IN_ING.uuid = null;
            LoginState.LOG_IN_FAILED.failReason = null;
        }
        return ret;
    }

    /**
     * The activity decides whether the transition happens; its boolean is passed straight back.
     */
    private boolean changeToState(BaseClassAct activity, LoginState state) {
        return activity.changeState(state);
    }

    @Override
    public boolean isAllowChangeToState(IClassState state) {
        return ClassStateHelper.isAllowChangeToState(this, state);
    }

    public boolean loginConfirm(BaseClassAct activity) {
        boolean ret = changeToState(activity, LoginState.LOG_IN_CONFIRM);
        if (ret) {
            LoginState.LOG_IN_ING.uuid = null;
            LoginState.LOG_IN_FAILED.failReason = null;
        }
        return ret;
    }

}
