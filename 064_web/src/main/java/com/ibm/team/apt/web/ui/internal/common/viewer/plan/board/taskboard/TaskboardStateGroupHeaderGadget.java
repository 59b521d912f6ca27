/*
 * Header gadget for a workflow state group column on the taskboard, passing the state group and
 * its excluded-item counts unchanged to the shared board header base.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardStateGroupHeaderGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;

/**
 * @internal
 */
public class TaskboardStateGroupHeaderGadget extends AbstractBoardStateGroupHeaderGadget {

	public TaskboardStateGroupHeaderGadget(IWorkflowStateGroup stateGroup, AbstractBoardViewer.ViewEntryChildIntegers excludedCount) {
		super(stateGroup, excludedCount);
	}

}
