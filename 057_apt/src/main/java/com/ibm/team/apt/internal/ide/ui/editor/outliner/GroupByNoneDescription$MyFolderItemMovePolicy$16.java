/*
 * Decides whether a drag-and-drop of selected work items onto an outline entry is allowed, and
 * does this as a read of the outline model. It finds the plan for the target entry and checks the
 * selection for any work item that is a top-level plan item in that plan. If such an item would
 * land on a plan item that is not top-level, the drop is refused. Otherwise the decision passes to
 * the policy's own drop computation through access$5.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;

final class GroupByNoneDescription$MyFolderItemMovePolicy$16 implements ModelReadRunnable<ItemMovePolicy.DropLocation, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry targetEntry;
	private final IStructuredSelection sourceSelection;
	private final ItemMovePolicy.DropLocation location;
	private final DropTargetEvent event;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$16(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry entry, IStructuredSelection sourceSelection, ItemMovePolicy.DropLocation location, DropTargetEvent event) {
		this.policy = policy;
		this.targetEntry = entry;
		this.sourceSelection = sourceSelection;
		this.location = location;
		this.event = event;
	}
	public ItemMovePolicy.DropLocation run(IOutlineModelReader accessor) {
		// The plan comes from the target entry, so each work item is looked up in the plan it is
		// dropped into. A selected work item the plan does not hold gives a null plan item and is
		// skipped.
		ResolvedPlan plan = this.policy.getPlan(this.targetEntry);
		// compute whether any selected work item is already a top-level plan item
		boolean containsTopLevelItem = false;
		// Selection elements that are not work item handles are ignored. The loop stops at the
		// first top-level item, because one is enough to decide.
		Iterator iterator = this.sourceSelection.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if (element instanceof IWorkItemHandle) {
				PlanItem planItem = plan.getPlanItem((IWorkItemHandle)element);
				if (planItem != null && planItem.isTopLevelPlanItem()) {
					containsTopLevelItem = true;
					break;
				}
			}
		}
		Object target = this.targetEntry.getElement();
		// A target that is not a PlanItem never blocks the drop here, even when top-level items
		// are selected.
		if (containsTopLevelItem && target instanceof PlanItem && !((PlanItem) target).isTopLevelPlanItem()) {
			// forbid dropping top-level to a non top-level
			return ItemMovePolicy.DropLocation.None;
		}
		// In every other case the policy's usual answer applies, with the selection, target,
		// location and event passed on unchanged.
		return GroupByNoneDescription.MyFolderItemMovePolicy.access$5(this.policy, this.sourceSelection, this.targetEntry, this.location, this.event);
	}
}
