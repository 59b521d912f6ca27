/*
 * Planned-for function for history entries: each entry's change set is fetched, and results are
 * mapped back to the entry through a change set id map that is filled during the fetch.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class PlannedForFunction extends AbstractPlannedForFunction<IHistoryEntry> {

	/**
	 * Grows with each fetch and is never cleared; if two history entries share a change set, the
	 * later one replaces the earlier, so only that entry receives the value and the link updates.
	 */
	Map<ItemId<IChangeSet>,IHistoryEntry> changeSetIdToHistoryEntryMap = new HashMap<ItemId<IChangeSet>,IHistoryEntry>();
	
	public PlannedForFunction(ISetWithListeners<IHistoryEntry> domain,
			IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	@Override
	protected IHistoryEntry getViewObjectForChangeSet(IChangeSetHandle changeSetHandle) {
		return changeSetIdToHistoryEntryMap.get(ItemId.create(changeSetHandle));
	}

	@Override
	protected ITeamRepository getRepository(IHistoryEntry historyEntry) {
		return historyEntry.getRepository();
	}

	@Override
	protected Collection<ChangeSetWrapper> getChangeSetsForViewObjects(Collection<IHistoryEntry> toFetch) {
		// Sized for the whole input, though entries without a change set make the returned list
		// shorter.
		ArrayList<ChangeSetWrapper> changeSetWrappers = new ArrayList<ChangeSetWrapper>(toFetch.size());
		for (IHistoryEntry historyEntry : toFetch) {
			ChangeSetWrapper changeSetWrapper = historyEntry.getChangeSet();
			// skip history entries without a change set
			if (changeSetWrapper != null) {
				// The entry is recorded under its change set's item id, which
				// getViewObjectForChangeSet rebuilds from a handle to find it again.
				ItemId<IChangeSet> changeSetItemId = ItemId.forItem(changeSetWrapper.getChangeSet());
		 		changeSetIdToHistoryEntryMap.put(changeSetItemId, historyEntry);
				changeSetWrappers.add(historyEntry.getChangeSet());
			}
		}
		return changeSetWrappers;
	}
	
}
