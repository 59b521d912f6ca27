/*
 * Wraps a WorkflowStateDTO and classifies it by comparing the DTO's stateGroup code with flag
 * constants, using equality with a single flag per method.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.web.client.internal.dto.WorkflowStateDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WorkflowState extends UIItem<WorkflowStateDTO> implements IWorkflowState {
	
	public static final int OPEN_STATES= 1;
	public static final int CLOSED_STATES= 2;
	public static final int IN_PROGRESS_STATES= 4;
	/**
	 * ALL_STATES is 1 | 2 | 4 = 7. Because the is-methods test equality, a stateGroup of 7 makes
	 * all three return false.
	 */
	public static final int ALL_STATES= OPEN_STATES | CLOSED_STATES | IN_PROGRESS_STATES;

	public WorkflowState(WorkflowStateDTO source) {
		super(source);
	}

	public String getId() {
		return fSource.id;
	}

	public boolean isOpen() {
		if (fSource.stateGroup == OPEN_STATES) {
			return true;
		}
		return false;
	}

	public boolean isInProgress() {
		if (fSource.stateGroup == IN_PROGRESS_STATES) {
			return true;
		}
		return false;
	}

	public boolean isClosed() {
		if (fSource.stateGroup == CLOSED_STATES) {
			return true;
		}
		return false;
	}

}
