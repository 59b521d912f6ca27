/*
 * Deferred step that GroupByNoneDescription$MyFolderItemMovePolicy$1 hands to executeAfterUpdate:
 * once the model update has finished, it scrolls the outline to the newly created folder entry and
 * makes that entry the selection.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$1$1 implements
		Runnable {

	final GroupByNoneDescription$MyFolderItemMovePolicy$1 outer;
	private final OutlineModel model;
	private final OutlineEntry newEntry;

	GroupByNoneDescription$MyFolderItemMovePolicy$1$1(GroupByNoneDescription$MyFolderItemMovePolicy$1 outer,
			OutlineModel model, OutlineEntry newEntry) {
		this.outer = outer;
		this.model = model;
		this.newEntry = newEntry;
	}

	public void run() {
		// after the update completes, reveal and select the new entry
		this.model.revealEntry(this.newEntry);
		this.model.setSelectedEntry(this.newEntry);
	}
}
