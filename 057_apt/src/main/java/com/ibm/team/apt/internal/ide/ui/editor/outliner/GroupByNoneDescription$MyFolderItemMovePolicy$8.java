/*
 * Checks an entry's neighbours in the outline and answers whether their layout allows the
 * operation. A group folder needs a parent that is not the first entry and a preceding entry that
 * is also a group folder. A plan item needs a group folder parent that either follows a group
 * folder or sits inside one. Any other kind of entry answers false.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

final class GroupByNoneDescription$MyFolderItemMovePolicy$8 implements ModelReadRunnable<Boolean, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$8(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry entry) {
		this.policy = policy;
		this.entry = entry;
	}
	public Boolean run(IOutlineModelReader accessor) {
		EntryNavigator navigator = accessor.getEntryNavigator(true);
		if (EntryUtils.isType(this.entry, GroupFolderElement.class)) {
			// Example: folders F1 then F2 under a parent that is not first. F2 passes because F1
			// precedes it, while F1 fails because no folder comes before it.
			if (navigator.isFirst(navigator.parentEntry(this.entry)) || !EntryUtils.isType(navigator.predecessorEntry(this.entry), GroupFolderElement.class)) {
				return false;
			}
		} else if (EntryUtils.isType(this.entry, PlanItem.class)) {
			// Example: an item in sub folder S of folder F passes through the grandparent test,
			// even if S is F's first child. An item in a folder whose parent is not a folder
			// passes only if another folder precedes that folder.
			if (!EntryUtils.isType(navigator.parentEntry(this.entry), GroupFolderElement.class) 
					|| (!EntryUtils.isType(navigator.predecessorEntry(navigator.parentEntry(this.entry)), GroupFolderElement.class)
							&& !EntryUtils.isType(navigator.parentEntry(navigator.parentEntry(this.entry)), GroupFolderElement.class))) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
