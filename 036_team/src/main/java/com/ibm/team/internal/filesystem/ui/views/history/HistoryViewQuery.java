package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.NullRootComputer;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.HistoryIndexer;
import com.ibm.team.internal.filesystem.ui.configuration.compononthistory.FileItemHistoryEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query to compute the history of a file or of the active changes.
 * A single indexer is kept across fetches to compute the entry indices.
 */
@SuppressWarnings("restriction")
public class HistoryViewQuery extends RepositoryQuery {

	/**
	 * Only history changes matter; the property is compared by identity.
	 */
	private IChangeListener changeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			if (property == IItemContext.PROP_HISTORY)
				update();
		};
	};

	private FileItemWrapper focusItem;
	private volatile int entryCount;
	private HistoryIndexer indexer = new HistoryIndexer();
	private volatile ItemId<IChangeSet> selectedChangeSet = ItemId
			.getNullItem(IChangeSet.ITEM_TYPE);
	private IItemContext context = null;
	private volatile int startPosition = 0;

	private ItemNamespace namespace;

	/**
	 * True between attachListeners and detachListeners; a context created in that window gets the
	 * listener in fetchResult.
	 */
	private boolean allocated;

	public HistoryViewQuery(ITeamRepository repo, ItemNamespace namespace,
			FileItemWrapper focusItem, IOperationRunner runner, int entryCount) {
		super(repo, runner);
		this.namespace = namespace;
		this.entryCount = entryCount;
		this.focusItem = focusItem;
	}

	/**
	 * Determine the position to use the next time the history view is updated.
	 * 
	 * @param selectedChangeSet
	 *            if the position is to include <code>selectedChangeSet</code>
	 *            in the history and these changes are made visible the query
	 *            will compute start to be centered around this changeset.
	 */
	public void makeVisible(ItemId<IChangeSet> selectedChangeSet) {
		this.selectedChangeSet = selectedChangeSet;
	}

	/**
	 * Set the start position of the fetch of the results. The results will begin
	 * <code>start</code> entries from the end.
	 */
	public void setStartPosition(int startPosition) {
		// Unchanged positions return early so no redundant update is scheduled.
		if (startPosition == this.startPosition)
			return;
		this.startPosition = startPosition;
		update();
	}

	public String getName() {
		return Messages.HistoryViewQuery_queryName;
	}

	protected void doFlushCache(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Refreshes the existing context rather than discarding it; the lock keeps it from being
		// swapped during the refresh.
		synchronized (this) {
			if (context != null) {
				context.refresh(monitor);
			}
		}
	}

	protected List fetchResult(boolean needsRefresh, IProgressMonitor mon)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(mon, 100);
		IItemContext localContext;
		// The context is created lazily under the same lock as attach and detach, so the listener
		// is added exactly when allocated is true.
		synchronized (this) {
			// Defer the computation of the context until now
			monitor.setWorkRemaining(100);
			// The local copy keeps this fetch working if a concurrent detach nulls the field.
			localContext = context;
			if (localContext == null) {
				localContext = namespace.getContext(monitor.newChild(1));
				context = localContext;
				if (allocated) {
					context.addHistoryListener(changeListener);
				}
			}
		}
		FileItemWrapper focusItem = this.focusItem;
		if (focusItem == null) {
			boolean writable = isWritable(localContext);
			// - Set startPosition and clear selectedChangeSet before the 
			//   context is refreshed to make sure we make use of the current 
			//   cached position and any current selectedChangeSet
			// - Center around selectedChangeSet if possible
			if (!selectedChangeSet.isNull()) {
				EraDescriptor descriptor = context.getChangeSets(monitor
						.newChild(1));
				if (descriptor != null) {
					int theIndex = descriptor.findIndexOf(selectedChangeSet,
							monitor.newChild(1));
					// Centers the selection in the page, clamped at zero. Example: entryCount 20
					// and index 35 give 25; index 5 gives 0.
					startPosition = Math.max(theIndex - entryCount / 2, 0);
					// Cleared only once applied, so the centering happens once per makeVisible
					// call.
					selectedChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
				}
			}
			monitor.setWorkRemaining(1000);
			List entries = new ArrayList();
			// Discard the most recent changes according to the startPosition
			EraDescriptor changeSets = localContext.getChangeSets(monitor
					.newChild(20));
			changeSets = changeSets.discardLast(startPosition, monitor
					.newChild(10));
			// Fetch the next entryCount deliveries
			List<DeliveryInfo> deliveries = changeSets.getLastDeliveries(
					entryCount, monitor.newChild(20));
			// Compute the index of the first displayed changeSet
			int index = indexer.getIndexOf(changeSets, monitor
					.newChild(10));
			// Fetch the changeSets using the repository
			ITeamRepository repo = getRepository();
			Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = RepoFetcher
					.fetchCurrents(repo, DeliveryInfo
							.getChangeSetList(deliveries), monitor.newChild(20));
			// Process each delivery in reverse order. Compute the
			// descriptor for each iteration by discarding the last
			// delivery from the previous one.
			ArrayList<DeliveryInfo> orderedDeliveries = new ArrayList<DeliveryInfo>();
			orderedDeliveries.addAll(deliveries);
			Collections.reverse(orderedDeliveries);
			SubMonitor loopProgress = monitor.newChild(10)
					.setWorkRemaining(orderedDeliveries.size());
			EraDescriptor nextDescriptor = changeSets;
			for (DeliveryInfo next : orderedDeliveries) {
				SubMonitor iterationProgress = loopProgress.newChild(1)
						.setWorkRemaining(100);
				ItemId<IChangeSet> changeSetId = next.getChangeSet();
				IChangeSet changeSet = fetchedChangeSets.get(changeSetId);
				FileItemHistoryEntry entry = FileItemHistoryEntry.createEntry(
						nextDescriptor, index, localContext, focusItem,
						writable, true, next, changeSet);
				entries.add(entry);
				// Indices count down from the first displayed change set. Example: starting at 50
				// with three deliveries gives 50, 49, 48.
				index--;
				// Each following entry describes the state with one more delivery discarded.
				nextDescriptor = nextDescriptor.discardLast(iterationProgress
						.newChild(40));
			}
			return entries;
		} else {
			monitor.setWorkRemaining(100);
			List entries = getStates(localContext, indexer, focusItem,
					entryCount, monitor.newChild(100));
			return entries;
		}
	}

	/**
	 * Only a workspace context owned by the logged-in contributor is writable; every other context
	 * gives false.
	 */
	private static boolean isWritable(IItemContext context) {
		if (context instanceof WorkspaceContext) {
			WorkspaceContext wc = (WorkspaceContext) context;
			return ConnectionUtil.getOwner(wc.getWorkspace()).equals(
					Repositories.getLoggedInContributor(context.getNamespace()
							.getRepository()));
		}
		return false;
	}

	/**
	 * Search for and answer the history entries for the change sets affecting
	 * the focus item, one entry for each state obtained by discarding the
	 * last change.
	 * 
	 * @param context
	 *            stores the locally cached state of the changes
	 * @param indexer
	 *            computes the index of each entry
	 * @param itemId
	 *            the item that the history is for
	 * @param length
	 *            the search limit
	 * @param mon
	 *            the progress monitor
	 * @return a list of SCM history entries.
	 */
	public static List getStates(IItemContext context,
			HistoryIndexer indexer, FileItemWrapper itemId, int length,
			IProgressMonitor mon) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(mon, 100);
		ITeamRepository _repository_ = context.getNamespace().getRepository();
		boolean writable = isWritable(context);
		ArrayList<DeliveryInfo> changeSets = NewCollection.arrayList();
		// Find most recent changeSets for current item
		changeSets.addAll(context.findChangeSetsAffecting(itemId.getItem(),
				length, progress.newChild(10)));
		// retrieve the relevant change sets
		Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher
				.fetchCurrents(_repository_, DeliveryInfo
						.getChangeSetList(changeSets), progress.newChild(10));
		// Compute the graph
		ItemId<IComponent> componentId = context.getNamespace()
				.fetchComponentId(progress.newChild(5));
		EraDescriptor currentEra = EraDescriptor.createWithActiveChanges(
				_repository_, null, changeSets, componentId,
				NullRootComputer.getInstance(), progress.newChild(5));
		ArrayList<IHistoryEntry> result = NewCollection.arrayList();
		// One entry per state, each dropping the last change, until the era is null or empty.
		while (currentEra != null && !currentEra.isEmpty()) {
			// The budget is reset each pass because the number of iterations is not known in
			// advance.
			progress.setWorkRemaining(100);
			int index = indexer.getIndexOf(currentEra, progress.newChild(1));
			result.add(FileItemHistoryEntry.constructEntry(currentEra, index,
					context, itemId, writable, false, progress.newChild(2)));
			currentEra = currentEra.discardLast(progress.newChild(25));
		}
		fetched.size();
		return result;
	}

	protected void detachListeners() {
		// Removing the listener also drops the context, so the next fetch builds a fresh one.
		detachListener();
		synchronized (this) {
			allocated = false;
		}
	}

	/**
	 * Detach the history listener
	 */
	private synchronized void detachListener() {
		if (context != null) {
			context.removeHistoryListener(changeListener);
			context = null;
		}
	}

	protected synchronized void attachListeners() {
		allocated = true;
		// If no context exists yet, fetchResult adds the listener when it creates one.
		if (context != null)
			context.addHistoryListener(changeListener);
	}
}
