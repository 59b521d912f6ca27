/*
 * Moves an entry up one place inside a model update, to the index its predecessor held. It
 * schedules the entry to be revealed and selected afterwards, and it marks the owning iteration
 * plan's auxiliary data as changed.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$9 implements ModelUpdateRunnable<Void, RuntimeException> {
	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final OutlineModel model;
	
	GroupByNoneDescription$MyFolderItemMovePolicy$9(final GroupByNoneDescription.MyFolderItemMovePolicy policy, OutlineEntry entry, OutlineModel model) {
		this.policy = policy;
		this.entry = entry;
		this.model = model;
	}
	public Void run(IOutlineModelUpdater accessor) {
		EntryNavigator nav = accessor.getEntryNavigator(false);
		// Example: with siblings [a, b, c] and entry c, predecessor b is at index 1, so c moves to
		// 1, giving [a, c, b].
		OutlineEntry<?> predecessorEntry = nav.predecessorEntry(this.entry);
		// An entry with no predecessor stays where it is, but it is still selected and the plan is
		// still flagged.
		if (predecessorEntry != null) {
			accessor.move(this.entry, nav.index(predecessorEntry));
		}
		accessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$9$1(this, this.model, this.entry));
		// The cast requires the entry's plan to be a ResolvedIterationPlan. Any other plan type
		// raises a ClassCastException during the update, after the move and the selection have
		// been queued.
		ResolvedIterationPlan plan = (ResolvedIterationPlan) this.policy.getPlan(this.entry);
		plan.setAuxiliaryDataChanged();
		return null;
	}
}
