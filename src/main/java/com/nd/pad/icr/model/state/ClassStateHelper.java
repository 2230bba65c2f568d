/*
 * Static helpers shared by the state enums: one formats a state's name and code, and the other
 * checks a target against the source's allowed table.
 */
package com.nd.pad.icr.model.state;

/**
 *
 * 课堂状态工具类
 */
public final class ClassStateHelper {
    private ClassStateHelper() {
        super();
    }

    /**
     * 根据ClassState获取状态的名称
     * @param state 课堂状态
     * @return 状态字符串
     */
    public static String getStateString(IClassState state) {
        return "状态【" + state.getStateName()
                + ",code=" + state.getStateCode() + "】";
    }

    /**
     *
     * @param sourceState 当前所处的状态
     * @param targetState 将要切换的目标状态
     * @return true => 状态可以进入
     */
    public static boolean isAllowChangeToState(IClassState sourceState, IClassState targetState) {
        // A null or empty table yields false, and matching is by reference; for example,
        // ResponderState END to UPDATE gives false because END allows only INIT and START.
        boolean result = false;
        IClassState[] allowChangeStates = sourceState.getAllowChangeState();
        if (null != allowChangeStates && allowChangeStates.length > 0) {
            for (IClassState state : allowChangeStates) {
                if (state == targetState) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
