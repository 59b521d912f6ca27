/*
 * Read-only check on whether an entry may be moved into the element just before it. A plan item
 * may if that element is a folder; a folder may if that element is a folder and it is itself
 * neither a top-item folder nor a bug folder.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

@SuppressWarnings("restriction")
final class GroupByNoneDescription$MyFolderItemMovePolicy$12 implements ModelReadRunnable<Boolean, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final Object element;

	GroupByNoneDescription$MyFolderItemMovePolicy$12(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry, Object element) {
		this.policy = policy;
		this.entry = entry;
		this.element = element;
	}

	public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
		// The type tests use the element argument rather than entry.getElement(), and a null
		// predecessor fails every instanceof test, giving false.
		Object previous = readAccessor.getEntryNavigator(true).predecessor(entry);
		if (element instanceof PlanItem) {
			return previous instanceof GroupFolderElement;
		} else if (element instanceof GroupFolderElement) {
			GroupFolderElement folder = (GroupFolderElement) element;
			if (previous instanceof GroupFolderElement) {
				if (!folder.isTopItemFolder() && !folder.isBugFolder()) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
		return false;
	}
}
