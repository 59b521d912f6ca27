/*
 * Model update that moves an entry to just after the entry that follows it. It then queues
 * GroupByNoneDescription$MyFolderItemMovePolicy$11$1 to reveal and select the entry and flags the
 * plan's auxiliary data as changed.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;

final class GroupByNoneDescription$MyFolderItemMovePolicy$11 implements
		ModelUpdateRunnable<Void, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineEntry entry;
	private final OutlineModel model;

	GroupByNoneDescription$MyFolderItemMovePolicy$11(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry entry, OutlineModel model) {
		this.policy = policy;
		this.entry = entry;
		this.model = model;
	}

	public Void run(IOutlineModelUpdater updateAccessor) throws RuntimeException {
		EntryNavigator n = updateAccessor.getEntryNavigator(false);
		OutlineEntry<?> successorEntry = n.successorEntry(entry);
		// Without a successor nothing moves, yet the reveal, selection and change flag still
		// happen. Example: a successor at index 4 sends the entry to index 5.
		if (successorEntry != null) {
			updateAccessor.move(entry, n.index(successorEntry) + 1);
		}
		updateAccessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$11$1(this, model,
				entry));
		((ResolvedIterationPlan) policy.getPlan(entry)).setAuxiliaryDataChanged();
		return null;
	}
}
