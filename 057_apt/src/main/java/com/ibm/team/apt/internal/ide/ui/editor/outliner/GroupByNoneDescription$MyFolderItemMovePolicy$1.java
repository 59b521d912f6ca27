/*
 * Model update that creates a folder with the given name next to an existing folder entry and
 * places it directly after that entry. The folder is made through the policy's folder manager
 * under the sibling's parent, and its entry is added and moved.
 * GroupByNoneDescription$MyFolderItemMovePolicy$1$1 is then queued to reveal and select it after
 * the update, and the plan's auxiliary data is flagged as changed.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelUpdateRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;

import java.util.List;

final class GroupByNoneDescription$MyFolderItemMovePolicy$1 implements
		ModelUpdateRunnable<Void, RuntimeException> {

	final GroupByNoneDescription.MyFolderItemMovePolicy policy;
	private final OutlineModel model;
	private final String name;
	private final OutlineEntry siblingEntry;

	GroupByNoneDescription$MyFolderItemMovePolicy$1(GroupByNoneDescription.MyFolderItemMovePolicy policy,
			OutlineEntry siblingEntry, String name, OutlineModel model) {
		this.policy = policy;
		this.siblingEntry = siblingEntry;
		this.name = name;
		this.model = model;
	}

	public Void run(IOutlineModelUpdater updateAccessor) throws RuntimeException {
		// The sibling entry must hold a GroupFolderElement, otherwise this cast throws
		// ClassCastException.
		GroupFolderElement gfe = (GroupFolderElement) siblingEntry.getElement();
		GroupFolderElement parent = gfe.getParent();
		GroupFolderElement newFolder = policy.fFolderManager.create(parent, name, -1);
		// A null parent means the sibling is at top level, so the entry is added under
		// GroupFolderElement.EMPTY_PATH instead of a folder path.
		OutlineEntry<GroupFolderElement> newEntry = updateAccessor.addEntry(
				parent == null ? GroupFolderElement.EMPTY_PATH : parent.getPath(), newFolder);
		/* now reposition right after the sibling entry */
		EntryNavigator n = updateAccessor.getEntryNavigator(false);
		List<OutlineEntry<?>> siblingEntries = n.siblingEntries(siblingEntry);
		int index = siblingEntries.indexOf(siblingEntry);
		// Example: a sibling at index 2 among its siblings puts the new entry at index 3.
		updateAccessor.move(newEntry, index + 1);
		updateAccessor.executeAfterUpdate(new GroupByNoneDescription$MyFolderItemMovePolicy$1$1(this, model,
				newEntry));
		((ResolvedIterationPlan) policy.getPlan(siblingEntry)).setAuxiliaryDataChanged();
		return null;
	}
}
