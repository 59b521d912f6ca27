/*
 * Placeholder item whose style 16 makes PopupMenu.createMenuItem build a MenuSeparator, and which
 * SimplePopupMenuManager.getItems drops when it is first, last or follows another separator.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

public class Separator extends DojoObject implements IToolBarItem, IMenuItem, IActionItem {
	
	private String fId;
	
	public Separator(String id) {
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
		return 16;
	}
	
	public boolean isChecked() {
		return false;
	}
}
