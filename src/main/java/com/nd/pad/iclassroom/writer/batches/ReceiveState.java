/*
 * Lists the student answer states under lower-case strings; get() finds the constant for a pushed
 * string by linear search and returns null when none matches, also for null.
 */
package com.nd.pad.iclassroom.writer.batches;

public enum ReceiveState
{
	INCOMPLETE("incomplete"),
	WRITING("writing"),
	COMMITTED("committed"),
	MODIFYING("modifying"),
	RECEIVING("receiving");
	
	private String state;
	
	private ReceiveState(String state)
	{
		this.state = state;
	}
	
	public static ReceiveState get(String state)
	{
		ReceiveState[] r = values();
		for (ReceiveState s : r)
		{
			if(s.state.equals(state))
			{
				return s;
			}
		}
		return null;
	}
	
	public String getState()
	{
		return state;
	}
}
