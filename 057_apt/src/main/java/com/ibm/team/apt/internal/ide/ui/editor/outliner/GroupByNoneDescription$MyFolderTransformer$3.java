/*
 * Writes one "item" child into the items memento for each iteration plan item in the plan, and
 * stores its work item id and folder id as UUID strings. It answers true for every element, so the
 * walk covers the whole plan.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.repository.common.UUID;

final class GroupByNoneDescription$MyFolderTransformer$3 implements IPlanElementVisitor {
	final GroupByNoneDescription.MyFolderTransformer transformer;
	
	private final IMemento items;
	
	GroupByNoneDescription$MyFolderTransformer$3(GroupByNoneDescription.MyFolderTransformer transformer, IMemento items) {
		this.transformer = transformer;
		this.items = items;
	}
	public boolean visit(PlanElement element) {
		if (element instanceof IterationPlanItem) {
			// The child is created before the folder check, so every iteration plan item adds
			// exactly one item child.
			IMemento item = items.createChild("item"); //$NON-NLS-1$
			IterationPlanItem planItem = (IterationPlanItem) element;
			UUID folderId = planItem.getFolderId();
			// An item without a folder still gets an item child, but it is empty and has neither
			// key. Code reading the memento must therefore allow item children that lack itemId
			// and folderId.
			if (folderId != null) {
				item.putString("itemId", planItem.getWorkItemId().getUuidValue()); //$NON-NLS-1$
				item.putString("folderId", folderId.getUuidValue()); //$NON-NLS-1$
			}
		}
		return true;
	}
}
