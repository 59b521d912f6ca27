package com.ibm.team.apt.internal.common;

import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers for a work item type's workflow.
 */
public final class WorkflowUtils {

	/** The state groups in the order a work item passes them: open, in progress, closed. */
	private static final int[] GROUP_ORDER= { 1, 4, 2 };

	private WorkflowUtils() {
	}

	/**
	 * Sorts the states of a workflow in the order a work item passes them: the open states first,
	 * then those in progress, then the closed ones, and last any state of none of these groups.
	 * Within a group the states keep the workflow's order.
	 * 
	 * @param workflowInfo
	 *            the workflow
	 * @return the identifiers of all its states, sorted
	 */
	public static Identifier<IState>[] getSortedStates(final IWorkflowInfo workflowInfo) {
		Identifier<IState>[] states= workflowInfo.getAllStateIds().clone();
		Arrays.sort(states, new Comparator<Identifier<IState>>() {
			public int compare(Identifier<IState> first, Identifier<IState> second) {
				return rank(workflowInfo.getStateGroup(first)) - rank(workflowInfo.getStateGroup(second));
			}
		});
		return states;
	}

	private static int rank(int group) {
		for (int i= 0; i < GROUP_ORDER.length; i++) {
			if (GROUP_ORDER[i] == group) {
				return i;
			}
		}
		return GROUP_ORDER.length;
	}
}
