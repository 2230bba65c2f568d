/*
 * Data holder pairing a class session id with a list of ActivityStateInfo entries; the list is
 * stored and returned as given, without a copy.
 */
package com.nd.pad.icr.model.state;

import java.util.List;

public class ClassStateSyncInfo {

	private String classSessionId;
	private List<ActivityStateInfo> activities;
	public String getClassSessionId() {
		return classSessionId;
	}
	public void setClassSessionId(String classSessionId) {
		this.classSessionId = classSessionId;
	}
	public List<ActivityStateInfo> getActivities() {
		return activities;
	}
	public void setActivities(List<ActivityStateInfo> activities) {
		this.activities = activities;
	}
}
