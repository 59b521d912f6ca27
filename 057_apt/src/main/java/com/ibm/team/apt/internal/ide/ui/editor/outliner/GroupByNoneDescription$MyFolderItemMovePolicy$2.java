/*
 * Prepares the removal of a folder entry during a read of the outline model. It collects the ids
 * of group folders reached from the entry into the removed set, and it picks the entry to select
 * once the folder is gone. The choice is the successor first, then the predecessor, then the
 * parent. The parent is used only when it is itself a group folder; otherwise the result is null.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

import java.util.Set;

final class GroupByNoneDescription$MyFolderItemMovePolicy$2 implements ModelReadRunnable<OutlineEntry<?>, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final Set removed;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$2(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry entry, Set removed) {
		this.policy = policy;
		this.entry = entry;
		this.removed = removed;
	}
	public OutlineEntry<?> run(IOutlineModelReader accessor) {
		// The caller's removed set is filled as a side effect of this visit. The run itself
		// returns only the entry to select.
		accessor.accept(this.entry, new GroupByNoneDescription$MyFolderItemMovePolicy$2$1(this, removed));
		OutlineEntry<?> selection = null;
		EntryNavigator navigator = accessor.getEntryNavigator(true);
		selection = navigator.successorEntry(this.entry);
		if (selection == null)
			selection = navigator.predecessorEntry(this.entry);
		if (selection == null) {
			selection = navigator.parentEntry(this.entry);
			// A parent that is not a group folder is dropped, so the method returns null and
			// nothing is chosen.
			if (selection != null && !EntryUtils.isType(selection, GroupFolderElement.class))
				selection = null;
		}
		return selection;
	}
}
