/*
 * Mutable holder for an exercise's synced status: extension data, an answer MD5 string, a list of
 * FileData, an integer state, a page name, and start, stop and submit timestamps.
 */
package com.nd.pad.icr.model.exercise;

import java.util.ArrayList;

public class ExerciseSyncState
{
	private String extendData;
	private String answerMd5;
	/**
	 * Starts as an empty list, so getFiles is non-null until setFiles(null). getFiles returns this
	 * list itself, not a copy.
	 */
	private ArrayList<FileData> files = new ArrayList<FileData>();
	/**
	 * A plain int; nothing here ties it to ExerciseState codes.
	 */
	private int exerciseState;
	private String pageName;
	/**
	 * The three timestamps default to 0 until set.
	 */
	private long startTimestamp;
	private long stopTimestamp;
	private long submitTimestamp;

	public String getExtendData()
	{
		return extendData;
	}

	public void setExtendData(String extendData)
	{
		this.extendData = extendData;
	}

	public ArrayList<FileData> getFiles()
	{
		return files;
	}

	public void setFiles(ArrayList<FileData> files)
	{
		this.files = files;
	}

	public int getExerciseState()
	{
		return exerciseState;
	}

	public void setExerciseState(int exerciseState)
	{
		this.exerciseState = exerciseState;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setPageName(String pageName)
	{
		this.pageName = pageName;
	}

	public long getStartTimestamp()
	{
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp)
	{
		this.startTimestamp = startTimestamp;
	}

	public long getStopTimestamp()
	{
		return stopTimestamp;
	}

	public void setStopTimestamp(long stopTimestamp)
	{
		this.stopTimestamp = stopTimestamp;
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

}
