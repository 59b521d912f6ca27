/*
 * Inert action item used as a separator: it never handles anything, and its name is its id.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;

public final class Separator extends Action implements IActionItem {

	private final String fId;
	private static long fIdPool = 0;
	
	public Separator(String id) {
		// Without an id, one is built from a shared counter, so the first becomes
		// "apt.web.ui.action.Separator.0" and the next ends in ".1".
		fId = id != null ? id : "apt.web.ui.action.Separator." + fIdPool++; //$NON-NLS-1$
	}
	
	@Override
	public boolean canHandle() {
		return false;
	}

	@Override
	public int getStyle() {
		return 16;
	}

	@Override
	public void handle() {
		// no handling	
	}

	@Override
	public String getId() {
		return fId;
	}
	
	@Override
	public String getName() {
		return getId();
	}

}
