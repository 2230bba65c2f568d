/*
 * Enumerates the states of a class session, each with a numeric code, a display name and a table
 * of states it may move to. Each verb method such as startTeach asks the ClassActManager singleton
 * to change to a fixed target. Each can method checks only this constant's table through
 * ClassStateHelper, so it answers meaningfully only when called on the current state. The tables
 * are built in a static block once all constants exist.
 */
package com.nd.pad.icr.model.state;

import com.nd.pad.icr.model.activities.common.ClassActManager;

/**
 * 课堂状态
 * 
 */
public enum ClassState implements IClassState {
    SIGN_OFF(10, "未登录"),
    WAITING_FOR_TEACHING(30, "等待老师讲课"),
    TEACHING(40, "讲解中"),
    EXERCISING(50, "随堂练习中"),
    SUBJECTTOOL_SYNC(70, "学科工具同步中"),
    CLASS_END(90, "已下课"),
    /**
     * The codes do not follow declaration order: HANDLE is 0 and RESTORING is 1, below SIGN_OFF's
     * 10, so compare states by identity rather than by code order.
     */
    HANDLE(0,  "挂起"),

    RESTORING(1,  "恢复中");

    private int stateCode;
    private String stateName;
    private ClassState[] allowChangeStates;

    static {
        // Runs after all eight constants are constructed, which lets a table name constants
        // declared later, such as CLASS_END from SIGN_OFF; each of the eight gets a table here.
        SIGN_OFF.allowChangeStates =
                new ClassState[] {
                    WAITING_FOR_TEACHING,
                    CLASS_END
                };
        // Apart from RESTORING itself, only WAITING_FOR_TEACHING and HANDLE list RESTORING, so
        // canRestoreState returns false from TEACHING or EXERCISING.
        WAITING_FOR_TEACHING.allowChangeStates =
                new ClassState[] {
                    TEACHING,
                    EXERCISING,
                    CLASS_END,
                    ClassState.SIGN_OFF,
                    ClassState.RESTORING,
                    ClassState.HANDLE,
                    ClassState.SUBJECTTOOL_SYNC
                };
        // TEACHING lists itself, so staying in TEACHING counts as an allowed move; RESTORING is
        // the only other state that lists itself.
        TEACHING.allowChangeStates =
                new ClassState[] {
                    TEACHING,
                    EXERCISING,
                    CLASS_END,
                    ClassState.SIGN_OFF,
                    ClassState.HANDLE,
                    ClassState.SUBJECTTOOL_SYNC
                };
        EXERCISING.allowChangeStates =
                new ClassState[] {
                    TEACHING,
                    CLASS_END,
                    ClassState.SIGN_OFF,
                    ClassState.HANDLE,
                    ClassState.SUBJECTTOOL_SYNC
                };
        SUBJECTTOOL_SYNC.allowChangeStates =
                new ClassState[] {
                    EXERCISING,
                    TEACHING,
                    CLASS_END,
                    ClassState.SIGN_OFF,
                    ClassState.HANDLE
                };
        // CLASS_END can only move to SIGN_OFF, so by these tables a new session after endClass has
        // to pass through signOff and finishLogin again.
        CLASS_END.allowChangeStates =
                new ClassState[] {
                    ClassState.SIGN_OFF
                };
        HANDLE.allowChangeStates =
                new ClassState[] {
                    ClassState.RESTORING,
                    ClassState.SIGN_OFF,
                    CLASS_END
                };
        // RESTORING has the widest table, reaching every one of the eight states, itself included.
        RESTORING.allowChangeStates =
                new ClassState[] {
                    ClassState.WAITING_FOR_TEACHING,
                    TEACHING,
                    EXERCISING,
                    HANDLE,
                    RESTORING,
                    ClassState.SIGN_OFF,
                    CLASS_END,
                    ClassState.SUBJECTTOOL_SYNC
                };
    }

    private ClassState(int stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    /**
     * 退出课堂 -> 未登陆状态
     */
    public boolean signOff() {
        // The change itself goes through ClassActManager; this method does not call canSignOff
        // first.
        return this.changeToState(SIGN_OFF);
    }

    /**
     * 能否退出课堂 -> 未登陆状态
     */
    public boolean canSignOff() {
        return this.isAllowChangeToState(SIGN_OFF);
    }

    /**
     * 完成登录 -> 等待老师讲课状态
     */
    public boolean finishLogin() {
        return this.changeToState(WAITING_FOR_TEACHING);
    }

    /**
     * 能否完成登录 -> 等待讲课状态
     */
    public boolean canFinishLogin() {
        return this.isAllowChangeToState(WAITING_FOR_TEACHING);
    }

    /**
     * 开始讲课 -> 讲课状态
     */
    public boolean startTeach() {
        return this.changeToState(TEACHING);
    }

    /**
     * 能否开始讲课 -> 讲课状态
     */
    public boolean canStartTeach() {
        return this.isAllowChangeToState(TEACHING);
    }

    /**
     * 随堂练习 -> 随堂练习状态
     */
    public boolean startExercise() {
        return this.changeToState(EXERCISING);
    }

    /**
     * 能否随堂练习 -> 随堂练习状态
     */
    public boolean canStartExercise() {
        return this.isAllowChangeToState(EXERCISING);
    }

    public boolean startSubjectToolSync() {
        return this.changeToState(ClassState.SUBJECTTOOL_SYNC);
    }


    public boolean canStartSubjectToolSync() {
        return this.isAllowChangeToState(ClassState.SUBJECTTOOL_SYNC);
    }
    /**
     * 下课
     */
    public boolean endClass() {
        return this.changeToState(CLASS_END);
    }

    /**
     * 能否下课
     */
    public boolean canEndClass() {
        return this.isAllowChangeToState(CLASS_END);
    }

    /**
     * 挂起
     */
    public boolean handle() {
        return this.changeToState(ClassState.HANDLE);
    }

    /**
     * 恢复中
     */
    public boolean restoring() {
        return this.changeToState(ClassState.RESTORING);
    }

    /**
     * 能否恢复状态
     */
    public boolean canRestoreState() {
        return this.isAllowChangeToState(ClassState.RESTORING);
    }

    /**
     * 获取状态码
     */
    @Override
    public int getStateCode() {
        return this.stateCode;
    }

    /**
     * 获取状态名称
     */
    @Override
    public String getStateName() {
        return this.stateName;
    }

    /**
     * 获取可以进入的状态
     */
    @Override
    public IClassState[] getAllowChangeState() {
        return this.allowChangeStates;
    }

    @Override
    public String toString() {
        // For SIGN_OFF this gives 课堂状态【未登录,code=10】.
        return "课堂" + ClassStateHelper.getStateString(this);
    }

    /**
     * 切换到目标状态
     * @param targetState 目标状态
     * @return true => 状态切换成功
     */
    private boolean changeToState(ClassState targetState) {
        // Uses only the target: the constant this is called on is not passed, so signOff on any
        // constant asks for the same change.
        return ClassActManager.getInstance().changeState(targetState);
    }

    /**
     * 是否可以切换到目标状态
     * @param targetState 目标状态
     * @return true => 可以切换
     */
    @Override
    public boolean isAllowChangeToState(IClassState targetState) {
        return ClassStateHelper.isAllowChangeToState(this, targetState);
    }
}
