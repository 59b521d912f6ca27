/*
 * Model update that moves an entry into the element just before it. A plan item after another plan
 * item is handed to the policy's access$2, and a plan item after a folder is adopted by that
 * folder. A folder after a folder is reparented under it and its entry moved to that folder's
 * path. Other combinations change nothing.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

import org.eclipse.core.runtime.NullProgressMonitor;

final class GroupByNoneDescription$MyFolderItemMovePolicy$13 implements
		ModelUpdateRunnable<Void, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final Object element;
	private final OutlineModel model;

	GroupByNoneDescription$MyFolderItemMovePolicy$13(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry, Object element, OutlineModel model) {
		this.policy = policy;
		this.entry = entry;
		this.element = element;
		this.model = model;
	}

	@SuppressWarnings("restriction")
	public Void run(IOutlineModelUpdater updateAccessor) throws RuntimeException {
		EntryNavigator n = updateAccessor.getEntryNavigator(true);
		Object previous = n.predecessor(entry);
		if (element instanceof PlanItem && previous instanceof PlanItem) {
			GroupByNoneDescription.MyFolderItemMovePolicy.access$2(policy, entry);
		} else if (element instanceof PlanItem && previous instanceof GroupFolderElement) {
			GroupFolderElement previousTv = (GroupFolderElement) previous;
			// adopt also receives the predecessor's outline entry; NullProgressMonitor means no
			// progress is reported.
			previousTv.adopt((PlanItem) element, (OutlineEntry) n.predecessorEntry(entry), new NullProgressMonitor());
		} else if (element instanceof GroupFolderElement && previous instanceof GroupFolderElement) {
			// The expansion state is read from the old entry before reparentEntry, because the
			// runnable queued below reapplies it to the entry that call returns.
			OutlineModel.ExpansionHull expansionHull = entry.getModel().getExpansionHull(entry);
			GroupFolderElement newParent = (GroupFolderElement) previous;
			GroupFolderElement toMove = (GroupFolderElement) element;
			toMove.reparent(newParent);

			OutlineEntry<?> newEntry = updateAccessor.reparentEntry(entry, newParent.getPath());
			// Only this folder branch queues the reveal and selection and sets the auxiliary-data
			// flag; the plan-item branches do neither here.
			updateAccessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$13$1(this, newEntry,
					model, expansionHull));
			((ResolvedIterationPlan) policy.getPlan(entry)).setAuxiliaryDataChanged();
		}
		return null;
	}
}
