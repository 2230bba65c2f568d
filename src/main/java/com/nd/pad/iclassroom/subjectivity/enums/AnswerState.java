/*
 * Enumerates subjective-answer states, each paired with a lowercase string, and converts strings
 * back to constants.
 */
package com.nd.pad.iclassroom.subjectivity.enums;

/**
 * 主观题作答状态
 */
public enum AnswerState {
    UNKNOW("unknow"),
    
    /**
     * 已提交
     */
    COMMITTED("committed"),
    
    /**
     *修改中
     */
    MODIFYING("modifying"),
    
    /**
     * 不完整（气泡出现）
     */
    INCOMPLETE("incomplete"),
    
    /**
     * 书写中（气泡消失）
     */
    WRITING("writing"),
    
    /**
     * 完整（气泡消失）
     */
    COMPLETED("completed");
    
    String state;

	public String getState() {
		return state;
	}
	
	AnswerState(String state){
		this.state = state;
	}
	
	/**
	 * Linear, case-sensitive match on the string; null or unknown text such as "Committed" yields
	 * UNKNOW.
	 */
	public static AnswerState getState(String state){
		for(AnswerState s : AnswerState.values()){
			if(s.getState().equals(state)){
				return s;
			}
		}
		return UNKNOW;
	}
}
