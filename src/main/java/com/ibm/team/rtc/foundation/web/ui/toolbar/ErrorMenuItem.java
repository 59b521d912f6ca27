/*
 * Placeholder menu entry added when deferred loading fails. Its id is its class name, it shows the
 * localized error label without an icon, and it is never handleable or checked, so selecting it
 * does nothing.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;

public class ErrorMenuItem extends DojoObject implements IMenuItem {

	public static final String ID = Types.getName(ErrorMenuItem.class);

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
		return Messages.ErrorMenuItem_LABEL;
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
