/*
 * Pages backwards through the audit trail of baselines for one workspace component and exposes the
 * results as BaselineHistoryEntry lists. Each fetchNextPage call reads the next older slice and
 * prepends it to the infos already fetched. It then rebuilds entries for the whole accumulated
 * list through BaselinesInRepositoryQuery.convertToHistoryEntries. The counters and accumulated
 * infos persist between pages until doFlushCache resets them. While listeners are attached, a
 * changed baseline comment causes refresh(), and an added or removed baseline of the component
 * causes update().
 */
package com.ibm.team.internal.filesystem.ui.views.history.queries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A query that retrieves baselines associated to an entire workspace
 * 
 */
public class BaselinesInWorkspaceQuery extends PagedQuery<BaselineHistoryEntry> {
	
	/**
	 * Ignores events that are not baselines or belong to other components. An addition or removal
	 * sets needsUpdate and scanning continues. A comment change sets needsRefresh and ends the
	 * scan, because refresh() is preferred over update() when both apply.
	 */
	private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			boolean needsRefresh = false;
			boolean needsUpdate = false;
			for (Object next : events) {
				if (!(next instanceof ISharedItemChangeEvent)) continue;
				final ISharedItemChangeEvent event = (ISharedItemChangeEvent) next;
				final IItem item = event.getSharedItem();
				if (!(item instanceof IBaseline)) continue;
				final IBaseline baseline = (IBaseline) item;
				final ItemId componentId = new ItemId(baseline.getComponent());
				if (!componentId.equals(workspace.getComponentId())) continue;
				
				if (event.getAfterState() == null || event.getBeforeState() == null) {
					needsUpdate = true;
					continue;
				}
				
				final String beforeDescription = ((IBaseline)event.getBeforeState()).getComment();
				final String afterDescription = ((IBaseline)event.getAfterState()).getComment();
				
				if (!beforeDescription.equals(afterDescription)) {
					needsRefresh = true;
					break;
				}
			}
			if (needsRefresh) {
				refresh();
			} else if (needsUpdate){
				update();
			}
		}
	};
	private final WorkspaceNamespace workspace;


	/**
	 * Construct a query for baselines
	 * 
	 * @param workspace the workspace
	 * @param runner an operation runner used to run remote operations
	 */
	public BaselinesInWorkspaceQuery(WorkspaceNamespace workspace, IOperationRunner runner) {
		super(workspace.getRepository(), runner);
		this.workspace = workspace;
	}
	
	public String getName() {
		return Messages.BaselinesInWorkspaceQuery_queryName;
	}
	
	protected void attachListeners() {
		getRepository().itemManager().addItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
	}

	protected void detachListeners() {
		getRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE, itemListener);
	}
	
	/**
	 * Created lazily by the first fetchNextPage call and kept across pages; doFlushCache does not
	 * clear it.
	 */
	private IItemContext dynamicContext;
	
	/**
	 * Number of audit-trail entries already fetched, counted back from the newest one.
	 */
	private long start = 0L;
	
	/*
	 * Ordered set of infos that are used to register result sets from the server
	 */
	private List<IComponentInfo> fetchedInfos;
	
	
	protected com.ibm.team.repository.rcp.ui.internal.query.PagedQuery.QueryResult<BaselineHistoryEntry> fetchNextPage(int pageSize,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// After the context is created, setWorkRemaining(60) resets the budget so the remaining
		// children still share 60 units.
		final SubMonitor progress = SubMonitor.convert(monitor,60);
		if (dynamicContext == null) {
			dynamicContext = workspace.createContext(progress.newChild(10));
			progress.setWorkRemaining(60);
		}
		IConnection connection = dynamicContext.getConnection();
		// A context whose connection is not a workspace connection has no audit trail to read, so
		// the result is empty.
		if (!(connection instanceof IWorkspaceConnection)) {
			return QueryResult.emptyResult();
		}
		IWorkspaceConnection wc = (IWorkspaceConnection) connection;
		IComponentHandle componentHandle = (IComponentHandle) workspace.getComponentId().toHandle();
		long numBasis = ConnectionUtil.getNumBasisInHistory(wc, workspace.getComponentId(), progress.newChild(10));
		// For example, with numBasis 25 and pageSize 10: page one reads 15..24 (queryStart 15) and
		// page two reads 5..14. Page three has maxItems 5 and queryStart 0, so no more pages
		// follow. A fourth call gets maxItems 0 and returns empty.
		long maxItems = Math.min(numBasis - start, pageSize);
		if (maxItems <= 0) {
			return QueryResult.emptyResult();
		}
		long queryStart = numBasis - start - maxItems;
		final List<IComponentInfo> componentInfo = wc.getComponentAuditTrail(componentHandle, queryStart, maxItems, progress.newChild(1));
		// The offset advances by the number of infos actually returned, not by maxItems, so a
		// short reply shifts the next page accordingly.
		start += componentInfo.size();
		addInfos(componentInfo);
		// The whole accumulated list is converted, so the result holds every entry fetched so far,
		// indexed from the oldest fetched info. The last QueryResult argument is true while
		// entries before queryStart remain unread.
		List historyEntries = BaselinesInRepositoryQuery.convertToHistoryEntries(dynamicContext, fetchedInfos, progress.newChild(20));
		QueryResult<BaselineHistoryEntry> result = new QueryResult<BaselineHistoryEntry>(historyEntries, 0L, queryStart > 0);
		return result;
	}
	
	/**
	 * Puts the newly fetched infos in front of the ones fetched before.
	 * 
	 * @param componentInfo the infos of the page just fetched
	 */
	private void addInfos(List<IComponentInfo> componentInfo) {
		// The first page's list is adopted as is. Later pages build a new list with the older page
		// first, which keeps the infos in history order.
		if (fetchedInfos == null) {
			fetchedInfos = componentInfo;
		} else {
			List<IComponentInfo> result = new ArrayList<IComponentInfo>(fetchedInfos.size() + componentInfo.size());
			result.addAll(componentInfo);
			result.addAll(fetchedInfos);
			fetchedInfos = result;
		}
	}

	@Override
	protected void doFlushCache(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Clearing the infos and the offset makes the next fetch start again from the newest
		// audit-trail entry.
		super.doFlushCache(monitor);
		fetchedInfos = null;
		start = 0;
	}
}
