/*
 * Read-only check on the outline that decides whether an entry may be shifted. A plan item
 * qualifies only if its parent is not a plan item and the walk up its ancestors finds an ancestor
 * followed by a folder before finding one followed by a plan item. A folder qualifies unless it is
 * last among its siblings, and any other element is refused.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

final class GroupByNoneDescription$MyFolderItemMovePolicy$10 implements
		ModelReadRunnable<Boolean, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;

	GroupByNoneDescription$MyFolderItemMovePolicy$10(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry) {
		this.policy = policy;
		this.entry = entry;
	}

	public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
		EntryNavigator n = readAccessor.getEntryNavigator(true);
		if (this.entry.getElement() instanceof PlanItem) {
			// if the direct parent is a plan item, the entry cannot be shifted
			if (EntryUtils.isType(n.parentEntry(entry), PlanItem.class)) {
				return false;
			}
			// search for a parent with a successor folder entry.
			// If none is found, terminate with false.
			OutlineEntry<?> parentEntry = n.parentEntry(entry);
			// The walk ends with false at the top when no ancestor's successor was a plan item or
			// a folder.
			while (parentEntry != null) {
				OutlineEntry<?> successorEntry = n.successorEntry(parentEntry);
				if (EntryUtils.isType(successorEntry, PlanItem.class)) {
					return false;
				} else if (EntryUtils.isType(successorEntry, GroupFolderElement.class)) {
					return true;
				}
				// Successors of any other type send the search one level higher.
				parentEntry = n.parentEntry(parentEntry);
			}
			return false;
		} else if (this.entry.getElement() instanceof GroupFolderElement) {
			return !n.isLast(entry);
		} else {
			return false;
		}
	}
}
