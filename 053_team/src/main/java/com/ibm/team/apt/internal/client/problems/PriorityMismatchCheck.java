/*
 * Flags plan items whose priority compares below the priority of their group parent, and records
 * each one as a warning tagged with this check class. computeItemsToCheck picks the items to
 * recheck from a change delta: an item whose priority attribute changed, or an added item. When
 * the addition is a move, it also adds the item's former parent item. run compares each connected
 * item upward against a group parent. For a group item, it also compares downward against each
 * child item.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class PriorityMismatchCheck extends PlanItemCheck {
	@Override
	public Collection<PlanItem> computeItemsToCheck(PlanItem planItem,
			IPlanElementDelta delta) {
		// A change to an existing item matters only if it touches the priority attribute; any
		// other change to an existing item yields nothing from this check.
		if (delta.isChanged()) {
			IPlanAttributeDelta attributeDelta = delta
					.getAttributeDelta(PlanItem.PRIORITY);
			if (attributeDelta != null) {
				return Collections.singletonList(planItem);
			}
		}
		if (delta.isAdded()) {
			// For a move, the former parent item is rechecked as well, since its set of children
			// changed; the list is sized for exactly these two entries.
			if (delta.isMoveChange() && delta.getMovedFrom() instanceof PlanItem) {
				Collection<PlanItem> planItems = new ArrayList<PlanItem>(2);
				planItems.add(planItem);
				planItems.add((PlanItem) delta.getMovedFrom());
				return planItems;
			}
			return Collections.singletonList(planItem);
		}
		return Collections.emptyList();
	}

	@Override
	public void run(PlanProblemReport report,
			Collection<? extends PlanItem> planItems,
			IProgressMonitor monitor) throws TeamRepositoryException {
		for (PlanItem planItem : planItems) {
			if (!planItem.isConnected()) {
				// do not report problems for items that were removed
				continue;
			}
			
			IPriority priority = planItem.getPriority();
			PlanElement parent = planItem.getParent();

			// The upward comparison applies only when the parent is a group item, and a compareTo
			// result below zero raises the warning on this item, naming the parent.
			if (parent instanceof PlanItem) {
				PlanItem parentItem = (PlanItem) parent;
				if (parentItem.isGroupItem() && priority.compareTo(parentItem.getPriority()) <= -1) {
					PlanItemProblemReport planItemReport = report.createReport(planItem);
					planItemReport
							.addProblem(new AttributeProblem(
									Problem.Severity.WARNING,
									Problems.PRIORITY_MISMATCH,
									NLS
											.bind(
													Messages.PriorityMismatchCheck_LOWER_PRIORITY_THAN_PARENT,
													new Object[] { parentItem.getHTMLSummary().getPlainText() }),
									planItem, PlanItem.PRIORITY,
									PriorityMismatchCheck.class));
					return;
				}
			}

			if (planItem.isGroupItem()) {
				PlanElement[] children = planItem.getChildren();

				for (PlanElement planElement : children) {
					if (planElement instanceof PlanItem) {
						PlanItem childItem = (PlanItem) planElement;
						// Each child's earlier warnings from this check are cleared before the
						// comparison, so a child whose priority now fits loses a stale warning;
						// the warning text names this item as the parent.
						PlanItemProblemReport childItemReport = report.createReport(childItem);
						childItemReport
						.clearProblems(PriorityMismatchCheck.class);
						if (priority.compareTo(childItem.getPriority()) >= 1) {
							childItemReport
									.addProblem(new AttributeProblem(
											Problem.Severity.WARNING,
											Problems.PRIORITY_MISMATCH,
											NLS
													.bind(
															Messages.PriorityMismatchCheck_LOWER_PRIORITY_THAN_PARENT,
															new Object[] { planItem.getHTMLSummary().getPlainText() }),
											childItem, PlanItem.PRIORITY,
											PriorityMismatchCheck.class));
						}
					}
				}
			}
		}
	}

}
