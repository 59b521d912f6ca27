/*
 * Runs after an outline update to bring the chosen entry into view and make it the only selected
 * entry.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$4$1 implements Runnable {
	final GroupByNoneDescription$MyFolderItemMovePolicy$4 this$1;
	private final OutlineModel model;
	private final OutlineEntry toSelect;

	GroupByNoneDescription$MyFolderItemMovePolicy$4$1(final GroupByNoneDescription$MyFolderItemMovePolicy$4 this$1, OutlineModel model, OutlineEntry toSelect) {
		this.this$1 = this$1;
		this.model = model;
		this.toSelect = toSelect;
	}

	public void run() {
		// The entry is revealed before it is selected, so it is shown in the viewer when it
		// becomes the selection.
		this.model.revealEntry(this.toSelect);
		this.model.setSelectedEntry(this.toSelect);
	}
}
