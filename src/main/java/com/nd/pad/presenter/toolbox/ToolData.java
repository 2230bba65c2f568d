/*
 * Holds a menu's top-level entry list behind a plain getter and setter.
 */
package com.nd.pad.presenter.toolbox;

import java.util.List;

class ToolData {
	
	private List<ToolItemEntity> menu;

	public List<ToolItemEntity> getMenu() {
		return menu;
	}

	public void setMenu(List<ToolItemEntity> data) {
		this.menu = data;
	}
}
