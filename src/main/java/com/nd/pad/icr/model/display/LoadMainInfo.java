/*
 * Mutable holder for four strings: url, reference path, state token and start page index. It does
 * no validation, keeps the page index as text, and leaves every field null until it is set.
 */
package com.nd.pad.icr.model.display;

public class LoadMainInfo
{
	private String url;
	private String refPath;
	private String stateToken;
	private String startPageIndex;
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public String getRefPath()
	{
		return refPath;
	}
	public void setRefPath(String refPath)
	{
		this.refPath = refPath;
	}
	public String getStateToken()
	{
		return stateToken;
	}
	public void setStateToken(String stateToken)
	{
		this.stateToken = stateToken;
	}
	public String getStartPageIndex()
	{
		return startPageIndex;
	}
	public void setStartPageIndex(String startPageIndex)
	{
		this.startPageIndex = startPageIndex;
	}
	
	
}
