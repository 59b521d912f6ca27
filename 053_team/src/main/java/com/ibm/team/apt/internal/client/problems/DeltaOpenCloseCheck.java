/*
 * Re-checks the open and closed state of group plan items, starting at one element and walking up
 * through its parents instead of scanning a whole plan. For each IterationPlanItem with children
 * it counts the direct children that are open or in progress and those that are resolved. It then
 * clears that item's earlier open/close problems and may add one problem on the state attribute.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeltaOpenCloseCheck extends OpenCloseCheck {

	private PlanElement fElement;
	
	public DeltaOpenCloseCheck(PlanElement element) {
		fElement = element;
	}
	
	@Override
	public void run(PlanProblemReport report, IProgressMonitor monitor) throws TeamRepositoryException {
		checkElement(report, fElement);
	}

	private void checkElement(PlanProblemReport report, PlanElement element) {
		// Only direct children are counted here; grandchildren do not affect an item's counts.
		if (element.hasChildren() && element instanceof IterationPlanItem) {
			PlanElement[] children = element.getChildren();
			int open = 0;
			int closed = 0;
			for (PlanElement child : children) {
				if (child instanceof PlanItem) {
					PlanItem item = (PlanItem) child;
					if (item.isOpen() || item.isInProgress()) {
						++open;
					} else if (item.isResolved()) {
						++closed;
					}
				}
			}
			IterationPlanItem item = (IterationPlanItem) element;
			if (item.isGroupItem()) {
				// Check if open children exist, but item is closed
				PlanItemProblemReport itemReport = report.createReport(item);
				itemReport.clearProblems(OpenCloseCheck.class);
				// Example: all children are resolved (open 0) and the group item is in progress
				// with no estimate specified, so an INFO problem is added. Auxiliary items and
				// items with their own estimate are skipped.
				if (open == 0 && (item.isOpen() || item.isInProgress()) && !item.isAuxiliaryPlanItem() && !item.getEstimate().isSpecified()) {
					itemReport.addProblem(new AttributeProblem(Problem.Severity.INFO, 50, Messages.OpenCloseCheck_OPEN_BUT_CHILDREN_CLOSED, item, PlanItem.STATE, FullOpenCloseCheck.class));
				} else if (open > 0 && item.isResolved() && !item.isAuxiliaryPlanItem()) {
					itemReport.addProblem(new AttributeProblem(Problem.Severity.WARNING, 50, Messages.OpenCloseCheck_CLOSED_BUT_ONE_CHILD_OPEN, item, PlanItem.STATE, FullOpenCloseCheck.class));
				}
			}
		}

		// Recursing to the parent re-checks each ancestor, because a state change lower down can
		// change what a parent's check finds.
		if (element.getParent() != null) {
			checkElement(report, element.getParent());
		}
	}

}
