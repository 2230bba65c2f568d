/*
 * Defines the pre-class login states as an enum, each with a numeric code, a display name and the
 * states it may move to. Transition checks go through ClassStateHelper. The three named transition
 * methods each pass their target state to BaseClassAct.changeState and return its result.
 */
package com.nd.pad.icr.model.classbegin;

import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.state.ClassStateHelper;
import com.nd.pad.icr.model.state.IClassState;

public enum ClassBeginState implements IClassState {
    /**
     * 初始状态，等待上课
     */
    DEFAULT(0, "等待上课"),
    /**
     * 切换帐号
     */
    CHANGE_ACCOUNT(1, "切换帐号"),

    /**
     * 等待登录
     */
    WAIT_LOGIN(2, "等待登录");

    private int stateCode;
    private String stateName;

    /**
     * Filled in the static block because an enum constructor cannot name constants declared after
     * it. DEFAULT may move only to CHANGE_ACCOUNT, CHANGE_ACCOUNT to DEFAULT or WAIT_LOGIN, and
     * WAIT_LOGIN to nothing.
     */
    private ClassBeginState[] allowChangeStates;

    static {
        DEFAULT.allowChangeStates = new ClassBeginState[]{CHANGE_ACCOUNT};
        CHANGE_ACCOUNT.allowChangeStates = new ClassBeginState[]{DEFAULT, WAIT_LOGIN};
        WAIT_LOGIN.allowChangeStates = new ClassBeginState[]{};
    }

    ClassBeginState(int stateCode, String stateName) {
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
        return allowChangeStates;
    }

    @Override
    public String toString() {
        // Prefixes the helper's state text with the word for login, so log lines show which state
        // machine the state belongs to.
        return "登录" + ClassStateHelper.getStateString(this);
    }

    @Override
    public boolean isAllowChangeToState(IClassState classState) {
        return ClassStateHelper.isAllowChangeToState(this, classState);
    }

    public boolean prepareChangeAccount(BaseClassAct baseClassAct) {
        return changeToState(baseClassAct, CHANGE_ACCOUNT);
    }

    public boolean gotoDefault(BaseClassAct baseClassAct) {
        return changeToState(baseClassAct, DEFAULT);
    }

    public boolean teacherOnline(BaseClassAct baseClassAct) {
        return changeToState(baseClassAct, WAIT_LOGIN);
    }

    /**
     * The returned flag is whatever BaseClassAct.changeState reports; no transition check is made
     * here before the call.
     */
    private boolean changeToState(BaseClassAct baseClassAct, ClassBeginState classBeginState) {
        return baseClassAct.changeState(classBeginState);
    }
}
