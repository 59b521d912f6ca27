/*
 * Scans a whole resolved iteration plan bottom-up for group items whose state disagrees with their
 * descendants. traverse returns a CleanupInfo for each subtree. It holds counts of the open or
 * in-progress IterationPlanItems and of the resolved ones, plus a flag set once a problem was
 * recorded in that subtree. A parent's result is the merge of its children's results.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class FullOpenCloseCheck extends OpenCloseCheck {

	private static class CleanupInfo {
		public int open;
		public int resovled;
		public boolean changed;

		public void merge(CleanupInfo cleanupInfo) {
			this.open += cleanupInfo.open;
			this.resovled += cleanupInfo.resovled;
			// The flag is ORed, so one flagged descendant marks every enclosing subtree as
			// changed.
			this.changed |= cleanupInfo.changed;
		}
	}

	private ResolvedIterationPlan fRoot;

	public FullOpenCloseCheck(ResolvedIterationPlan root) {
		fRoot = root;
	}

	@Override
	public void run(PlanProblemReport report, IProgressMonitor monitor) throws TeamRepositoryException {
		traverse(report, fRoot);
	}

	/**
	 * Post-order: children are traversed and merged before the element itself is judged.
	 */
	private CleanupInfo traverse(PlanProblemReport report, PlanElement element) {
		PlanElement[] children = element.getChildren();
		CleanupInfo result = new CleanupInfo();
		for (PlanElement child : children) {
			CleanupInfo childInfo = traverse(report, child);
			result.merge(childInfo);
		}

		if (element instanceof IterationPlanItem) {
			IterationPlanItem item = (IterationPlanItem) element;

			// Once any descendant was flagged, the ancestors are neither cleared nor checked. So
			// in one branch only the lowest inconsistent group item gets a new problem.
			if (!result.changed && item.isGroupItem()) {
				// No problem was found before yet
				// Check if open children exist, but item is closed
				PlanItemProblemReport itemReport = report.createReport(item);
				itemReport.clearProblems(OpenCloseCheck.class);
				// The counts cover all descendants, not just direct children. Example: a resolved
				// group item with one open grandchild has result.open 1 and gets a WARNING.
				if (result.open == 0 && (item.isOpen() || item.isInProgress()) && !item.isAuxiliaryPlanItem() && !item.getEstimate().isSpecified()) {
					// Open but all children are closed
					itemReport.addProblem(new AttributeProblem(Problem.Severity.INFO, 50, Messages.OpenCloseCheck_OPEN_BUT_CHILDREN_CLOSED, item, PlanItem.STATE, OpenCloseCheck.class));
					result.changed = true;
				} else if (result.open > 0 && item.isResolved() && !item.isAuxiliaryPlanItem()) {
					// Closed but one child is open
					itemReport.addProblem(new AttributeProblem(Problem.Severity.WARNING, 50, Messages.OpenCloseCheck_CLOSED_BUT_ONE_CHILD_OPEN, item, PlanItem.STATE, OpenCloseCheck.class));
					result.changed = true;
				}
			}
			// The item is counted only after its own check, so its state counts toward its parent
			// but never toward itself.
			if (item.isOpen() || item.isInProgress()) {
				++result.open;
			} else if (item.isResolved()) {
				++result.resovled;
			}
		}
		return result;
	}

}
