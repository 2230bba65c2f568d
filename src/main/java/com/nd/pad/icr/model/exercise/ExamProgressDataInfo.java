/*
 * Wraps a list of ExamProgressData entries; the list is null until setData is called.
 */
package com.nd.pad.icr.model.exercise;

import java.util.List;

public class ExamProgressDataInfo
{

	private List<ExamProgressData> data;

	public List<ExamProgressData> getData()
	{
		return data;
	}

	public void setData(List<ExamProgressData> data)
	{
		this.data = data;
	}
}
