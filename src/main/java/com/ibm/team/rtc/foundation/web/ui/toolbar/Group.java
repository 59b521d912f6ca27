/*
 * Named section marker for toolbars and menus, whose non-empty id also serves as its label. It has
 * no icon and cannot be handled. ActionItemManager.computeIndex treats its style 64 as a section
 * boundary, so items added with a group's id as the path go just before the next boundary.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

public class Group extends DojoObject implements IToolBarItem,IMenuItem,IActionItem {
	
	private String fId;
	
	public Group(String id){
		assert id!=null && id.length()>0;
		fId = id;
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return getId();
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	@Override
	public boolean canHandle() {
		return false;
	}

	@Override
	public void handle() {}

	@Override
	public int getStyle() {
		return 64;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

}
