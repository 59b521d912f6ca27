/*
 * Inert placeholder menu entry showing the localized loading label. Its id is its class name, it
 * has no icon, and it is never handleable or checked, so its handle does nothing.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;

public class PendingMenuItem extends DojoObject implements IMenuItem {

	public static final String ID = Types.getName(PendingMenuItem.class);

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void handle() {
		//nothing
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public String getName() {
		return Messages.PendingMenuItem_LABEL;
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
	public boolean isChecked() {
		return false;
	}

}
