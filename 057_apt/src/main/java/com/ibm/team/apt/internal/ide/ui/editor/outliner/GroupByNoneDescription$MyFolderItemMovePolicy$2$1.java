/*
 * Visits outline entries and adds the id of each group folder it meets to the shared removed set.
 * The caller thus learns the folder ids found during the walk.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.IEntryVisitor;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

import java.util.Set;

final class GroupByNoneDescription$MyFolderItemMovePolicy$2$1 implements IEntryVisitor {
	final GroupByNoneDescription$MyFolderItemMovePolicy$2 this$1;
	private final Set removed;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$2$1(final GroupByNoneDescription$MyFolderItemMovePolicy$2 this$1, Set removed) {
		this.this$1 = this$1;
		this.removed = removed;
	}
	public boolean visit(OutlineEntry<?> entry) {
		if (entry.getElement() instanceof GroupFolderElement) {
			removed.add(((GroupFolderElement) entry.getElement()).getId());
			// Only folder entries add an id and answer true. Any other element answers false. A
			// repeated id leaves the set unchanged.
			return true;
		}
		return false;
	}
}
