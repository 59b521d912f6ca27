/*
 * Builds the entries of a history view, either as change-set deliveries for a whole context or as
 * the version states of one focus item. fetchResult obtains the IItemContext from the namespace on
 * first use and stores it under the object lock. The same lock is used by attachListeners and
 * detachListeners, which add and remove a history listener that calls update(). For the
 * whole-context case, selectedChangeSet and startPosition decide which window of at most
 * entryCount deliveries is shown. The static getStates builds per-item entries and fills in
 * version identifiers with a single batch call.
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.NullRootComputer;
import com.ibm.team.filesystem.client.internal.namespace.ConflictInfo;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.HistoryIndexer;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query for the Versionable History View. This query maintains a result set
 * that includes a sequence of changes (the whole workspace) or version states.
 * 
 */
public class HistoryViewQuery extends RepositoryQuery {

	/**
	 * Compares against the PROP_HISTORY constant by identity, so only that property triggers
	 * update().
	 */
	private IChangeListener changeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			if (property == IItemContext.PROP_HISTORY) {
				update();
			}
		}
	};

	private boolean searchIntermediates;
	private AbstractFileSystemItemWrapper focusItem;
	/**
	 * The volatile fields make values written by the setters visible to whichever thread runs
	 * fetchResult.
	 */
	private volatile int entryCount;
	private HistoryIndexer indexer = new HistoryIndexer();
	/**
	 * A null item means no change set is waiting to be shown. fetchResult resets it after
	 * positioning once, so a request applies to one fetch only.
	 */
	private volatile ItemId<IChangeSet> selectedChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
	private IItemContext context = null;
	private volatile int startPosition = 0;
	private ItemNamespace namespace;
	/**
	 * True between attachListeners and detachListeners. It tells fetchResult whether a newly
	 * created context must get the history listener.
	 */
	private boolean allocated;
	
	/**
	 * Set up a history view query
	 * 
	 * @param repo the relevant repository
	 * @param namespace the namespace that supplies the item context for the query result
	 * @param focusItem the relevant item.  If null the query shows the change sets of the whole context
	 * @param runner an operation runner used to run remote operations
	 * @param entryCount maximum number of entries in the history view
	 */
	public HistoryViewQuery(ITeamRepository repo, ItemNamespace namespace, AbstractFileSystemItemWrapper focusItem, IOperationRunner runner, int entryCount) {
		super(repo, runner);
		this.namespace = namespace;
		this.entryCount = entryCount;
		this.focusItem = focusItem;
		this.searchIntermediates = false;
	}
	
	/**
	 * Make the given change set visible in the next fetch by positioning the
	 * view around it
	 * 
	 * @param selectedChangeSet id of the change set to show
	 */
	public void makeVisible(ItemId<IChangeSet> selectedChangeSet) {
		this.selectedChangeSet = selectedChangeSet;
	}
	
	/**
	 * Position the history view starting from a particular change set
	 * 
	 * @param startPosition position in history to position the view
	 */
	public void setStartPosition(int startPosition) {
		// Setting the current value again does not trigger an update.
		if (startPosition == this.startPosition)
			return;
		this.startPosition = startPosition;
		update();
	}
	
	/**
	 * @param setting whether intermediate change sets are searched
	 */
	public void setSearchIntermediates(boolean setting) {
		// No update is triggered here, so the new setting only takes effect on the next fetch.
		this.searchIntermediates = setting;
	}
	
	public String getName() {
		return Messages.HistoryViewQuery_queryName;
	}

	/**
	 * The context is read under the lock, but the refresh runs outside it, so the remote call does
	 * not hold the monitor.
	 */
	protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemContext localContext;
		synchronized (this) {
			localContext = context;
		}
		if (localContext != null) {
			localContext.refresh(monitor);
		}
	}

	protected List fetchResult(boolean needsRefresh, IProgressMonitor mon) throws TeamRepositoryException {
		final SubMonitor monitor = SubMonitor.convert(mon, 100);
		monitor.setWorkRemaining(100);

		
		IItemContext localContext;
		synchronized (this) {
			localContext = this.context;
		}
		// The context is fetched outside the lock. If another thread stored one in the meantime,
		// that one is kept, so at most one context ever gets the listener.
		if (localContext == null) {
			localContext = namespace.getContext(monitor.newChild(1));
			synchronized (this) {
				if (this.context == null) {
					this.context = localContext;
					if (allocated)
						context.addHistoryListener(changeListener);
				} else {
					localContext = this.context;
				}
			}
		}

		AbstractFileSystemItemWrapper focusItem = this.focusItem;
		if (focusItem == null) {
			// handle the whole workspace case
			boolean writable = isWritable(localContext);
			
			// Centres the window on the selected change set. For example, index 37 with entryCount
			// 20 gives startPosition 27, and index 5 gives max(-5, 0) = 0. If descr is null, the
			// request stays pending.
			if (!selectedChangeSet.isNull()) {
				final EraDescriptor descr = localContext.getChangeSets(monitor.newChild(1));
				if (descr != null) {
					int theIndex = descr.findIndexOf(selectedChangeSet, monitor.newChild(1));
					startPosition = Math.max(theIndex-(entryCount / 2), 0);
					selectedChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
				}
			}
			monitor.setWorkRemaining(1000);
			final List entries = new ArrayList();
			EraDescriptor changeSets = localContext.getChangeSets(monitor.newChild(20));
			// The descriptor is cut back by startPosition through discardLast before the
			// deliveries are read, so the window begins that far back in the history.
			changeSets = changeSets.discardLast(startPosition, monitor.newChild(10));
			final List<DeliveryInfo> deliveries = changeSets.getLastDeliveries(entryCount, monitor.newChild(20));
			// This index belongs to the trimmed descriptor and drops by one for each entry built
			// below.
			int index = indexer.getIndexOf(changeSets, monitor.newChild(10));
			final ITeamRepository repo = getRepository();
			final Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = 
				RepoFetcher.fetchCurrents(repo, DeliveryInfo.getChangeSetList(deliveries), monitor.newChild(20));

			final ArrayList<DeliveryInfo> orderedDeliveries = new ArrayList<DeliveryInfo>();
			orderedDeliveries.addAll(deliveries);
			// The loop walks a reversed copy of the deliveries. On each step it takes one
			// discardLast off the descriptor and lowers the index by one, so each entry receives
			// its own descriptor and index.
			Collections.reverse(orderedDeliveries);
			
			SubMonitor loopProgress = monitor.newChild(10).setWorkRemaining(orderedDeliveries.size());
			EraDescriptor nextDescriptor = changeSets;
			for (DeliveryInfo next : orderedDeliveries) {
				SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
				ItemId<IChangeSet> changeSetId = next.getChangeSet();
				IChangeSet changeSet = fetchedChangeSets.get(changeSetId);
				VersionableHistoryEntry entry = VersionableHistoryEntry.createEntry(nextDescriptor, index, localContext, focusItem, writable, true, next, changeSet);
				entries.add(entry);
				index--;
				nextDescriptor = nextDescriptor.discardLast(iterationProgress.newChild(40));
			}
			return entries;
		} else {
			monitor.setWorkRemaining(100);
			final List entries = getStates(localContext, searchIntermediates, indexer, focusItem, entryCount, monitor.newChild(100));
			return entries;
		}
	}

	/**
	 * @return whether the context is a workspace owned by the logged-in contributor
	 */
	private static boolean isWritable(IItemContext context) {
		// Only a workspace context can be writable, and only when the workspace owner equals the
		// logged-in contributor of its repository.
		if (context instanceof WorkspaceContext) {
			WorkspaceContext wc = (WorkspaceContext)context;
			return ConnectionUtil.getOwner(wc.getWorkspace()).equals(Repositories.getLoggedInContributor(context.getNamespace().getRepository()));
		} else {
			return false;
		}
	}

	/**
	 * Builds one entry per era, starting from the current era and calling discardLast until the
	 * era is null or empty. It collects the handles of non-deleted target states, then resolves
	 * all their version identifiers in one call. The second pass applies the same filter so idx
	 * stays aligned. For example, with targets [X, none, deleted Z, W], the handles are [X, W], so
	 * identifiers[0] goes to X and identifiers[1] to W.
	 */
	public static List getStates(IItemContext context, boolean searchIntermediates, HistoryIndexer indexer, AbstractFileSystemItemWrapper itemId, int length, IProgressMonitor mon) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(mon, 100);
		final ITeamRepository repository = context.getNamespace().getRepository();
				
		boolean writable = isWritable(context);
		
		final ArrayList<DeliveryInfo> changeSets = NewCollection.arrayList();
		changeSets.addAll(context.findChangeSetsAffecting(itemId.getItem(), searchIntermediates, length, progress.newChild(10)));
		final ConflictInfo conflictInfo = context.getConflictInfo(itemId.getItem());
		final Map<ItemId<IChangeSet>, IChangeSet> fetched = 
			RepoFetcher.fetchCurrents(repository, DeliveryInfo.getChangeSetList(changeSets), progress.newChild(10));
		final ItemId<IComponent> componentId = context.getNamespace().fetchComponentId(progress.newChild(5));
		EraDescriptor currentEra = EraDescriptor.createWithActiveChanges(repository, null, changeSets, componentId, conflictInfo, (IRemoteFunction)NullRootComputer.getInstance(), progress.newChild(5));
		
		final List<IVersionableHandle> versionables = NewCollection.arrayList();
		final ArrayList<VersionableHistoryEntry> result = NewCollection.arrayList();
		final IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);
		// The preference chooses between long and short version ids for display. The version
		// number always uses the short id.
		final boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id");
		while (currentEra != null && ! currentEra.isEmpty()) {
			// The number of eras is unknown, so the remaining work is reset on every step.
			progress.setWorkRemaining(100);
			int index = indexer.getIndexOf(currentEra, progress.newChild(1));
			VersionableHistoryEntry entry = VersionableHistoryEntry.constructEntry(currentEra, index, context, itemId, writable, false, progress.newChild(2));
			AbstractFileSystemItemWrapper item = entry.getTargetItem();
			if (item != null) {
				StateId fileItem = item.getFileItem();
				if (!fileItem.isDeleted()) versionables.add((IVersionableHandle)fileItem.toHandle());
			}
			result.add(entry);
			currentEra = currentEra.discardLast(progress.newChild(25));
		}

		IVersionableIdentifier[] identifiers = wm.getVersionableIdentifiers((IVersionableHandle[])versionables.toArray(new IVersionableHandle[versionables.size()]), null);
		int idx = 0;
		for (VersionableHistoryEntry entry : result) {
			AbstractFileSystemItemWrapper item = entry.getTargetItem();
			if (item != null) {
				final StateId fileItem = item.getFileItem();
				if (!fileItem.isDeleted()) {
					// A null identifier leaves the entry without a version id, but idx still
					// advances to stay aligned with the handles.
					if (identifiers[idx] != null) {
						entry.setVersionId(showRepo ? identifiers[idx].getLongVersionId() : identifiers[idx].getShortVersionId());
						entry.setVersionNumber(identifiers[idx].getShortVersionId());
					}
					idx++;
				}
			}
		}
		fetched.size();
		
		return result;
	}
	
	protected void detachListeners() {
		detachListener();
		synchronized (this) {
			allocated = false;
		}
	}
	
	/**
	 * Clearing the context makes the next fetch obtain a new one from the namespace.
	 */
	private synchronized void detachListener() {
		if (this.context != null) {
			context.removeHistoryListener(changeListener);
			this.context = null;
		}
	}

	/**
	 * If no context exists yet, fetchResult adds the listener when it creates one, because
	 * allocated is now true.
	 */
	protected synchronized void attachListeners() {
		allocated = true;
		if (context != null)
			context.addHistoryListener(changeListener);
	}
}
