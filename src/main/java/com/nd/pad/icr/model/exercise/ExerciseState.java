/*
 * Lists the states of an in-class exercise, each with a code, a name and the states it may move
 * to. The transition methods hand the target state to BaseClassAct.changeState and return its
 * result. isAllowChangeToState delegates to ClassStateHelper, which reads the lists through
 * getAllowChangeState.
 */
package com.nd.pad.icr.model.exercise;

import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.state.ClassStateHelper;
import com.nd.pad.icr.model.state.IClassState;

public enum ExerciseState implements IClassState
{
	/**
	 * Codes run from 1 to 5 in lifecycle order; the names mix identifiers with a Chinese
	 * description.
	 */
	EXAMING(1, "STATE_EXAMING"), ANSWER_COMMITTED(2, "学生已提交答案"), HAND_IN(3, "STATE_EXAM_HAND_IN_ING"), RESULT_PUBLISHED(4,
			"STATE_EXAM_STAT_RESULT"), EXERCISE_FINISH(5, "EXIT");

	/**
	 * The allowed lists are filled here because a constructor cannot refer to constants declared
	 * after it. A null list marks EXERCISE_FINISH as having no further transitions.
	 */
	static
	{
		EXAMING.allowChangeStates = new ExerciseState[] { ANSWER_COMMITTED, HAND_IN, EXERCISE_FINISH };

		ANSWER_COMMITTED.allowChangeStates = new ExerciseState[] { HAND_IN, EXERCISE_FINISH };

		HAND_IN.allowChangeStates = new ExerciseState[] { RESULT_PUBLISHED, EXERCISE_FINISH };

		RESULT_PUBLISHED.allowChangeStates = new ExerciseState[] { EXERCISE_FINISH };

		EXERCISE_FINISH.allowChangeStates = null;
	}

	/**
	 * 课堂状态码
	 */
	private int stateCode;

	/**
	 * 课堂状态名称
	 */
	private String stateName;

	/**
	 * 允许切换的状态列表
	 */
	private ExerciseState[] allowChangeStates;

	/**
	 * 初始化课堂状态
	 * @param classNoticeCode
	 * @param classNoticeName
	 */
	private ExerciseState(int classNoticeCode, String classNoticeName)
	{
		this.stateCode = classNoticeCode;
		this.stateName = classNoticeName;
	}

	/**
	 * The target does not depend on the receiving constant; for example, EXERCISE_FINISH.start(a)
	 * still requests EXAMING, and the activity decides whether to accept it.
	 */
	public boolean start(BaseClassAct activity)
	{
		return changeToState(activity, EXAMING);
	}

	public boolean submit(BaseClassAct activity)
	{
		return changeToState(activity, ANSWER_COMMITTED);
	}
	
	public boolean handIn(BaseClassAct activity)
	{
		 return changeToState(activity, HAND_IN);
	}

	public boolean publishResult(BaseClassAct activity)
	{
		return changeToState(activity, RESULT_PUBLISHED);
	}

	public boolean exit(BaseClassAct activity)
	{
		return changeToState(activity, EXERCISE_FINISH);
	}
	
	@Override
	public int getStateCode()
	{
		return stateCode;
	}

	@Override
	public String getStateName()
	{
		return stateName;
	}

	/**
	 * Returns null for EXERCISE_FINISH, so callers must handle a missing list.
	 */
	@Override
	public IClassState[] getAllowChangeState()
	{
		return allowChangeStates;
	}

	@Override
	public String toString()
	{
		return "随堂练习" + ClassStateHelper.getStateString(this);
	}

	private boolean changeToState(BaseClassAct activity, ExerciseState targetState)
	{
		return activity.changeState(targetState);
	}

	@Override
	public boolean isAllowChangeToState(IClassState targetState)
	{
		return ClassStateHelper.isAllowChangeToState(this, targetState);
	}
}
