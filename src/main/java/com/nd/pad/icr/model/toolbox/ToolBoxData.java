/*
 * Plain holder for the toolbox menu, kept as a list of ToolItemEntity entries.
 */
package com.nd.pad.icr.model.toolbox;

import java.util.List;

public class ToolBoxData {
	private List<ToolItemEntity> menu; // ToolBox data

	public List<ToolItemEntity> getMenu() {
		return menu;
	}

	public void setMenu(List<ToolItemEntity> menu) {
		this.menu = menu;
	}
}
