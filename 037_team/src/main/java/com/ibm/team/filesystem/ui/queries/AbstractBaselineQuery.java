/*
 * Pages through the baseline history of one component in one or more workspaces, for display. Each
 * WorkspaceRecord keeps its own cursor into its workspace's component history and fetches
 * baselines from the newest end backwards. fetchNextPage asks every record for up to a page of
 * baselines and passes each batch to the subclass's processPage, which adds to a sorted collection
 * shared by all records. addPage then merges that collection into the accumulated list, which is
 * returned whole each time. doFlushCache empties the accumulated list but leaves each record's
 * cursor as it is.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Derived classes can be used to display baseline information
 */
public abstract class AbstractBaselineQuery<T> extends PagedQuery<T> {

	/**
	 * Every page fetched so far, in the form built by addPage; emptied by doFlushCache.
	 */
	private List<T> baselines;
	/**
	 * One record per source workspace, queried in list order on every page.
	 */
	private List<WorkspaceRecord> workspaces;

	protected static class WorkspaceRecord {
		private WorkspaceNamespace namespace;
		private IItemContext dynamicContext;
		private IComponent component;
		/**
		 * Count of baselines returned so far; it moves the history window back on each call.
		 */
		private long baselinesFetched = 0;
		/**
		 * Stays true until the whole history count has been returned; a failed or non-workspace
		 * fetch leaves it unchanged.
		 */
		private boolean hasMoreInWSContext = true;

		public WorkspaceRecord(WorkspaceNamespace namespace) {
			this.namespace = namespace;
		}

		private List<IBaseline> findBaselines(int numOfBaselines, IProgressMonitor monitor) throws TeamRepositoryException {

			if (!hasMore()) {
				return Collections.emptyList();
			}

			// 100 ticks: 20 to create the context, 1 for the component, 10 for the count, 1 for
			// the audit trail, 20 for the items.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			if (dynamicContext == null) {
				dynamicContext = namespace.createContext(progress.newChild(20));
				// Resets the budget after the one-off context creation, so later calls have the
				// same ticks as the first.
				progress.setWorkRemaining(100);
			}
			if (component == null) {
				component = (IComponent) RepoFetcher.fetchCurrent(namespace.getRepository(), dynamicContext.getComponent(), progress.newChild(1));
			}

			IConnection connection = dynamicContext.getConnection();
			// Returns nothing without clearing hasMore, so such a record is still reported as
			// having more.
			if (!(connection instanceof IWorkspaceConnection)) {
				return Collections.emptyList();
			}
			IWorkspaceConnection wc = (IWorkspaceConnection) connection;

			IComponentHandle componentHandle = (IComponentHandle) namespace.getComponentId().toHandle();

			// Total number of basis entries in this component's history, fetched again on every
			// call.
			long totalNumberOfBaselines = ConnectionUtil.getNumBasisInHistory(wc, namespace.getComponentId(), progress.newChild(10));
			long baselinesPending = totalNumberOfBaselines - baselinesFetched;
			if (baselinesPending <= 0) {
				hasMoreInWSContext = false;
				return Collections.emptyList();
			}

			long itemsToFetch = Math.min(baselinesPending, numOfBaselines);
			// Reads the newest unread slice. With 250 entries, none fetched and a page of 100,
			// pending is 250 and the audit trail is read from 150 for 100 entries; after 100
			// baselines, pending is 150 and the next read starts at 50.
			long queryStart = baselinesPending - itemsToFetch;

			List<IComponentInfo> componentInfo = new ArrayList<IComponentInfo>();
			if (queryStart >= 0) {
				componentInfo = wc.getComponentAuditTrail(componentHandle, queryStart, itemsToFetch, progress.newChild(1));
			}

			List<IBaselineHandle> baselineHandles = new ArrayList<IBaselineHandle>();
			for (IComponentInfo comp : componentInfo) {
				// Audit entries with no basis give no baseline and are skipped.
				if (comp.basis() != null) {
					IBaselineHandle baselineHandle = (IBaselineHandle) new ItemId(IBaseline.ITEM_TYPE, comp.basis().getItemId()).toHandle();
					baselineHandles.add(baselineHandle);
				}
			}

			List<IBaseline> resultantBaselines = connection.teamRepository().itemManager().fetchCompleteItems(baselineHandles, 0, progress.newChild(20));

			// Counts only the baselines returned, so skipped entries do not move the cursor.
			baselinesFetched += resultantBaselines.size();
			if (totalNumberOfBaselines <= baselinesFetched)
				hasMoreInWSContext = false;
			return resultantBaselines;
		}

		public boolean hasMore() {
			return hasMoreInWSContext;
		}

		public ITeamRepository teamRepository() {
			return namespace.getRepository();
		}

		public IComponent getComponent() {
			return component;
		}

		public IItemContext getDynamicContext() {
			return dynamicContext;
		}
	}

	public AbstractBaselineQuery(WorkspaceNamespace namespace, IOperationRunner runner) {
		super(namespace.getRepository(), runner);
		baselines = new ArrayList<T>();
		workspaces = new ArrayList<WorkspaceRecord>();
		workspaces.add(new WorkspaceRecord(namespace));
	}

	public AbstractBaselineQuery(ItemLocator<IComponent> component, Collection<ItemId<IWorkspace>> sourceWorkspaces, IOperationRunner runner) {
		super(component.getRepository(), runner);
		baselines = new ArrayList<T>();
		workspaces = new ArrayList<WorkspaceRecord>();
		for (ItemId<IWorkspace> workspace : sourceWorkspaces) {
			workspaces.add(new WorkspaceRecord(WorkspaceNamespace.create(component.getRepository(), workspace, component.getItemId())));
		}
	}

	@Override
	protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
		super.doFlushCache(monitor);
		baselines.clear();
	}

	protected PagedQuery.QueryResult<T> fetchNextPage(int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		// One tick plus two for each workspace record.
		SubMonitor progress = SubMonitor.convert(monitor, 1 + 2 * workspaces.size());
		boolean hasMore = false;

		// Sorted set shared by all records. The ordering and contents depend on what processPage
		// adds.
		Collection result = new TreeSet();
		for (WorkspaceRecord wr : workspaces) {
			try {
				List<IBaseline> baselines = wr.findBaselines(pageSize, progress.newChild(2));
				// More pages exist if any record still has more.
				hasMore |= wr.hasMore();
				result = processPage(baselines, wr, result);
			} catch (ItemNotFoundException e) {
				// Resets the combined flag even if an earlier record reported more. A later record
				// can set it again.
				hasMore = false;
			} catch (ComponentNotInWorkspaceException e) {
				hasMore = false;
			}
		}
		baselines = addPage(baselines, result);

		// Returns the full accumulated list, not just this page.
		return new PagedQuery.QueryResult<T>(baselines, 0L, hasMore);
	}

	protected abstract Collection processPage(List<IBaseline> pageBaselines, WorkspaceRecord workspaceRecord, Collection results);

	protected abstract List<T> addPage(List<T> currentBaselines, Collection newResults);

	/**
	 * Rounds the page size up to the next multiple of 100.
	 */
	@Override
	public void setPageSize(int pageSize) {
		// For example, 150 becomes 200 and 100 stays 100. Zero is left as it is.
		if (pageSize % 100 != 0) {
			pageSize = ((pageSize / 100) * 100) + 100;
		}
		super.setPageSize(pageSize);
	}
}
