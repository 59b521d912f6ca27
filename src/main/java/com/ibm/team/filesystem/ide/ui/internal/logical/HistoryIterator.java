/*
 * Walks a component's change history from newest to oldest, returning the recent changes of one
 * history descriptor per call to nextEntry and null once the history is exhausted. Descriptors are
 * loaded in pages of up to 50, and each page load prefetches all change sets the page references
 * into a cache that getChangeSet reads, fetching and caching any miss one at a time.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SubMonitor;

public class HistoryIterator {

	private static final int NUMBER_OF_CHANGE_SETS_TO_FETCH = 50;
	private IChangeHistory baseHistory;
	private int index;
	private List<IChangeHistoryDescriptor> historyDescriptors;
	private Map<UUID, IChangeSet> changeSetCache = new HashMap<UUID, IChangeSet>();

	public HistoryIterator(IWorkspaceConnection connection, IComponentHandle componentHandle)
			throws ItemNotFoundException, ComponentNotInWorkspaceException {
		baseHistory = connection.changeHistory(componentHandle);
	}

	/**
	 * index counts down from the page size, so get(--index) returns the newest descriptor first.
	 * Example: a page of 50 serves indices 49 down to 0, and the 51st call loads the previous
	 * history through the page's first, oldest descriptor.
	 */
	public List<IChangeHistoryEntryChange> nextEntry(SubMonitor progress) throws TeamRepositoryException {
		// Load the first set of history descriptors
		if (historyDescriptors == null) {
			progress.setWorkRemaining(100);
			historyDescriptors = baseHistory.getHistoryDescriptors(NUMBER_OF_CHANGE_SETS_TO_FETCH, false,
					progress.newChild(50));
			index = historyDescriptors.size();
			if (historyDescriptors.isEmpty())
				return null;
			updateChangeSets(progress.newChild(50));
		}

		// Move to previous set of history descriptors if needed
		if (index <= 0) {
			progress.setWorkRemaining(100);
			IChangeHistory history = historyDescriptors.get(0).previousHistory();
			if (history == null)
				return null;
			historyDescriptors = history.getHistoryDescriptors(NUMBER_OF_CHANGE_SETS_TO_FETCH, false,
					progress.newChild(50));
			index = historyDescriptors.size();
			if (historyDescriptors.isEmpty())
				return null;
			updateChangeSets(progress.newChild(50));
		}

		// Provide the recent changes of the next descriptor.
		return historyDescriptors.get(--index).recent();
	}

	/**
	 * Clears the cache first, so it holds only the change sets of the current page plus any
	 * fetched later through getChangeSet.
	 */
	private void updateChangeSets(SubMonitor progress) throws TeamRepositoryException {
		changeSetCache.clear();
		List recent = new ArrayList();
		for (IChangeHistoryDescriptor desc : historyDescriptors) {
			for (IChangeHistoryEntryChange historyEntry : desc.recent()) {
				recent.add(historyEntry.changeSet());
			}
		}
		if (!recent.isEmpty()) {
			recent = baseHistory.teamRepository().itemManager().fetchCompleteItems(recent, 0, progress);
			for (Object object : recent) {
				IChangeSet cs = (IChangeSet) object;
				changeSetCache.put(cs.getItemId(), cs);
			}
		}
	}

	/**
	 * A cache miss is fetched from the repository and cached, so repeat lookups of the same change
	 * set cost no further fetch.
	 */
	public IChangeSet getChangeSet(IChangeSetHandle handle, SubMonitor progress) throws TeamRepositoryException {
		IChangeSet cs = changeSetCache.get(handle.getItemId());
		if (cs == null) {
			cs = (IChangeSet) baseHistory.teamRepository().itemManager().fetchCompleteItem(handle, 0, progress);
			changeSetCache.put(cs.getItemId(), cs);
		}
		return cs;
	}
}
