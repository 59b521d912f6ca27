/*
 * Runs after an outline update to reveal the moved entry and make it the only selection.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$9$1 implements Runnable {
	final GroupByNoneDescription$MyFolderItemMovePolicy$9 this$1;
	private final OutlineModel model;
	private final OutlineEntry entry;

	GroupByNoneDescription$MyFolderItemMovePolicy$9$1(final GroupByNoneDescription$MyFolderItemMovePolicy$9 this$1, OutlineModel model, OutlineEntry entry) {
		this.this$1 = this$1;
		this.model = model;
		this.entry = entry;
	}

	public void run() {
		// This runs through executeAfterUpdate, so it works on the outline as it stands after the
		// move has been applied.
		this.model.revealEntry(this.entry);
		this.model.setSelectedEntry(this.entry);
	}
}
