/*
 * Pages backwards through a workspace component's audit trail and turns the entries into baseline
 * history entries. Each fetchNextPage call reads the current history length, fetches the window of
 * up to pageSize entries just older than those already held, and prepends it to fetchedInfos. It
 * then rebuilds history entries for the whole accumulated list through
 * BaselinesInRepositoryQuery.convertToHistoryEntries. While attached, a baseline listener
 * schedules an update for changes in the workspace's component, and doFlushCache resets the paging
 * state.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.compononthistory.BaselineHistoryEntry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This query supports retrieval of history entries for a workspace. 
 * It directly accesses the workspace's component audit trail, one
 * page at a time.
 */
@SuppressWarnings("restriction")
public class BaselinesInWorkspaceQuery extends PagedQuery<BaselineHistoryEntry>  {

    private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            for (Iterator i = events.iterator(); i.hasNext();) {
                final ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
                // A missing before or after state means the baseline was created or removed; plain
                // modifications are ignored.
                if (event.getAfterState() == null || event.getBeforeState() == null) {
                    IItem item = event.getSharedItem();
                    if (!(item instanceof IBaseline)) continue;
                    IBaseline baseline = (IBaseline) item;
                    // todo: perhaps we should check if the baseline is included in any changesets of the workspace
                    ItemId<IComponent> componentId = new ItemId<IComponent>(baseline.getComponent());
                    // The first event whose baseline belongs to the workspace's component
                    // schedules one update and ends the scan.
                    if (componentId.equals(workspace.getComponentId())) {
                        update();
                        return; // already scheduled an update so we don't need to care about the remaining events
                    }
                }
            }
        }
    };

    private final WorkspaceNamespace workspace;
    
    /**
     * Created on the first page and reused afterwards; doFlushCache does not clear it.
     */
    private IItemContext dynamicContext;
    /**
     * Number of audit trail entries fetched so far, counted back from the newest end.
     */
    private long start = 0;
    /**
     * Keeps audit trail index order, lowest index first, because each older page is prepended.
     */
    private List<IComponentInfo> fetchedInfos;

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
     * Fetch up to pageSize audit trail entries older than those already
     * fetched, and compute history entries for all entries fetched so far.
     */
    @Override
    protected QueryResult<BaselineHistoryEntry> fetchNextPage(int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 60);
        if (dynamicContext == null) {
            dynamicContext = workspace.createContext(progress.newChild(10));
            // Resets the budget to 60 after the context creation took its 10, so later steps keep
            // their full share.
            progress.setWorkRemaining(60);
        }
        IConnection connection = dynamicContext.getConnection();
        // Without a workspace connection there is no audit trail to read, so the page is empty.
        if (!(connection instanceof IWorkspaceConnection))
            return QueryResult.emptyResult();
        IWorkspaceConnection wc = (IWorkspaceConnection) connection;
        IComponentHandle componentHandle = (IComponentHandle) workspace.getComponentId().toHandle();
        long numBasis = ConnectionUtil.getNumBasisInHistory(wc, workspace.getComponentId(), progress.newChild(10));
        // With numBasis 25, start 0 and pageSize 10, maxItems is 10 and queryStart 15, covering
        // indices 15 to 24. The next call gives queryStart 5. The third gives maxItems 5 and
        // queryStart 0.
        long maxItems = Math.min(numBasis-start, pageSize);
        if (maxItems<=0)
            return QueryResult.emptyResult();
        long queryStart = numBasis-start-maxItems;
        List<IComponentInfo> componentInfo = wc.getComponentAuditTrail(componentHandle, queryStart, maxItems, progress.newChild(1));
        // Advances by the count actually returned rather than by maxItems.
        start += componentInfo.size();
        addInfos(componentInfo);
        // Entries are rebuilt over all fetched infos, so their indices start at 0 from the
        // earliest fetched entry.
        List historyEntries = BaselinesInRepositoryQuery.convertToHistoryEntries(dynamicContext, fetchedInfos, progress.newChild(20));
        // The flag is true only while entries below queryStart remain to be fetched.
        QueryResult<BaselineHistoryEntry> result = new QueryResult(historyEntries, 0L, queryStart>0);
        return result;
    }

    /**
     * Add the history infos to the front of the fetched infos
     */
    private void addInfos(List<IComponentInfo> componentInfo) {
        if (fetchedInfos == null) {
            // The first page is stored as is; later pages are copied in front of it.
            fetchedInfos = componentInfo;
        } else {
            List<IComponentInfo> result = new ArrayList<IComponentInfo>(fetchedInfos.size() + componentInfo.size());
            result.addAll(componentInfo);
            result.addAll(fetchedInfos);
            fetchedInfos = result;
        }
    }
    
    /**
     * Clear out the cached history infos
     */
    @Override
    protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
        super.doFlushCache(monitor);
        // With both reset, the next fetch starts again from the newest entries.
        fetchedInfos = null;
        start = 0;
    }
}
