/*
 * Walks the plan elements and moves every iteration plan item whose folder id is in the removed
 * set into bugFolderId. This way items of removed folders get a folder from outside that set.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.repository.common.UUID;

import java.util.Set;

final class GroupByNoneDescription$MyFolderItemMovePolicy$3 implements IPlanElementVisitor {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final Set removed;
	private final UUID bugFolderId;

	GroupByNoneDescription$MyFolderItemMovePolicy$3(final GroupByNoneDescription.MyFolderItemMovePolicy policy, Set removed, UUID bugFolderId) {
		this.policy = policy;
		this.removed = removed;
		this.bugFolderId = bugFolderId;
	}
	public boolean visit(PlanElement element) {
		if (element instanceof IterationPlanItem) {
			IterationPlanItem planItem = (IterationPlanItem) element;
			// Items whose folder is not in the set keep their folder id. Visit answers true for
			// every element, so the walk continues.
			if (removed.contains(planItem.getFolderId())) {
				planItem.setFolderId(bugFolderId);
			}
		}
		return true;		
	}
}
