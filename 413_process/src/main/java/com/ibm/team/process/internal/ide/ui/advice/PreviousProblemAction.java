/*
 * Toolbar action that asks the TeamAdvisorView to select the previous problem, considering only
 * the severities that getEnabledSeverities from the base class reports.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

public class PreviousProblemAction extends SelectProblemAction {

	public PreviousProblemAction(TeamAdvisorView taview) {
		super(taview);
		setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/prev_nav.gif")); //$NON-NLS-1$
		setText(Messages.PreviousProblemAction_0);	
	}

	public void run() {
		fView.selectPreviousProblem(getEnabledSeverities());
	}
}
