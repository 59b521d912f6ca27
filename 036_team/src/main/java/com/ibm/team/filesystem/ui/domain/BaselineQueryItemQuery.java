/*
 * Runs a stored baseline search as a repository-backed viewer query. The constructor turns the
 * wrapper's query item criteria into a BaselineSearchQuery. fetchResult runs that query and links
 * each baseline result to its query item. While attached, a shared-item listener rebuilds the
 * query and refreshes whenever a query item's criteria change. Work done by the listener is posted
 * to the realm through asyncExec.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchQuery;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class BaselineQueryItemQuery extends RepositoryQuery {

	/**
	 * Replaced on each computeQuery call, so it always reflects the query item's current criteria.
	 */
	private BaselineSearchQuery fQuery;
	/**
	 * Supplies the repository and query item; the repository passed to super comes from here too.
	 */
	private BaselineQueryWrapper fWrapper;

	public BaselineQueryItemQuery(BaselineQueryWrapper wrapper, IOperationRunner operationRunner) {
		super(wrapper.getRepository(), operationRunner);
		fWrapper = wrapper;
		computeQuery();
	}

	private void computeQuery() {
		IBaselineSearchCriteria searchCriteriaDTO = (IBaselineSearchCriteria) fWrapper.getQueryItem().getSearchCriteria();
		// The criteria DTO is rebuilt into UI search criteria before a runnable query is produced;
		// the cast relies on baseline criteria yielding a BaselineSearchQuery.
		fQuery = (BaselineSearchQuery) BaselineSearchCriteria.createFromSearchCriteriaDTO(getRepository(), searchCriteriaDTO).getQuery(getOperationRunner(), true);
		fQuery.setAllowFolderActions(true);
		fQuery.setCalculateBaselineHierarchy(true);
	}

	public void refresh() {
		computeQuery();
		// The query is rebuilt before super.refresh so the refetch uses any criteria that changed.
		super.refresh();
	}

	protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (needsRefresh) {
				ITeamRepository repo = fWrapper.getRepository();
				// When a refresh is asked for, the query item is fetched again first, using 10 of
				// the 100 progress units.
				repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IQueryItem[] { fWrapper.getQueryItem() }), 1, progress.newChild(10));
			}
			// Setting the remainder to 90 gives the query the same share whether or not the fetch
			// ran.
			progress.setWorkRemaining(90);
			List result = fQuery.computeResult(progress.newChild(90));
			for (Object o : result) {
				if (o instanceof BaselineWrapper) {
					BaselineWrapper wrapper = (BaselineWrapper) o;
					// Each baseline result keeps a link back to the query item that produced it.
					wrapper.setParentQuery(fWrapper.getQueryItem());
				}
			}
			// A full result page means more results may be available
			if (result.size() == 1024) {
				// The marker row is appended after the real results and carries the repository and
				// query item.
				MoreQueryResultsWrapper moreWrapper = new MoreQueryResultsWrapper(fWrapper.getRepository(), fWrapper.getQueryItem());
				result.add(moreWrapper);
			}
			return result;
		} catch (InvocationTargetException e) {
			FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.QueryItemQuery_fetchErrorMessage, e);
			// An InvocationTargetException from the search gives an empty list rather than an
			// exception to the caller.
			return Collections.EMPTY_LIST;
		} finally {
			progress.done();
		}

	}

	private ISharedItemChangeListener itemChangeListener = new ISharedItemChangeListener() {

		// Events that are not ISharedItemChangeEvent are skipped. A creation or deletion is also
		// ignored, because then the before or after state is not an IQueryItem. Since the match is
		// on item type alone, a criteria change on any query item causes a refresh.
		public void itemsChanged(List events) {

			boolean shouldRefresh = false;
			for (Iterator<ISharedItemChangeEvent> eventIte = events.iterator(); eventIte.hasNext();) {
				Object o = eventIte.next();
				if (!(o instanceof ISharedItemChangeEvent)) {
					continue;
				}
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
				IItem beforeItem = event.getBeforeState();
				IItem afterItem = event.getAfterState();
				if (beforeItem instanceof IQueryItem && afterItem instanceof IQueryItem) {
					if (!((IQueryItem) beforeItem).sameCriteriaAs((IQueryItem) afterItem)) {
						shouldRefresh = true;
						// One changed criteria set is enough, so scanning stops at the first one.
						break;
					}
				}
			}
			if (shouldRefresh) {
				Realm realm = getRealm();
				// The rebuild and refresh are posted to the realm instead of running on the thread
				// that delivered the event.
				realm.asyncExec(new Runnable() {

					public void run() {
						computeQuery();
						refresh();
					}
				});
			}
		}
	};

	protected void attachListeners() {
		getRepository().itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
		// The query is rebuilt on attach so criteria that changed while no listener was registered
		// take effect.
		computeQuery();

	}

	protected void detachListeners() {
		// Removes the same listener instance added in attachListeners, so the two calls must be
		// paired.
		getRepository().itemManager().removeItemChangeListener(IQueryItem.ITEM_TYPE, itemChangeListener);
	}

	public String getName() {
		return Messages.QueryItemQuery_queryName;
	}

}
