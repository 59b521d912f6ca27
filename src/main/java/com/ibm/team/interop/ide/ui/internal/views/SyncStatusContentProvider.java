package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.query.BaseExternalProxyQueryModel;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class SyncStatusContentProvider implements IStructuredContentProvider {

	/**
	 * Class to hold the input elements for a sync status query
	 */
	public static class QueryInput {
		private final ITeamRepository fRepository;
		private final IProcessArea fProcessArea;
		private final List<ISyncRule> fSyncRules;
		private final IExternalProxy.SynchronizationStatus[] fStatuses;
		private final String fQueryName;
		private String fDescription;

		/**
		 * Initializes the query with a list of statuses and does not filter by rule or project area
		 * @param repository The repository to query
		 * @param statuses The set of statuses to use in the query
		 */
		public QueryInput(ITeamRepository repository, IExternalProxy.SynchronizationStatus[] statuses, String queryName) {
			this.fRepository = repository;
			this.fProcessArea = null;
			this.fSyncRules = null;
			this.fStatuses = statuses;
			this.fQueryName = queryName;
		}

		/**
		 * Initializes the query with a list of statuses filtered by the rules associated with a project area
		 * @param processArea The project area to use to filter which rules to filter against
		 * @param statuses The set of statuses to use in the query
		 */
		public QueryInput(IProcessArea processArea, IExternalProxy.SynchronizationStatus[] statuses, String queryName) {
			this.fRepository = null;
			this.fProcessArea = processArea;
			this.fSyncRules = null;
			this.fStatuses = statuses;
			this.fQueryName = queryName;
		}

		/**
		 * Initializes the query with a list of statuses filtered by the given list of rules
		 * @param syncRules The list of rules to use to filter on which external work items to include
		 * @param statuses The set of statuses to use in the query
		 */
		public QueryInput(List<ISyncRule> syncRules, IExternalProxy.SynchronizationStatus[] statuses, String queryName) {
			this.fRepository = null;
			this.fProcessArea = null;
			this.fSyncRules = syncRules;
			this.fStatuses = statuses;
			this.fQueryName = queryName;
		}

		public ITeamRepository getRepository() {
			return this.fRepository;
		}

		public IProcessArea getProcessArea() {
			return this.fProcessArea;
		}

		public List<ISyncRule> getSyncRules() {
			return this.fSyncRules;
		}

		public IExternalProxy.SynchronizationStatus[] getStatuses() {
			return this.fStatuses;
		}

		/**
		 * Built once and cached. The first match wins: repository name (or its URI when it has no
		 * name), then project area name, then the plain query name when there are no rules, then
		 * the rules description.
		 */
		public String getDescription() {
			if (this.fDescription == null) {
				String repositoryName = null;
				String processAreaName = null;

				// determine the repository name to show
				if (this.fRepository != null) {
					if (this.fRepository.getName() != null) {
						repositoryName = this.fRepository.getName();
					} else {
						// fallback in case we do not have a repository name
						repositoryName = this.fRepository.getRepositoryURI();
					}
				} else if (this.fProcessArea != null) {
					// determine project area name we are filtering on
					processAreaName = this.fProcessArea.getName();
				}

				// create a description based on if we are connected to a repository or in offline mode
				if (repositoryName != null) {
					this.fDescription = String.format("%s [%s]", this.fQueryName, repositoryName); //$NON-NLS-1$
				} else if (processAreaName != null) {
					this.fDescription = NLS.bind(Messages.SyncStatusContentProvider_PROJECT_AREA_UNSYNCHRONIZED_QUERY_DESCRIPTION, this.fQueryName, processAreaName);
				} else if (this.fSyncRules == null || this.fSyncRules.size() == 0) {
					this.fDescription = this.fQueryName;
				} else {
					this.fDescription = NLS.bind(Messages.SyncStatusContentProvider_SYNCRULES_UNSYNCHRONIZED_QUERY_DESCRIPTION, this.fQueryName);
				}
			}
			return this.fDescription;
		}
	}

	/**
	 * Constructor
	 * @param statusView The view where the query results will be displayed
	 * @param viewer The viewer where the query results will be displayed
	 */
	public SyncStatusContentProvider(SyncStatusView statusView, TableViewer viewer) {
		this.fStatusView = statusView;
		this.fViewer = viewer;
	}

	/**
	 * Returns an empty array rather than null while there are no results.
	 */
	public Object[] getElements(Object inputElement) {
		if (this.fElements == null) {
			return new Object[0];
		}
		return this.fElements.toArray();
	}

	public void dispose() {
		// remove change listeners
		removeChangeListeners();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input other than a QueryInput disposes the current working copies and clears the
		// results.
		if (newInput instanceof QueryInput) {
			this.fQueryInput = (QueryInput)newInput;
			refresh();
		} else {
			// no view input so we dispose all resources and do nothing
			disposeWorkingCopies();
			this.fQueryInput = null;
			this.fElements = null;
		}
	}

	public void refresh() {
		// if we have an input then refresh and requery
		if (this.fQueryInput != null) {
			// Not a system job, so the query shows in the progress view. Scheduling while the job
			// is running makes Eclipse run it again after it finishes.
			this.fQueryJob.setSystem(false);
			this.fQueryJob.schedule();
		}
	}

	public QueryInput getInput() {
		return this.fQueryInput;
	}

	public String getContentDescription() {
		if (this.fQueryInput == null) {
			return Messages.SyncStatusContentProvider_NO_RESULTS_DESCRIPTION;
		}
		// A null element list is reported as a count of "0".
		String description = NLS.bind(Messages.SyncStatusContentProvider_NUM_RESULTS_DESCRIPTION,
				this.fQueryInput.getDescription(), (this.fElements == null ? "0" : Integer.toString(this.fElements.size()))); //$NON-NLS-1$
		return description;
	}

	/**
	 * Job to run the sync status query on the external work items
	 */
	private final Job fQueryJob = new Job(Messages.SyncStatusContentProvider_STATUS_QUERY_JOB_NAME) {

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// The control may be disposed while the job runs. For that reason each UI runnable
				// checks disposal again on the UI thread before touching the viewer or view.
				if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed() && !monitor.isCanceled()) {
					// update the tooltip
					SyncStatusContentProvider.this.fViewer.getControl().getDisplay().syncExec(new Runnable() {
						public void run() {
							if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
								SyncStatusContentProvider.this.fStatusView.updateStatus(Messages.SyncStatusContentProvider_QUERYING_DESCRIPTION);
							}
						}
					});

					// pass off the setting of the elements
					queryForElements(monitor, SyncStatusContentProvider.this.fViewer.getControl().getDisplay());
				}

				// if we are still valid and not canceled then update the viewer
				if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed() && !monitor.isCanceled()) {
					SyncStatusContentProvider.this.fViewer.getControl().getDisplay().syncExec(new Runnable() {
						public void run() {
							if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
								SyncStatusContentProvider.this.fViewer.refresh();
								SyncStatusContentProvider.this.fStatusView.updateStatus();
							}
						}
					});
				}
			} catch (NotLoggedInException e) {
				// on logout just cancel the job
			} catch (TeamRepositoryException e) {
				// Repository errors are shown in a dialog, but the job still returns OK. A
				// logged-out session ends the job without a message.
				reportError(Messages.SyncStatusContentProvider_ERROR_QUERYING_SYNC_STATUS, e);
			}
			return Status.OK_STATUS;
		}
	};

	/**
	 * Method to run the sync status query
	 * @param monitor The monitor for the query
	 * @param display The display that is associated with this view
	 * @throws TeamRepositoryException
	 */
	private void queryForElements(final IProgressMonitor monitor, final Display display) throws TeamRepositoryException {

		// clean up old working copies and listeners
		if (!this.fViewer.getControl().isDisposed()) {
			this.fViewer.getControl().getDisplay().syncExec(new Runnable() {
				public void run() {
					disposeWorkingCopies();
				}
			});
		}
		this.fElements = null;

		// The repository is resolved in this order: the one given explicitly, the project area's
		// origin, then the origin of the first rule.
		ITeamRepository repository = this.fQueryInput.getRepository();
		List<ISyncRule> syncRules = null;
		int numSyncRuleArgs = 0;
		int numStatuses = 0;

		// repository not specified so we should be offline and should get the repository from the project area or any sync rule
		if (repository == null) {

			// if we have a filter from a project area then determine the rules and get the repository
			if (this.fQueryInput.getProcessArea() != null) {
				// determine the rule that are associated with this project area
				syncRules = getAssociatedSyncRules(this.fQueryInput.getProcessArea(), monitor);
				repository = teamRepository(this.fQueryInput.getProcessArea());
			} else {
				// otherwise use the provided list of rules to filter with
				syncRules = this.fQueryInput.getSyncRules();
			}

			// if there is a filter then add the params
			if (syncRules != null && syncRules.size() != 0) {
				numSyncRuleArgs = syncRules.size();

				// still not connected so get the repository from the rule
				if (repository == null) {
					repository = teamRepository(syncRules.get(0));
				}
			}
		}

		// if we still do not have a repository then we have no work to do
		if (repository == null) {
			return;
		}

		// we do not have a filter based on sync rules so get them all
		if (syncRules == null) {
			syncRules = getAllSyncRules(repository, monitor);
			numSyncRuleArgs = syncRules.size();
		}

		// determine the number of statuses that have been specified
		if (this.fQueryInput.getStatuses() != null) {
			numStatuses = this.fQueryInput.getStatuses().length;
		}

		// create unstructured query that returns the external item ids by statuses and by rule ids
		IQueryService queryService = ((TeamRepository)repository).getQueryService();
		BaseExternalProxyQueryModel.ExternalProxyQueryModel qm = BaseExternalProxyQueryModel.ExternalProxyQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
		// Argument order must match the order in which query args are created: rule handles first,
		// then status ordinals. For example, 2 rules and 3 statuses give [rule0, rule1, ord0,
		// ord1, ord2].
		Object[] queryArgs = new Object[numSyncRuleArgs + numStatuses];

		// build the filter to filter by the statuses and/or rules
		IPredicate filter = null;
		if (numSyncRuleArgs != 0) {
			IItemHandleInputArg[] handleArgs = new IItemHandleInputArg[numSyncRuleArgs];
			for (int i = 0; i < numSyncRuleArgs; i++) {
				handleArgs[i] = q.newItemHandleArg();
				queryArgs[i] = syncRules.get(i);
			}
			filter = qm.syncRule()._in(handleArgs);
		} else {
			filter = qm.syncRule()._isNull()._not();
		}

		// Statuses are OR'ed together and then AND'ed with the rule filter.
		if (numStatuses != 0) {
			IPredicate statusFilter = null;
			for (int i = 0; i < numStatuses; i++) {
				if (i == 0) {
					statusFilter = qm.lastSyncStatus()._eq(q.newEnumArg());
				} else {
					statusFilter = statusFilter._or(qm.lastSyncStatus()._eq(q.newEnumArg()));
				}
				queryArgs[i + numSyncRuleArgs] = new Integer(this.fQueryInput.getStatuses()[i].ordinal());
			}

			// concat the statuses quering to the rule filtering
			if (filter == null) {
				filter = statusFilter;
			} else {
				filter = filter._and(statusFilter);
			}
		}

		if (filter != null) {
			q.filter(filter);
		}

		// run the query for the ids
		IItemQueryPage page = queryService.queryItems(q, queryArgs, 100);

		// if no results then just return
		if (page.getResultSize() == 0) {
			return;
		}

		// retrieve the external items in chunks
		List<IExternalProxy> proxies = new ArrayList<IExternalProxy>(page.getResultSize());
		// Each page's handles are fetched in full before the next page is requested, until a page
		// reports no next page.
		while (page != null) {
			List<IExternalProxy> items = repository.itemManager().fetchCompleteItems(page.getItemHandles(), 1, monitor);
			proxies.addAll(items);
			if (page.hasNext()) {
				page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
			} else {
				break;
			}
		}

		// build a map of sync rules by item id
		Map<UUID, ISyncRule> syncRulesByItemId = new HashMap<UUID, ISyncRule>();
		for (ISyncRule syncRule : syncRules) {
			syncRulesByItemId.put(syncRule.getItemId(), syncRule);
		}

		// build up the working copies now that we have all the items and rules
		this.fElements = new ArrayList<ExternalProxyWorkingCopy>(page.getResultSize());
		for (IExternalProxy proxy : proxies) {
			ISyncRule syncRule = null;
			if (proxy.getSyncRuleHandle() != null) {
				syncRule = syncRulesByItemId.get(proxy.getSyncRuleHandle().getItemId());
			}
			this.fElements.add(new ExternalProxyWorkingCopy(repository, proxy, syncRule, display));
		}

		// if still valid then continue and update the viewer and other data
		if (!this.fViewer.getControl().isDisposed()) {
			this.fViewer.getControl().getDisplay().syncExec(new Runnable() {
				public void run() {
					addChangeListeners();
				}
			});
		}

		// kick off the update links work
		this.fUpdateLinksJob.setSystem(false);
		this.fUpdateLinksJob.schedule();
	}

	/**
	 * Job to update all the links for the working copies
	 */
	private final Job fUpdateLinksJob = new Job(Messages.SyncStatusContentProvider_FETCH_LINK_INFO_JOB_NAME) {

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// if elements is null then we have no work to do
			if (SyncStatusContentProvider.this.fElements == null) {
				return null;
			}

			int count = SyncStatusContentProvider.this.fElements.size();
			// Captured once, so every status message uses the query description as it was when the
			// job started.
			final String queryStatus = getContentDescription();
			SubMonitor progress = SubMonitor.convert(monitor, count);

			// run the refresh for all the links
			for (final ExternalProxyWorkingCopy workingCopy : SyncStatusContentProvider.this.fElements) {
				// cancel was pressed so update the description, tooltip, and exit
				if (monitor.isCanceled()) {
					if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
						SyncStatusContentProvider.this.fViewer.getControl().getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
									SyncStatusContentProvider.this.fStatusView.updateStatus(NLS.bind(Messages.SyncStatusContentProvider_UPDATING_LINKS_CANCELED_DESCRIPTION, queryStatus));
								}
							}
						});
					}
					return Status.CANCEL_STATUS;
				}

				// still valid so update the description and tooltip
				if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
					// A final copy for the runnable, because count changes each pass. With 10
					// items the status shows 10, 9, ... 1.
					final int countToGo = count;
					SyncStatusContentProvider.this.fViewer.getControl().getDisplay().syncExec(new Runnable() {
						public void run() {
							if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
								SyncStatusContentProvider.this.fStatusView.updateStatus(NLS.bind(Messages.SyncStatusContentProvider_UPDATING_LINKS_DESCRIPTION, queryStatus, Integer.toString(countToGo)));
							}
						}
					});
				}

				// refresh the links and decrement the remaining count
				try {
					// A failure on one item does not stop the rest.
					workingCopy.revert(ExternalProxyWorkingCopy.RevertMode.LINKS, progress.newChild(1));
				} catch (Exception e) {
					// problems refreshing links are not reported
				}
				--count;
			}

			// when done update the description and tooltip
			if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
				// Posted asynchronously so the job does not wait for the UI to restore the normal
				// status.
				SyncStatusContentProvider.this.fViewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
							SyncStatusContentProvider.this.fStatusView.updateStatus();
						}
					}
				});
			}
			return Status.OK_STATUS;
		}
	};

	/**
	 * Listener that listens for validity changes of the working copies and removes or updates them in the table
	 */
	private final IChangeListener fChangeListener = new IChangeListener() {

		public void changed(Object source, Object property) {
			// only rest on valid events
			if (property != IWorkingCopy.PROP_VALID) {
				return;
			}

			// determine if we have a valid working copy
			final ExternalProxyWorkingCopy proxyWorkingCopy = (ExternalProxyWorkingCopy)source;
			if (!proxyWorkingCopy.isValid()) {
				return;
			}

			// schedule task to remove or update the working copy in the table
			if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
				SyncStatusContentProvider.this.fViewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!SyncStatusContentProvider.this.fViewer.getControl().isDisposed()) {
							// if a newly created external item then remove it from the table
							if (proxyWorkingCopy.getExternalProxy().isNewItem()) {
								proxyWorkingCopy.removeListener(SyncStatusContentProvider.this.fChangeListener);
								SyncStatusContentProvider.this.fViewer.remove(proxyWorkingCopy);
								SyncStatusContentProvider.this.fElements.remove(proxyWorkingCopy);
							} else {
								// otherwise just update it
								SyncStatusContentProvider.this.fViewer.update(proxyWorkingCopy, null);
							}
						}
					}		
				});
			}
		}
	};

	private final SyncStatusView fStatusView;
	private final TableViewer fViewer;
	private QueryInput fQueryInput;
	private List<ExternalProxyWorkingCopy> fElements;

	/**
	 * Method to add the change listeners when setting up the working copies
	 */
	private void addChangeListeners() {
		// add change listeners 
		if (this.fElements != null) {
			for (ExternalProxyWorkingCopy proxyWorkingCopy : this.fElements) {
				proxyWorkingCopy.addListener(this.fChangeListener);
			}
		}
	}

	/**
	 * Method to remove the change listeners for the working copies
	 */
	private void removeChangeListeners() {
		// remove change listeners 
		if (this.fElements != null) {
			for (ExternalProxyWorkingCopy proxyWorkingCopy : this.fElements) {
				proxyWorkingCopy.removeListener(this.fChangeListener);
			}
		}
	}

	/**
	 * Method to remove all the change listeners and dispose of all the working copies
	 */
	private void disposeWorkingCopies() {
		// remove change listeners and dispose of working copies
		removeChangeListeners();
		if (this.fElements != null) {
			for (ExternalProxyWorkingCopy proxyWorkingCopy : this.fElements) {
				proxyWorkingCopy.dispose();
			}
		}
	}

	/**
	 * Method to find a list of sync rules associated with a project area
	 * @param processArea The project area to use to filter on
	 * @param monitor The monitor for this method
	 * @return A list of sync rules that are all associated with the provided project area
	 * @throws TeamRepositoryException
	 */
	private List<ISyncRule> getAssociatedSyncRules(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// determine the rule that are associated with this project area
		ISyncRuleHandle[] itemHandles = interopManager(processArea).findSyncRulesByProjectArea(processArea.getProjectArea(), monitor);
		// No handles means an empty list, so callers never get null from here.
		if (itemHandles == null) {
			return new ArrayList<ISyncRule>();
		}
		List<ISyncRule> items = itemManager(processArea).fetchCompleteItems(Arrays.asList(itemHandles), 0, monitor);
		return items;
	}

	/**
	 * Method to find all the sync rules that are being used
	 * @param repository The repository to query for the sync rules
	 * @param monitor The monitor for this method
	 * @return A list of all sync rules in the repository
	 * @throws TeamRepositoryException
	 */
	private List<ISyncRule> getAllSyncRules(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		// determine all the rules in the repository
		ISyncRuleHandle[] itemHandles = interopManager(repository).getAllSyncRules(monitor);
		if (itemHandles == null) {
			return new ArrayList<ISyncRule>();
		}
		List<ISyncRule> items = repository.itemManager().fetchCompleteItems(Arrays.asList(itemHandles), 0, monitor);
		return items;
	}

	/**
	 * Helper method to report an error to the user
	 * @param title_ The title of the error dialog
	 * @param e The exception the context of the error
	 */
	private void reportError(final String title_, final Throwable e) {
		if (!this.fViewer.getControl().isDisposed()) {
			this.fViewer.getControl().getDisplay().asyncExec(new Runnable() { 
				public void run() {
					ErrorDialog.openError(SyncStatusContentProvider.this.fViewer.getControl().getShell(), title_, null,
							new Status(IStatus.ERROR, "com.ibm.team.interop.ide.ui", e.getLocalizedMessage(), e)); //$NON-NLS-1$
				}
			});
		}
	}

	/**
	 * Method to get the team repository from a item handle
	 * @param itemHandle The item handle
	 * @return The team repository
	 */
	private ITeamRepository teamRepository(IItemHandle itemHandle) {
		// Assumes the handle's origin is an ITeamRepository; the cast fails otherwise.
		return (ITeamRepository)itemHandle.getOrigin();
	}

	/**
	 * Method to get the item manager from a item handle
	 * @param itemHandle The item handle
	 * @return The item manager for the item
	 */
	private IItemManager itemManager(IItemHandle itemHandle) {
		return teamRepository(itemHandle).itemManager();
	}

	/**
	 * Method to get the interop manager from a item handle
	 * @param itemHandle The item handle
	 * @return The interop manager
	 */
	private IInteropManager interopManager(IItemHandle itemHandle) {
		return ((IInteropManager)teamRepository(itemHandle).getClientLibrary(IInteropManager.class));
	}

	/**
	 * Method to get the interop manager from a team repository
	 * @param repository The repository
	 * @return The interop manager
	 */
	private IInteropManager interopManager(ITeamRepository repository) {
		return ((IInteropManager)repository.getClientLibrary(IInteropManager.class));
	}
}
