/*
 * Model update that lifts an entry out of its parent to the parent's level, returning without
 * change when the parent, grandparent or following entries rule the move out. A plan item is
 * passed to the policy's access$4. A folder is reparented under the grandparent folder, or to top
 * level under the root element, and takes the folders right after it along as its children. It is
 * then placed just after its former parent, and GroupByNoneDescription$MyFolderItemMovePolicy$15$1
 * is queued to restore its expansion state, reveal and select it.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.DefaultRootElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.GroupByNoneDescription.MyFolderItemMovePolicy.ElementType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
final class GroupByNoneDescription$MyFolderItemMovePolicy$15 implements ModelUpdateRunnable<Void, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final Object element;
	private final OutlineModel model;

	GroupByNoneDescription$MyFolderItemMovePolicy$15(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry, Object element, OutlineModel model) {
		this.policy = policy;
		this.entry = entry;
		this.element = element;
		this.model = model;
	}

	public Void run(IOutlineModelUpdater updateAccessor) throws RuntimeException {
		EntryNavigator n = updateAccessor.getEntryNavigator(true);
		OutlineEntry<?> parentEntry = n.parentEntry(entry);
		if (parentEntry == null) {
			return null;
		}
		/* grant-parent may not exist (ie null but no structure root). */
		OutlineEntry<?> grantParentEntry = n.parentEntry(parentEntry);
		Object grantParent = grantParentEntry == null ? null : grantParentEntry.getElement();
		ElementType rest = policy.getEntryType(n, n.successorEntry(entry));
		if (element instanceof PlanItem) {
			// Proceeds only if the successor type is null or Items, the parent is a plan item, and
			// the grandparent is absent, a plan item or a folder.
			if ((rest != null && rest != ElementType.Items)
					|| !EntryUtils.isType(parentEntry, PlanItem.class)
					|| (grantParent != null && !(grantParent instanceof PlanItem) && !(grantParent instanceof GroupFolderElement))) {
				return null;
			}
			GroupByNoneDescription.MyFolderItemMovePolicy.access$4(policy, entry);
			return null;
		} else if (element instanceof GroupFolderElement) {
			if (!(grantParent instanceof DefaultRootElement || grantParent instanceof GroupFolderElement)) {
				return null;
			}
			if (rest == null || rest == ElementType.Folders) {
				OutlineModel.ExpansionHull expansionHull = entry.getModel().getExpansionHull(entry);
				// A DefaultRootElement grandparent gives a null new parent, so the folder moves to
				// top level and its entry to an empty path.
				GroupFolderElement newParent = grantParent instanceof DefaultRootElement ? null
						: (GroupFolderElement) grantParent;
				OutlineEntry<?> entryToMove = entry;
				GroupFolderElement toMove = (GroupFolderElement) element;
				List<OutlineEntry<GroupFolderElement>> siblingsToMove = new ArrayList<OutlineEntry<GroupFolderElement>>();
				// Following folders are gathered while successorEntry still reflects the old tree,
				// and the walk stops at the first non-folder or at the end. Example: under parent
				// P holding folders A, B and C, lifting A makes B and C children of A.
				OutlineEntry<?> next = n.successorEntry(entryToMove);
				while (next != null && EntryUtils.isType(next, GroupFolderElement.class)) {
					siblingsToMove.add((OutlineEntry<GroupFolderElement>) next);
					next = n.successorEntry(next);
				}

				toMove.reparent(newParent);
				OutlineEntry<GroupFolderElement> newEntry = updateAccessor.reparentEntry(
						(OutlineEntry<GroupFolderElement>) entryToMove, newParent != null ? newParent.getPath()
								: new Object[] {});
				for (OutlineEntry<GroupFolderElement> siblingToMove : siblingsToMove) {
					siblingToMove.getElement().reparent(newEntry.getElement());
					updateAccessor.reparentEntry(siblingToMove, newEntry.getElement().getPath());
				}
				// Example: a former parent at index 0 puts the lifted folder at index 1.
				updateAccessor.move(newEntry, n.index(parentEntry) + 1);

				updateAccessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$15$1(this,
						newEntry, model, expansionHull));
				((ResolvedIterationPlan) policy.getPlan(entry)).setAuxiliaryDataChanged();
				return null;
			}
			return null;
		}
		return null;
	}
}
