/*
 * Base "Remove" action for a configuration element in a grid viewer. It is enabled only for a
 * non-null element. handle() removes that element from the plan mode held in the viewer's input,
 * which subclasses reach through getPlanMode().
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

class RemoveConfigurationElementAction extends AbstractAction {

	protected final GridViewer fViewer;
	protected Object fElement;

	
	public RemoveConfigurationElementAction(GridViewer viewer, Object element) {
		fViewer = viewer;
		fElement = element;
		setCanHandle(fElement != null);
		setName("Remove");
		setIcon(EditorConfigImagePool.REMOVE);
	}
	
	@Override
	public String getId() {
		return "apt.config.configurationElement.remove";
	}

	public int getStyle() {
		return 1;
	}
	
	@Override
	public void handle() {
		ResolvedPlanMode planMode = getPlanMode();
		planMode.removeConfigurationElement(fElement);
	}
	
	protected ResolvedPlanMode getPlanMode() {
		// The viewer's input must be a PlanModeEditData, or this cast fails.
		PlanModeConfigWidget.PlanModeEditData input = (PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput();
		return input.planMode;
	}

}
