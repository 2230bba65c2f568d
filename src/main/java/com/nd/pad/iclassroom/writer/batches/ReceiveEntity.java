/*
 * Holds one student's collection progress: the user id, the current ReceiveState, the time the
 * submit request was sent, and the needShow flag, which a refresh sets so the answer is shown once
 * it arrives.
 */
package com.nd.pad.iclassroom.writer.batches;

public class ReceiveEntity
{

	private String userId;
	private ReceiveState state;
	/**
	 * Zero until a request is sent; TimeOutTask measures TIME_OUT from this value.
	 */
	private long startTime;
	private int timeOutNumber;
	private boolean needShow;
	
	public ReceiveEntity(String userId)
	{
		this.userId = userId;
		this.needShow = false;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public void setState(ReceiveState state)
	{
		this.state = state;
	}
	
	public ReceiveState getState()
	{
		return state;
	}
	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	
	public long getStartTime()
	{
		return startTime;
	}

	public void setTimeOutNumber(int timeOutNumber)
	{
		this.timeOutNumber = timeOutNumber;
	}
	
	public int getTimeOutNumber()
	{
		return timeOutNumber;
	}
	
	public void setNeedShow(boolean show)
	{
		this.needShow = show;
	}
	
	public boolean isNeedShow()
	{
		return needShow;
	}
}
