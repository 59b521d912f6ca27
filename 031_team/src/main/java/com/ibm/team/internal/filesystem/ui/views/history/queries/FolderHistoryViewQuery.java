/*
 * Builds history-view entries for one folder from its component's change history. fetchResult
 * reads the folder's history entries, fetches their change sets in one batch, numbers each entry
 * through generateIndices, and wraps it with its delivery details in a VersionableHistoryEntry.
 * The number map lives in the query object and carries over between fetches, so an entry can keep
 * its number when the history is fetched again with more or newer entries.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EmptyEraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IContextHistory;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FolderHistoryViewQuery extends AbstractHistoryViewQuery {

	private FolderItemWrapper folder;

	/** A mapping from the changeset ids to the index numbers, to be used in index normalization */
	private Map<UUID,Integer> knownIndices = new HashMap<UUID,Integer>();

	public FolderHistoryViewQuery(ITeamRepository repo, ItemNamespace namespace, FolderItemWrapper folder, IOperationRunner runner, int entryCount) {
		super(repo, namespace, runner, entryCount);
		this.folder = folder;
	}

	/**
	 * Returns an empty list when the context has no history or no change history. Otherwise it
	 * returns one entry per folder history entry, in the order the history returns them. The 100
	 * progress units give 10 to the history read and 10 to the change set fetch.
	 */
	protected List fetchResult(IItemContext context, int length, IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IContextHistory contextHistory = context.getHistory();

		if (contextHistory == null) {
			return Collections.EMPTY_LIST;
		}

		IChangeHistory changeHistory = contextHistory.getChangeHistory();

		if (changeHistory == null) {
			return Collections.EMPTY_LIST;
		}

		ITeamRepository repository = context.getNamespace().getRepository();

		boolean writable = isWritable(context);

		List<IChangeHistoryEntryChange> historyForFolder = changeHistory.getHistoryForFolder((IFolderHandle)folder.getItem().toHandle(), length, progress.newChild(10));
		Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repository, getChangeSetList(historyForFolder), progress.newChild(10));

		EmptyNamespace namespace = new EmptyNamespace(repository, new ItemId(changeHistory.getComponent()));

		EmptyEraDescriptor descriptor = new EmptyEraDescriptor(repository, new ItemId(changeHistory.getComponent()));

		// Must run before the loop below, because getIndex reads the numbers this fills in for
		// every entry of this list.
		generateIndices(historyForFolder);

		ArrayList<VersionableHistoryEntry> result = NewCollection.<VersionableHistoryEntry>arrayList();

		for (IChangeHistoryEntryChange changeHistoryEntry : historyForFolder) {

			// Taken from the batch fetch by change set id, so no change set is fetched on its own.
			IChangeSet changeSet = fetched.get(ItemId.create(changeHistoryEntry.changeSet()));

			DeliveryInfo delivery = new DeliveryInfo(changeHistoryEntry);

			VersionableHistoryEntry historyViewEntry = new VersionableHistoryEntry(descriptor,
					changeSet, getIndex(changeHistoryEntry), context, namespace, 
					null, delivery.getDeliveredBy(), delivery.getDeliveryDate(),
					writable, false);

			result.add(historyViewEntry);

		}

		return result;

	}

	/**
	 * Unboxes the stored number, so the entry's change set must already have been put in
	 * knownIndices by generateIndices for the same list.
	 */
	private int getIndex(IChangeHistoryEntryChange changeHistoryEntry) {
		return knownIndices.get(changeHistoryEntry.changeSet().getItemId()).intValue();
	}

	private void generateIndices(List<IChangeHistoryEntryChange> historyForFolder) {

		// First fetch: numbers run downward from the list size, so three entries A, B, C get 3, 2
		// and 1, and the first entry gets the highest number.
		if (knownIndices.isEmpty()) {
			int index = historyForFolder.size();
			for (IChangeHistoryEntryChange changeHistoryEntry : historyForFolder) {
				knownIndices.put(changeHistoryEntry.changeSet().getItemId(), index--);
			}
			return;
		}
		
		// The highest number given out so far; this list is checked against it.
		int lastIndexAssigned = -1;
		for (Integer index: knownIndices.values()) {
			if (index > lastIndexAssigned) {
				lastIndexAssigned = index;
			}
		}
		{
		int missingCount = 0;
		boolean foundLast = false;
		boolean reindex = false;
		// The list fits the old numbering only if it starts with zero or more unknown entries
		// followed by the entry that holds the highest number; a known entry met before that one
		// sets reindex.
		for (IChangeHistoryEntryChange changeHistoryEntry : historyForFolder) {

			Integer index = knownIndices.get(changeHistoryEntry.changeSet().getItemId());

			if (foundLast) {
				if (index == null) {
					reindex = true;
					break; // an unknown entry after the last known one
				} else if (index > lastIndexAssigned) {
					reindex = true;
					break;
				}
			} else {
				if (index == null) {
					missingCount++;
				} else if (index == lastIndexAssigned) {
					foundLast = true;
				} else {
					reindex = true;
					break; // we have an index, but it is out of sequence!
				}
			}
			
			if (index == null && !foundLast) {
				continue;
			}
			if (index == lastIndexAssigned) {
				foundLast = true;
				continue;
			}
			if (index == null) {
				reindex = true;
				continue;
			}
			if (index > lastIndexAssigned) {
				lastIndexAssigned = index;
				reindex = true;
				continue;
			}
		}
		
		// Renumbering starts above every old number: with an old highest of 3 and a two-entry list
		// A, X, the new values are A=5 and X=4.
		if (reindex) {
			knownIndices.clear();
			int index = lastIndexAssigned + historyForFolder.size();
			for (IChangeHistoryEntryChange changeHistoryEntry : historyForFolder) {
				knownIndices.put(changeHistoryEntry.changeSet().getItemId(), (Integer) index--);
			}
		} else if (missingCount > 0) {
			// Only the unknown entries at the head of the list get numbers, counting down from
			// above the old highest: with A=3, B=2, C=1 known and a new list D, E, A, B, C,
			// missingCount is 2, so D gets 5, E gets 4, and the loop stops at A.
			for (IChangeHistoryEntryChange changeHistoryEntry : historyForFolder) {
				Integer index = knownIndices.get(changeHistoryEntry.changeSet().getItemId());
				if (index == null) {
					knownIndices.put(changeHistoryEntry.changeSet().getItemId(), (Integer) (lastIndexAssigned + missingCount--));
				} else {
					break;
				}
			}
		}
		}
	}

	/**
	 * Collects one ItemId per history entry, in list order with repeats kept, to use as the id set
	 * for the batch fetch.
	 */
	private Collection<ItemId<IChangeSet>> getChangeSetList(List<IChangeHistoryEntryChange> historyForFolder) {
		List<ItemId<IChangeSet>> result = new ArrayList<ItemId<IChangeSet>>();
		for (IChangeHistoryEntryChange changeHistoryEntryChange : historyForFolder) {
			result.add(new ItemId(changeHistoryEntryChange.changeSet()));
		}
		return result;
	}

}
