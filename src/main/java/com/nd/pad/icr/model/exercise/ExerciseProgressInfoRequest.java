/*
 * Mutable holder for three strings: an exam id, a history summary and a params string. Nothing is
 * validated, and each field stays null until set.
 */
package com.nd.pad.icr.model.exercise;

public class ExerciseProgressInfoRequest
{
	private String examId;
	private String historySummary;
	private String params;

	public String getExamId()
	{
		return examId;
	}

	public void setExamId(String examId)
	{
		this.examId = examId;
	}

	public String getHistorySummary()
	{
		return historySummary;
	}

	public void setHistorySummary(String historySummary)
	{
		this.historySummary = historySummary;
	}

	public String getParams()
	{
		return params;
	}

	public void setParams(String params)
	{
		this.params = params;
	}
}
