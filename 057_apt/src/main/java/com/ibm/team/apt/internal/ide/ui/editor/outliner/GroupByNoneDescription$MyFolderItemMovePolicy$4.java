/*
 * Removes an outline entry inside a model update. If a replacement entry was chosen, it schedules
 * that entry to be revealed and selected. Selection is deferred through executeAfterUpdate, so it
 * happens after the update has been applied rather than while the outline is still changing.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$4 implements ModelUpdateRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final OutlineEntry toSelect;
	private final OutlineModel model;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$4(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry entry, OutlineEntry toSelect, OutlineModel model) {
		this.policy = policy;
		this.entry = entry;
		this.toSelect = toSelect;
		this.model = model;
	}
	public Void run(IOutlineModelUpdater accessor) {
		accessor.removeEntry(this.entry);
		// A null toSelect schedules nothing, and the selection is left to the model.
		if (this.toSelect != null) {
			accessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$4$1(this, this.model, this.toSelect));
		}
		return null;
	}
}
