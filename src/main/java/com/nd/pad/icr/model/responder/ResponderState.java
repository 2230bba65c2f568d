/*
 * Tracks an answer-device session as a five-value enum whose static tables list the states each
 * may move to, with ClassStateHelper reading those tables. responderStart, responderUpdate and
 * responderEnd pass a target constant to the given BaseClassAct's changeState. When that returns
 * true, they write or clear the id field on the START, UPDATE and END constants, so that id is
 * shared by every caller in the process.
 */
package com.nd.pad.icr.model.responder;

import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.state.ClassStateHelper;
import com.nd.pad.icr.model.state.IClassState;

/**
 * 答题器状态
 *
 */
public enum ResponderState implements IClassState {
    INIT(0, "init"),
    START(1, "start"),
    UPDATE(2, "update"),
    END(3, "end"),
    RESTORE(4, "restore");

    static {
        // Filled in a static block because a constructor cannot name constants declared after it;
        // RESTORE gets no table, so its list stays null and ClassStateHelper reports no move as
        // allowed from it.
        INIT.allowChangeStates = new ResponderState[]{START, UPDATE, END};
        START.allowChangeStates = new ResponderState[]{START, INIT, UPDATE, END};
        UPDATE.allowChangeStates = new ResponderState[]{INIT, START, END};
        END.allowChangeStates = new ResponderState[]{INIT, START};
    }
    private int stateCode;
    private String stateName;
    private ResponderState[] allowChangeStates;

    private String id;

    private ResponderState(int stateCode, String stateName) {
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

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return ClassStateHelper.getStateString(this);
    }

    /**
     * 答题器状态变化为 发题/更新发题
     * @param activity 基础Activity
     * @param id 答题器ID
     * @return true 发题/更新发题成功
     */
    public boolean responderUpdate(BaseClassAct activity, String id) {
        boolean result = changeToState(activity, UPDATE);
        if (result) {
            // The id is stored on UPDATE whatever constant this method was called on; START keeps
            // its own id until responderEnd clears both.
            UPDATE.id = id;
        }
        return result;
    }

    /**
     * 答题器状态变化为 收题
     * @param activity 基础Activity
     * @return true 收题成功
     */
    public boolean responderEnd(BaseClassAct activity) {
        boolean result = changeToState(activity, END);
        if (result) {
            // INIT and RESTORE ids are never set here, so only these three are cleared.
            START.id = null;
            UPDATE.id = null;
            END.id = null;
        }
        return result;
    }

    /**
     * 答题器状态变化为 发题
     * @param activity 基础Activity
     * @param id 答题器ID
     * @return true 发题成功
     */
    public boolean responderStart(BaseClassAct activity, String id) {
        boolean result = changeToState(activity, START);
        if (result) {
            START.id = id;
        }
        return result;
    }
    /**
     * 状态变化
     * @param activity 基础Activity
     * @param targetState 目标状态
     * @return true 状态变化成功
     */
    private boolean changeToState(BaseClassAct activity, ResponderState targetState) {
        return activity.changeState(targetState);
    }

    @Override
    public boolean isAllowChangeToState(IClassState targetState) {
        return ClassStateHelper.isAllowChangeToState(this, targetState);
    }
}
