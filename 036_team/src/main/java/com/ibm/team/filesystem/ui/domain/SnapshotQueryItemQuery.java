/*
 * Turns a saved query item's baseline set criteria into a tree query whose elements are the
 * matching snapshots. computeQuery rebuilds the SnapshotSearchQuery in fQuery from the wrapper's
 * criteria, and fetchResult runs that search, adding a "more results" element when a page fills.
 * attachListeners adds two repository listeners and detachListeners removes them: one rebuilds and
 * refreshes the search when a query item's criteria change, the other removes deleted snapshots
 * from the shown elements. The search is rebuilt in the constructor, on refresh, on attach and
 * from the change listener.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchQuery;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class SnapshotQueryItemQuery extends RepositoryQuery {
	/**
	 * Replaced on every computeQuery call, so fetchResult runs whichever search was built last.
	 */
	private SnapshotSearchQuery fQuery;
	private SnapshotQueryWrapper fWrapper;

	public SnapshotQueryItemQuery(SnapshotQueryWrapper wrapper, IOperationRunner runner) {
		super(wrapper.getRepository(), runner);
		fWrapper= wrapper;
		computeQuery();
	}
	
	/**
	 * The cast requires the query item to carry baseline set criteria, and any other kind throws
	 * ClassCastException; the new search gets owner fetching off and folder actions on.
	 */
	private void computeQuery() {
		IBaselineSetSearchCriteria searchCriteriaDTO= (IBaselineSetSearchCriteria) fWrapper.getQueryItem().getSearchCriteria();
		fQuery= (SnapshotSearchQuery) SnapshotSearchCriteria.createFromSearchCriteriaDTO(getRepository(), searchCriteriaDTO).getQuery(getOperationRunner(), true);
		fQuery.setShouldFetchOwners(false);
		fQuery.setAllowFolderActions(true);
	}
	
	/**
	 * Rebuilds the search before the base refresh so criteria edited since the last build are
	 * used.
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
        // Splits progress into 100 ticks: 10 for refetching the query item and 90 for the search.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            try {
                if (needsRefresh) {
                    ITeamRepository repo = fWrapper.getRepository();
                    // The query item is refetched from the repository only when the caller asks
                    // for a refresh.
                    repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IQueryItem[] {fWrapper.getQueryItem()}), 1, progress.newChild(10));
                }
                // Rescales what is left to 90 ticks, so the search gets the same share whether or
                // not the 10-tick refetch above ran.
                progress.setWorkRemaining(90);
                List result= fQuery.computeResult(progress.newChild(90));
                // a full result page means there may be more results
                if (result.size() == 1024) {
                	// With exactly 1024 results a wrapper for the same query item is appended,
                	// giving 1025 elements; any other count is returned unchanged.
                	MoreQueryResultsWrapper moreWrapper= new MoreQueryResultsWrapper(fWrapper.getRepository(), fWrapper.getQueryItem());
                	result.add(moreWrapper);
                }
                return result;
            } catch (InvocationTargetException e) {
                // An InvocationTargetException from the search ends the inner try without a
                // return, so the method falls through to the empty list.
                FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.QueryItemQuery_fetchErrorMessage, e);
            }
        } finally {
            // Runs on both the return path and the exception path, so the monitor is finished
            // either way.
            progress.done();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Schedules one rebuild and refresh as soon as an event shows a query item whose criteria
     * differ between its before and after states; the labelled break stops at that first match,
     * and events whose two states are not both query items are skipped.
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
	            // Posts the work to the query's realm, where refresh rebuilds the search once more
	            // after the explicit computeQuery call.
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
	 * Wraps the shared item of each event that has no after state and is a baseline set, then
	 * passes all of them to asyncRemoveElements in one call, even when none were found.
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
					if (deletedItem instanceof IBaselineSet) {
						// Folder actions are enabled on the wrapper, the same setting computeQuery
						// gives the search.
						RawSnapshotWrapper wrapper= new RawSnapshotWrapper((IBaselineSet) deletedItem);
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
		// Registration is by item type, so events arrive for every query item and baseline set in
		// the repository; detachListeners must remove both listeners.
		getRepository().itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
		getRepository().itemManager().addItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
		// Rebuilds the search as listening starts.
		computeQuery();
	}
	
	/**
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#detachListeners()
	 */
	protected void detachListeners() {
		getRepository().itemManager().removeItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
		getRepository().itemManager().removeItemChangeListener(IBaselineSet.ITEM_TYPE, itemDeleteListener);
	}
	
	public String getName() {
	    return Messages.QueryItemQuery_queryName;
	}
}
