/*
 * Reorders a folder's children inside a model update so that the adopted entries sit directly
 * before the folder's first sub folder. It then schedules those entries to be revealed and
 * selected. It reads the children, finds the first child holding a GroupFolderElement, and moves
 * each adopted entry to that position in turn.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class GroupByNoneDescription$MyFolderItemMovePolicy$7 implements ModelUpdateRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry folder;
	private final Collection entries;
	private final OutlineModel model;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$7(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry folder, Collection entries, OutlineModel model) {
		this.policy = policy;
		this.folder = folder;
		this.entries = entries;
		this.model = model;
	}
	public Void run(IOutlineModelUpdater accessor) {
		EntryNavigator navigator = accessor.getEntryNavigator(true);
		List<OutlineEntry<?>> children = navigator.childEntries(this.folder);
		// When the counts match, the adopted entries are taken to be all the children, and the
		// order is left as it is.
		if (children.size() == this.entries.size()) {
			// no move needed
			return null;
		}
		
		// If there is no sub folder, the target index stays at children.size(), the end of the
		// list. For example, children [a, b, F, c] with F as the first folder give folderIndex 2.
		int folderIndex = children.size();
		int index = 0;
		for (OutlineEntry<?> child : children) {
			if (child.getElement() instanceof GroupFolderElement) {
				folderIndex = index;
				break;
			}
			++index;
		}
		
		List<OutlineEntry<?>> toSelect = new ArrayList<OutlineEntry<?>>();
		
		// move the adopted items in front of the first sub folder and select them
		for (OutlineEntry<IterationPlanItem> adpoted : (Collection<OutlineEntry<IterationPlanItem>>) this.entries) {
			// Entries are matched by the identity of their underlying element, not of the entry.
			// Each match moves to folderIndex, which then grows by one so the next adopted entry
			// lands after it. For example, adopting c in [a, b, F, c] moves c to index 2, giving
			// [a, b, c, F], and the index becomes 3.
			for (OutlineEntry<?> child : children) {
				if (adpoted.getElement() == child.getElement()) {
					accessor.move(child, folderIndex);
					toSelect.add(child);
					++folderIndex;
				}
			}
		}
		if (!toSelect.isEmpty())
			accessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$7$1(this, this.model, toSelect));
		return null;
	}
}
