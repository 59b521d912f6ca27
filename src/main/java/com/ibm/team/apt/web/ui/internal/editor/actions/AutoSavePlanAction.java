/*
 * A check-style action that turns its own checked state on or off each time it is handled; it is
 * enabled from the start under the name Auto-Save.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class AutoSavePlanAction extends AbstractAction {
	public final static String	ID	= "com.ibm.team.apt.web.ui.internal.actions.AutoSavePlanAction"; //$NON-NLS-1$

	public AutoSavePlanAction() {
		fName = "Auto-Save";
		setCanHandle(true);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getStyle() {
		return 4;
	}

	@Override
	public void handle() {
		setChecked(!fIsChecked);
	}

}
