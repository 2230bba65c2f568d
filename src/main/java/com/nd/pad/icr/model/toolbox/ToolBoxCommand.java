/*
 * Plain holder for a map of tool states, each string key mapped to a Boolean flag.
 */
package com.nd.pad.icr.model.toolbox;

import java.util.Map;

public class ToolBoxCommand {
	private Map<String, Boolean> toolState; // ToolBox状态

	public Map<String, Boolean> getToolState() {
		return toolState;
	}

	public void setToolState(Map<String, Boolean> toolState) {
		this.toolState = toolState;
	}
}
