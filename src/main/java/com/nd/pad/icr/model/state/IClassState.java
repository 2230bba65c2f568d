package com.nd.pad.icr.model.state;

/**
 * 课堂状态接口
 *
 */
public interface IClassState {
    /**
     * 获取状态码
     * @return 状态码
     */
    int getStateCode();

    /**
     * 获取状态名称
     * @return 状态名称
     */
    String getStateName();

    /**
     * 获取状态可能前往的状态
     * @return 可切换的状态
     */
    IClassState[] getAllowChangeState();

    /**
     * 判断是否可以切换到目标状态
     * @param targetState 目标状态
     * @return true => 可以切换
     */
    boolean isAllowChangeToState(IClassState targetState);
}
