/*
 * Runs the workspace search stored in a saved query item and offers its results as a tree query.
 * computeQuery combines the item's criteria with the connected project area registry into a
 * PlaceSearchQuery held in the query field, and fetchResult runs it, adding a "more results"
 * element after a full page. attachListeners adds two listeners: one rebuilds and refreshes the
 * search when a query item's criteria change, and one removes deleted workspaces from the shown
 * elements. detachListeners removes both, and the search is rebuilt on construction, on refresh,
 * on attach and from the change listener.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Used to display the workspaces and streams from an {@link IQueryItem}.
 * 
 */
public class WorkspaceQueryItemQuery extends RepositoryQuery {
	/**
	 * Reassigned by each computeQuery call and read by fetchResult.
	 */
	private PlaceSearchQuery query;
	private WorkspaceQueryWrapper wrapper;
	/**
	 * Kept because computeQuery needs it every time the search is rebuilt.
	 */
	private ConnectedProjectAreaRegistry registry;
	
	/**
	 * @param wrapper	 the wrapper of the {@link IQueryItem query item} to run
	 * @param registry	 the connected project area registry
	 * @param runner	 the {@link IOperationRunner runner} to use
	 */
	public WorkspaceQueryItemQuery(WorkspaceQueryWrapper wrapper, ConnectedProjectAreaRegistry registry, IOperationRunner runner) {
		super(wrapper.getRepository(), runner);
		this.wrapper= wrapper;
		this.registry= registry;
		// Builds the search here so it exists before the first fetch, rather than waiting for
		// attachListeners.
		computeQuery();
	}
	
	private void computeQuery() {
		// The cast requires the query item to carry workspace search criteria; any other kind
		// throws ClassCastException.
		IWorkspaceSearchCriteria searchCriteria= (IWorkspaceSearchCriteria) wrapper.getQueryItem().getSearchCriteria();
		query= (PlaceSearchQuery) PlaceSearchCriteria.createFromSearchCriteriaDTO(getRepository(), registry, searchCriteria).getQuery(getOperationRunner());
		query.setAllowFolderActions(true);
	}
	
	/**
	 * The search is rebuilt before the base refresh so edited criteria take effect.
	 */
	@Override
	public void refresh() {
        computeQuery();
	    super.refresh();
	}

    /**
     * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#fetchResult(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // 100 ticks in total: 10 to refetch the query item when needsRefresh is true and 90 for
        // the search.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            try {
                if (needsRefresh) {
                    ITeamRepository repo = wrapper.getRepository();
                    repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IQueryItem[] {wrapper.getQueryItem()}), 1, progress.newChild(10));
                }
                // Resizing to 90 keeps the search's share fixed whether or not the refetch ran;
                // when it was skipped, the 90 ticks stretch over the whole bar.
                progress.setWorkRemaining(90);
                List result= query.computeResult(progress.newChild(90));
                // a full result page means there may be more results
                if (result.size() == 1024) {
                	// Exactly 1024 results get a trailing wrapper for the same query item, giving
                	// 1025 elements; 1000 results, for example, are returned as they are.
                	MoreQueryResultsWrapper moreWrapper= new MoreQueryResultsWrapper(wrapper.getRepository(), wrapper.getQueryItem());
                	result.add(moreWrapper);
                }
                return result;
            } catch (InvocationTargetException e) {
                // After this the inner try ends without a return, so the method returns the empty
                // list below.
                FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.QueryItemQuery_fetchErrorMessage, e);
            }
        } finally {
            // Finishes the monitor on both the normal and the exception path.
            progress.done();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Schedules a rebuild and refresh once any event has a before and an after query item whose
     * criteria differ; the loop stops at that first match and ignores events whose states are not
     * both query items.
     */
    private ISharedItemChangeListener itemChangeListener= new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			boolean shouldRefresh= false;
			
			checkEventLoop:
			for (Object o : events) {
				if (!(o instanceof ISharedItemChangeEvent)) continue;
				
				ISharedItemChangeEvent event= (ISharedItemChangeEvent) o;
				IItem beforeItem= event.getBeforeState();
				IItem afterItem= event.getAfterState();
				
				if (!(beforeItem instanceof IQueryItem) || !(afterItem instanceof IQueryItem)) continue;
				
				if (!(((IQueryItem)beforeItem).sameCriteriaAs((IQueryItem) afterItem))) {
					shouldRefresh= true;
					break checkEventLoop;
				}
			}
			
			if (shouldRefresh) {
	            // run the refresh in the query's realm rather than the calling thread
	            Realm realm= getRealm();
	            // The runnable executes in the query's realm, and refresh rebuilds the search
	            // again after the explicit computeQuery.
	            realm.asyncExec(new Runnable() {
					public void run() {
						computeQuery();
						refresh();
					}
				});
			}
		}
    };

	/**
	 * Wraps each event's shared item that has no after state and is a workspace, then removes them
	 * all in one asyncRemoveElements call, which still happens when the list is empty.
	 */
	private ISharedItemChangeListener itemDeleteListener= new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			List<AbstractWrapper> toRemove= new ArrayList<AbstractWrapper>(events.size());
			
			for (Object obj : events) {
				if (!(obj instanceof ISharedItemChangeEvent))
					continue;

				ISharedItemChangeEvent event = (ISharedItemChangeEvent) obj;

				// no after state means the item was deleted
				if (event.getAfterState() == null) {
					IItem deletedItem = event.getSharedItem();
					if (deletedItem instanceof IWorkspace) {
						AbstractPlaceWrapper wrapper= AbstractPlaceWrapper.newWrapper((IWorkspace) deletedItem);
						// Folder actions are enabled to match the setting computeQuery gives the
						// search.
						wrapper.setAllowFolderActions(true);
						toRemove.add(wrapper);
					}
				}
			}
			
			asyncRemoveElements(toRemove);
		}
	};
	
	/**
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#attachListeners()
	 */
	protected void attachListeners() {
		// Registration is by item type, so events arrive for every query item and workspace in the
		// repository, not only this wrapper's.
		getRepository().itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
		getRepository().itemManager().addItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
		// Rebuilds the search as listening begins.
		computeQuery();
	}
	
	/**
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#detachListeners()
	 */
	protected void detachListeners() {
		// Removes the same two listeners that attachListeners added, under the same item types.
		getRepository().itemManager().removeItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
		getRepository().itemManager().removeItemChangeListener(IWorkspace.ITEM_TYPE, itemDeleteListener);
	}
	
	public String getName() {
	    return Messages.QueryItemQuery_queryName;
	}
}
