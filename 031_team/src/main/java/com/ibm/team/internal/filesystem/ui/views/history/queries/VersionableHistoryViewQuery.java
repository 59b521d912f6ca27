/*
 * Builds history-view entries for one file or folder by walking the change sets that affect it.
 * fetchResult gathers those change sets, with their delivery details and conflict info, into an
 * era. It then turns the era into an entry and discards its last change, over and over until the
 * era is empty, so each pass yields one entry numbered by the HistoryIndexer. Version identifiers
 * for every entry whose target is not deleted are then fetched in one batch call and attached to
 * the matching entries.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.NullRootComputer;
import com.ibm.team.filesystem.client.internal.namespace.ConflictInfo;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.configuration.HistoryIndexer;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * History query for files and folders.
 */
public class VersionableHistoryViewQuery extends AbstractHistoryViewQuery {

	private AbstractFileSystemItemWrapper focusItem;

	private HistoryIndexer indexer = new HistoryIndexer();
	/**
	 * Passed to findChangeSetsAffecting, so it must be set before a fetch to have any effect on
	 * that fetch.
	 */
	private boolean searchIntermediates = false;

	public VersionableHistoryViewQuery(ITeamRepository repo, ItemNamespace namespace, AbstractFileSystemItemWrapper focusItem, IOperationRunner runner, int entryCount) {
		super(repo, namespace, runner, entryCount);
		this.focusItem = focusItem;
	}

	protected List fetchResult(IItemContext context, int length, IProgressMonitor monitor) throws TeamRepositoryException {

		final AbstractFileSystemItemWrapper focusItem = this.focusItem;

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ITeamRepository repository = context.getNamespace().getRepository();

		boolean writable = isWritable(context);

		/* Produce active changes */

		ArrayList<DeliveryInfo> changeSets = NewCollection.arrayList();
		// length limits how many change sets are requested.
		changeSets.addAll(context.findChangeSetsAffecting(focusItem.getItem(), getSearchIntermediates(), length, progress.newChild(10)));

		ConflictInfo conflictInfo = context.getConflictInfo(focusItem.getItem());

		Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repository, DeliveryInfo.getChangeSetList(changeSets), progress.newChild(10));

		ItemId<IComponent> componentId = context.getNamespace().fetchComponentId(progress.newChild(5));

		/* Choose the Era */

		EraDescriptor currentEra = EraDescriptor.createWithActiveChanges(repository, null, changeSets, componentId, conflictInfo, (IRemoteFunction) NullRootComputer.getInstance(), progress.newChild(5));

		/* Resolve Everything */

		List<IVersionableHandle> versionables = NewCollection.arrayList();
		ArrayList<VersionableHistoryEntry> result = NewCollection.arrayList();
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);
		
		boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id");
	
		// Each pass handles one era; discardLast gives the next, smaller era, and the loop ends on
		// null or an empty era.
		while (currentEra != null && !currentEra.isEmpty()) {

			// Resetting the remaining work on each pass keeps the per-pass children (1, 2 and 25
			// units) from using up the monitor, however many eras there are.
			progress.setWorkRemaining(100);
			int index = indexer.getIndexOf(currentEra, progress.newChild(1));

			VersionableHistoryEntry entry = VersionableHistoryEntry.constructEntry(currentEra,
					index, context, focusItem, writable, false, progress.newChild(2));
			AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
			// Only targets whose file item is not deleted add a handle, so versionables can be
			// shorter than result.
			if (targetItem != null) {
				StateId fileItem = targetItem.getFileItem();
				if (!fileItem.isDeleted()) {
					versionables.add((IVersionableHandle) fileItem.toHandle());
				}
			}
			result.add(entry);
			currentEra = currentEra.discardLast(progress.newChild(25));
		}
		
		// A single batch call for all collected handles; the array it returns is read by position
		// below.
		IVersionableIdentifier[] identifiers = 
			wm.getVersionableIdentifiers(versionables.toArray(new IVersionableHandle[versionables.size()]), null);
		// idx moves only for entries that pass the same not-deleted test as in the first loop, so
		// identifiers[idx] belongs to the item whose handle was added at that position.
		int idx = 0;
		for (VersionableHistoryEntry entry: result) {
			AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
			if (targetItem != null) {
				StateId fileItem = targetItem.getFileItem();
				if (!fileItem.isDeleted()) {
					if (identifiers[idx] != null) {
						// The preference picks the long or the short form for display, while the
						// version number always keeps the short form.
						entry.setVersionId(showRepo ? identifiers[idx].getLongVersionId() : identifiers[idx].getShortVersionId());
						entry.setVersionNumber(identifiers[idx].getShortVersionId());
					}
					idx++;
				}
			} 
		}
			
		fetched.size();
		/* Show Results */

		return result;
	}

	public void setSearchIntermediates(boolean setting) {
		searchIntermediates = setting;
	}

	public boolean getSearchIntermediates() {
		return searchIntermediates;
	}

}
