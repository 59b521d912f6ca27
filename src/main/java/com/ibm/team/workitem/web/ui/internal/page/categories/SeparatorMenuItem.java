/*
 * A menu action with an empty name whose handle() does nothing. It is created with
 * setCanHandle(false), so it is not offered as runnable.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class SeparatorMenuItem extends AbstractAction {
	private static final String ID = Types.getName(SeparatorMenuItem.class); 

	public SeparatorMenuItem() {
		setName(""); 
		setCanHandle(false);
	}

	public String getId() {
		return ID;
	}
	
	public void handle() {
	}

	public int getStyle() {
		return 16;
	}	
}
