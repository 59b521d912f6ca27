/*
 * Runnable queued by GroupByNoneDescription$MyFolderItemMovePolicy$11 through executeAfterUpdate;
 * after the update it reveals the moved entry and selects it, so the selection follows the entry
 * to its new position.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$11$1 implements
		Runnable {

	final GroupByNoneDescription$MyFolderItemMovePolicy$11 outer;
	private final OutlineModel model;
	private final OutlineEntry entry;

	GroupByNoneDescription$MyFolderItemMovePolicy$11$1(GroupByNoneDescription$MyFolderItemMovePolicy$11 outer,
			OutlineModel model, OutlineEntry entry) {
		this.outer = outer;
		this.model = model;
		this.entry = entry;
	}

	public void run() {
		this.model.revealEntry(this.entry);
		this.model.setSelectedEntry(this.entry);
	}
}
