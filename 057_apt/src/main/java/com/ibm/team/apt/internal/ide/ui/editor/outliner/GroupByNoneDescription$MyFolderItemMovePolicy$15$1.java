/*
 * Runnable queued by GroupByNoneDescription$MyFolderItemMovePolicy$15 after a folder is lifted: it
 * reapplies the expansion state taken before the move to the replacement entry, then reveals and
 * selects that entry.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$15$1 implements
		Runnable {

	final GroupByNoneDescription$MyFolderItemMovePolicy$15 outer;
	private final OutlineEntry newEntry;
	private final OutlineModel model;
	private final OutlineModel.ExpansionHull expansionHull;

	GroupByNoneDescription$MyFolderItemMovePolicy$15$1(GroupByNoneDescription$MyFolderItemMovePolicy$15 outer,
			OutlineEntry newEntry, OutlineModel model, OutlineModel.ExpansionHull expansionHull) {
		this.outer = outer;
		this.newEntry = newEntry;
		this.model = model;
		this.expansionHull = expansionHull;
	}

	public void run() {
		// With a null entry none of the three steps runs.
		if (newEntry != null) {
			model.setExpansionHull(newEntry, expansionHull);
			model.revealEntry(newEntry);
			model.setSelectedEntry(newEntry);
		}
	}
}
