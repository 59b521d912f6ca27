/*
 * Menu item used only as a named group heading: style 48 makes PopupMenu.createMenuItem build a
 * SectionMenuItem labelled with getName(), which returns the id, and it can never run an action.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

public class Section extends DojoObject implements IToolBarItem, IMenuItem, IActionItem {
	
	private String fId;
	
	public Section(String id) {
		assert(id != null && id.length() > 0);
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public String getName() {
		return getId();
	}

	public String getIconUrl() {
		return null;
	}

	public boolean canHandle() {
		return false;
	}

	public void handle() {
		// do nothing
	}

	public int getStyle() {
		return 48;
	}
	
	public boolean isChecked() {
		return false;
	}
}
