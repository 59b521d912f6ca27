/*
 * Localizable messages for the Kanban board: an error text, the header limit label and a message
 * for a reached work-in-progress limit.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String KanbanViewer_UNEXPECTED_TYPE_ADD_TASK_NOTE = "Unexpected Type: addTaskNote"; //$NON-NLS-1$

	/**
	 * Placeholder 0 takes the item count and placeholder 1 the limit.
	 */
	public static final String KanbanStateGroupHeaderGadget_Limits = "${0}/${1}"; //$NON-NLS-1$

	public static final String KanbanMoveHelper_WORK_IN_PROGRESS_LIMIT_EXCEEDED = "Work in Progress Limit Reached"; //$NON-NLS-1$


}
