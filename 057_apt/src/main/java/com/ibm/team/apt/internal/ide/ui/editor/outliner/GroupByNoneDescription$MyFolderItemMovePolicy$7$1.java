/*
 * Runs after an outline update to reveal the moved entries and select them together.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

import java.util.List;

final class GroupByNoneDescription$MyFolderItemMovePolicy$7$1 implements Runnable {
	final GroupByNoneDescription$MyFolderItemMovePolicy$7 this$1;
	private final OutlineModel model;
	private final List toSelect;

	GroupByNoneDescription$MyFolderItemMovePolicy$7$1(final GroupByNoneDescription$MyFolderItemMovePolicy$7 this$1, OutlineModel model, List toSelect) {
		this.this$1 = this$1;
		this.model = model;
		this.toSelect = toSelect;
	}

	public void run() {
		// Only the first entry is revealed. The list must not be empty, and the caller schedules
		// this only when its list has at least one entry.
		this.model.revealEntry((OutlineEntry) this.toSelect.get(0));
		this.model.setSelectedEntries(this.toSelect);
	}
}
