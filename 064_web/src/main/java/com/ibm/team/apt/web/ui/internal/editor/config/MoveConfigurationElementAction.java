/*
 * Menu action that moves a column description one step up or down in the plan mode's column list,
 * enabled or disabled from the column's position at construction.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

class MoveConfigurationElementAction extends AbstractAction {

	public MoveConfigurationElementAction(GridViewer viewer, IColumnDescription desc, boolean up) {
		fViewer= viewer;
		fColumnDesc= desc;
		fUp= up;
		IColumnDescription[] columnDescs= getPlanMode().getConfigurationElements(IColumnDescription.class);
		for (int i= 0; i<columnDescs.length; i++) {
			IColumnDescription otherDesc= columnDescs[i];
			if (otherDesc.getIdentifier()==fColumnDesc.getIdentifier()) {
				// Index 0 never moves, and up needs i>1 so nothing is moved into index 0; with
				// four columns, index 1 can only go down and index 3 only up.
				if (i==0){
					setCanHandle(false);
				} else {
					if (up) {
						setCanHandle(i>1);
					} else {
						setCanHandle(i<columnDescs.length-1);
					}
				}
				break;
			}
		}
		setName(up ? Messages.MoveConfigurationElementAction_NAME_UP : Messages.MoveConfigurationElementAction_NAME_DOWN);
		setIcon(up ? EditorConfigImagePool.MOVE_UP : EditorConfigImagePool.MOVE_DOWN);
	}

	@Override
	public String getId() {
		// Appends fUp, so the up and down actions get distinct ids ending in true or false.
		return Types.getName(MoveConfigurationElementAction.class)+fUp;
	}
	
	public int getStyle() {
		return 1;
	}
	
	@Override
	public void handle() {
		getPlanMode().moveConfigurationElement(fColumnDesc, fUp);
	}
	
	/**
	 * Reads the viewer's input on each call; that input must be a PlanModeEditData.
	 */
	private ResolvedPlanMode getPlanMode() {
		PlanModeConfigWidget.PlanModeEditData input= (PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput();
		return input.planMode;
	}

	
	private final GridViewer fViewer;
	private final boolean fUp;
	private final IColumnDescription fColumnDesc;
}
