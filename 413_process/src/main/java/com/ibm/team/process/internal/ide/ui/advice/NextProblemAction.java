/*
 * Toolbar action that asks the TeamAdvisorView to select the next problem, considering only the
 * severities that getEnabledSeverities from the base class reports.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

public class NextProblemAction extends SelectProblemAction {

	public NextProblemAction(TeamAdvisorView taview) {
		super(taview);
		setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/next_nav.gif")); //$NON-NLS-1$
		setText(Messages.NextProblemAction_0);
	}

	public void run() {
		fView.selectNextProblem(getEnabledSeverities());
	}
}
