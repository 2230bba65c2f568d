/*
 * Mutable holder for one answer submission: sub-exam id, answer text and its MD5 string, submit
 * timestamp, submit flag and a type string.
 */
package com.nd.pad.icr.model.exercise;

public class SubmitRequest
{
	private String subExamId;

	private String answerMd5;

	/**
	 * Defaults to 0 until set.
	 */
	private long submitTimestamp;

	private String answer;
	
	/**
	 * Read and written through getIsSubmit and setIsSubmit.
	 */
	private boolean isSubmit;
	
	private String type;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean getIsSubmit()
	{
		return isSubmit;
	}

	public void setIsSubmit(boolean isSubmit)
	{
		this.isSubmit = isSubmit;
	}

	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}

	public long getSubmitTimestamp()
	{
		return submitTimestamp;
	}

	public void setSubmitTimestamp(long submitTimestamp)
	{
		this.submitTimestamp = submitTimestamp;
	}

	public String getAnswerMd5()
	{
		return answerMd5;
	}

	public void setAnswerMd5(String answerMd5)
	{
		this.answerMd5 = answerMd5;
	}

	public String getSubExamId()
	{
		return subExamId;
	}

	public void setSubExamId(String subExamId)
	{
		this.subExamId = subExamId;
	}

}
