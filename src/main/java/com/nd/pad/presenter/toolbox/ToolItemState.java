/*
 * Holds a tool-key to enabled-flag map, named like the toolState object in changeState messages.
 */
package com.nd.pad.presenter.toolbox;

import java.util.Map;

class ToolItemState {
	
	private Map<String, Boolean> toolState;

	public Map<String, Boolean> getToolState() {
		return toolState;
	}

	public void setToolState(Map<String, Boolean> toolState) {
		this.toolState = toolState;
	}

}
