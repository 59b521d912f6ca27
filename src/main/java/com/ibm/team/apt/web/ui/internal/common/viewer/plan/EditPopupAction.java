/*
 * Wraps another action and keeps its behaviour, but always reports the fixed name "Edit Work
 * Item".
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.web.ui.actions.ActionDelegate;

public class EditPopupAction extends ActionDelegate {
	public EditPopupAction(IAction action) {
		super(action);
	}

	@Override
	public String getName() {
		return "Edit Work Item";
	} 
}
