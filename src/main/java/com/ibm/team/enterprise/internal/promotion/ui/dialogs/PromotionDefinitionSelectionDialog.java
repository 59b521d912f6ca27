package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog is used to select promotion definitions qualifying by their
 * context attributes.
 * 
 */
public class PromotionDefinitionSelectionDialog extends BuildDefinitionSelectionDialog {
	
	/**
	 * SearchScope is used to define the scope for the search for a promotion
	 * definition. The scope is indicated in the dialog by a combo that display
	 * the labels, providing a string according to the locale.
	 * 
	 * @see PromotionDefinitionSelectionDialog#fScopeBrowseCombo
	 */
	static public enum SearchScope {
		CONNECTED_REPOS(Messages.PromotionDefinitionSelectionDialog_ShowAllReposOption),
		CURRENT_REPO(Messages.PromotionDefinitionSelectionDialog_ShowCurrentRepoOption),
		SCOPED(Messages.PromotionDefinitionSelectionDialog_ShowCurrentProcessOption);

		private String label;

		/**
		 * Creates an instance
		 * 
		 * @param label
		 *            the label to record
		 */
		SearchScope(String label) {
			this.label = label;
		}

		/**
		 * @return the label to show
		 */
		String getLabe() {
			return label;
		}
	}

	/**
	 * Despite its name, this holds the localized empty-result message. The list shows it as a
	 * placeholder element.
	 */
	private static final String EMPTY_STRING = Messages.PromotionDefinitionSelectionDialog_EmptyResultErrorMessage;
	private static final Object[] EMPTY_RESULT = new Object[0];
	
	// fetching the definitions based on this context. May indicate a 
	// specific scope. If null, only the CONNECTED_REPOS scope is possible
	//
	protected IProcessArea fCallerContext;
	
	// the combo box that offers the search scopes
	//
	private Combo fScopeBrowseCombo;
	// the scope that is selected for the current search
	//
	private SearchScope fSearchScope;
	
	// whether the user may change the search scope through a combo
	// shown in the message area
	//
	private final boolean fAllowBroaderContext;

	
	public PromotionDefinitionSelectionDialog(
			Shell parent,  
			String title,
			String message, 
			IProcessArea callerProcessArea,
			boolean allowbroaderContext) {
		this(parent, title, message, callerProcessArea, allowbroaderContext, false);
	}
	
	/**
	 * Creates the dialog.
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> to create
	 *            a top-level shell
	 * @param title
	 *            the title to use for the dialog
	 * @param message
	 *            the message to show in the dialog
	 * @param callerProcessArea
	 *            The process area for the package, or null if none exists The
	 *            process area is used to establish a scope for the display of
	 *            the promotion definitions.
	 * @param allowbroaderContext
	 *            <code>true</code> if the dialog should offer a choice of
	 *            search scopes. Without a process area only the
	 *            connected repositories scope is offered.
	 *            <code>false</code> if the broader context is not to be
	 *            available
	 * @param allowMultiple
	 *            <code>true</code> if more than one definition may be selected
	 */
	public PromotionDefinitionSelectionDialog(
			Shell parent,  
			String title,
			String message, 
			IProcessArea callerProcessArea,
			boolean allowbroaderContext,
			boolean allowMultiple) {
				
		super(parent, title, message, allowMultiple, false);
		fCallerContext = callerProcessArea;
		// When a process area is given, the search starts scoped to it.
		if (callerProcessArea == null) {
			fSearchScope = SearchScope.CONNECTED_REPOS;
		} else {
			fSearchScope = SearchScope.SCOPED;
		}
		fAllowBroaderContext = allowbroaderContext;
	}
	
	public PromotionDefinitionSelectionDialog(
			Shell parent,   
			IProcessArea callerProcessArea,
			boolean allowbroaderContext) {
		this(parent,  callerProcessArea, allowbroaderContext, false);
	}
	
	/**
	 * Creates the promotion definition selection dialog.
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> to create
	 *            a top-level shell
	 * @param callerProcessArea
	 *            The process area for the package, or null if none exists The
	 *            process area is used to establish a scope for the display of
	 *            the promotion definitions.
	 * @param allowbroaderContext
	 *            <code>true</code> if the dialog should offer a choice of
	 *            search scopes. Without a process area only the
	 *            connected repositories scope is offered.
	 *            <code>false</code> if the broader context is not to be
	 *            available
	 * @param allowMultiple
	 *            <code>true</code> if more than one definition may be selected
	 */
	
	public PromotionDefinitionSelectionDialog(Shell parent,
			IProcessArea callerProcessArea, boolean allowbroaderContext, boolean allowMultiple) {
		this(parent, 
			 Messages.PromotionDefinitionSelectionDialog_DefaultTitle,
			 Messages.PromotionDefinitionSelectionDialog_DefaultDesc, 
			 callerProcessArea, 
			 allowbroaderContext, allowMultiple);
	}

	
		
	protected Job createFetchJob() {
		return new FetchPromotionDefinitionsInContextJob(this);
	}
	
	
	private boolean isPromotion(IBuildDefinition depBuildDefinition) {
		// A definition is a promotion definition if it carries either of these two configuration
		// elements.
		if (depBuildDefinition.getConfigurationElement("com.ibm.team.enterprise.promotion.build") == null //$NON-NLS-1$
				&& depBuildDefinition.getConfigurationElement("com.ibm.team.enterprise.ibmi.promotion.build") == null) { //$NON-NLS-1$
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * This is a hook for subclasses. By default every promotion definition found is shown.
	 */
	protected boolean shouldDisplay(IBuildDefinition buildDefinition) {
		return true;
	}

	public void setEmptyListMessage(final String message) {
		// The argument is ignored. The empty-list message is always EMPTY_STRING, which the
		// done-listener in init compares against to recognise the placeholder entry.
		super.setEmptyListMessage(EMPTY_STRING);
	}

	@Override
	protected void init(String title, String message,
			boolean isMultiSelectAllowed) {
		super.init(title, message, isMultiSelectAllowed);
		
		// Without a caller context, only the CONNECTED_REPOS scope is possible.
		if (fCallerContext == null) { 
			fSearchScope = SearchScope.CONNECTED_REPOS;
		}
		
		// when done fetching, update UI if build definition selection dialog 
		// has not already been disposed
		fFetchingJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) { 
				// update UI
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// asyncExec runs after the job ends, when the dialog may already be gone.
						if (getShell() == null || getShell().isDisposed()) {
							// Not initialized or already disposed; nothing to do						
							return;
						}
						
						// If the selected element is the empty-result placeholder, the list is
						// emptied so the placeholder cannot pass selection validation.
						if (fFilteredList != null && !fFilteredList.isEmpty() 
							&& fFilteredList.getSelection().length >0
							&& fFilteredList.getSelection()[0].toString().equals(EMPTY_STRING)) {
							fFilteredList.setElements(EMPTY_RESULT);
						}
						validateCurrentSelection();
					}
				});
			}
		});
	}
	
	protected Label createMessageArea(Composite composite) {
		
		Label label = super.createMessageArea(composite);
		if (fAllowBroaderContext) {
			List<String> items = null;
			items = new ArrayList<String>(SearchScope.values().length);
			if (fCallerContext != null) {
				items = new ArrayList<String>(SearchScope.values().length);
				for (SearchScope scope: SearchScope.values()) {
					items.add(scope.label);
				}
			} else {
				items = new ArrayList<String>(1);
				items.add(SearchScope.CONNECTED_REPOS.label);
			}
			fScopeBrowseCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			fScopeBrowseCombo.setItems(items.toArray(new String[items.size()]));
			// The combo lists labels in enum declaration order, so the enum ordinal is the combo
			// index. Without a caller context only one item is shown, and the scope is then always
			// CONNECTED_REPOS, whose ordinal is 0.
			fScopeBrowseCombo.select(fSearchScope.ordinal());
			fScopeBrowseCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// see SearchScope enumeration: it is really by ordinal
					//
					int index = fScopeBrowseCombo.getSelectionIndex();
					// This relies on the items having been added in declaration order. With a
					// single item the only possible index is 0, which is CONNECTED_REPOS.
					SearchScope newScope = SearchScope.values()[index];
					fSearchScope =  newScope;
					
					// The running job is cancelled before it is replaced. Its jobFinished sees
					// CANCEL and returns without touching the list, so stale results cannot
					// overwrite the new scope's results.
					if (!isFetchingDone() && fFetchingJob != null) {
						// cancel fetching job if not done fetching
						fFetchingJob.cancel();
					}
					// The new job reads fSearchScope when it runs, so the field must be set before
					// scheduling.
					fFetchingJob = createFetchJob();
					fFetchingJob.schedule();
				}
			});		
			fScopeBrowseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		return label;
	}

	
	
	// Fetch build definitions job
	private class FetchPromotionDefinitionsInContextJob extends TeamBuildJob {

		// the subject of the fetch
		//
		private final PromotionDefinitionSelectionDialog fPromoDefsSelectionDialog;
		
		// records the fetched definitions
		protected IBuildDefinition[] fFetchedPromoDefinitions;
		
		// count connected .
		protected int fConnectedRepositoryCount;

		public FetchPromotionDefinitionsInContextJob(PromotionDefinitionSelectionDialog parent) {
			super(Messages.PromotionDefinitionSelectionDialog_FetchingMessage, false);
			fConnectedRepositoryCount = 0;
			this.fPromoDefsSelectionDialog = parent;
		}

		@Override
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			IStatus result = null;
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;		
			}

			updateDialogStatus(getStatus());

			switch (fSearchScope) {
			case CONNECTED_REPOS: // fetch for all connected repositories
				return doFetch(monitor, null);
			case CURRENT_REPO:
			case SCOPED:
				// extract the repository from the context
				//
				result = doFetch(monitor, (ITeamRepository) fCallerContext.getProjectArea().getOrigin());
				break;
			default:
				result = Status.OK_STATUS;
				break;
			} // switch
			return result;
		}

		protected IStatus doFetch(IProgressMonitor monitor, ITeamRepository repo) throws Exception {
			List<IBuildDefinition> allBuilds = new ArrayList<IBuildDefinition>();
			
			List<IStatus> errors = null;
			// A null repo means all connected repositories are searched. Otherwise only the given
			// one is.
			ITeamRepository[] connectedRepositories = (repo == null) ? getConnectedRepositories()
																	 : new ITeamRepository[] { repo };
			for (ITeamRepository repository : connectedRepositories) {
				// Repositories that are not logged in are skipped silently. They add no error and
				// do not count as connected.
				if (repository.loggedIn()) {
					try {
						IBuildDefinition[] definitions = fetchPromotionDefinitions(repository, monitor);
						allBuilds.addAll(Arrays.asList(definitions));

						// Only successful fetches are counted. The count selects the "none" versus
						// "not all" error message.
						fConnectedRepositoryCount++;
					} catch (OperationCanceledException exception) {
						// Cancellation ends the whole fetch. fFetchedPromoDefinitions is not
						// updated, so definitions gathered so far are not stored.
						return Status.CANCEL_STATUS;
					} catch (Exception exception) {
						if (errors == null) {
							errors = new ArrayList<IStatus>();
						}
	
						String repoId = repository.getName();
						// The URI is used when the repository has no usable name.
						if (repoId == null || repoId.length() == 0) {
							repoId = repository.getRepositoryURI();
						}
	
						String errorMessage = NLS.
								bind(Messages.FetchBuildDefinitionStatusRecordsJob_ERROR_CONNECTING_TO_REPOSITORY_X, repoId);
						errors.add(createStatus(errorMessage, exception));
					}
				} // if repository.loggedIn()
			} // for

			// Definitions from repositories that succeeded are kept even when other repositories
			// failed.
			fFetchedPromoDefinitions = allBuilds.toArray(new IBuildDefinition[allBuilds.size()]);
			IStatus result = Status.OK_STATUS;

			if (errors != null) {
				String message = null;
				// With a single repository, the single-repository message is used even when the
				// search covered all connected repositories and only one was connected. Otherwise
				// the message depends on whether any repository succeeded.
				if (connectedRepositories.length == 1) {
					message = Messages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_REPOSITORY; 
				} else {
					if (fConnectedRepositoryCount == 0) {
						message = Messages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ANY_REPOSITORIES; 
					} else {
						message = Messages.FetchBuildDefinitionStatusRecordsJob_COULD_NOT_CONNECT_TO_ALL_REPOSITORIES;
					}
				}

				IStatus[] statuses = errors.toArray(new IStatus[errors.size()]);
				// MultiStatus takes its severity from the child statuses. IStatus.OK here is only
				// the status code.
				result = new MultiStatus(BuildUIPlugin.getUniqueIdentifier(), IStatus.OK, statuses, message, null);
			}

			return result;
		}

		@Override
		protected void jobFinished(IStatus status) {
			// A cancelled job clears its results and skips the dialog update, leaving the list to
			// the job that replaced it.
			if (status.getSeverity() == IStatus.CANCEL) { 
				// job was cancelled
				fFetchedPromoDefinitions = null;
				return;
			}
			updateDialogStatus(status);
		}

		protected boolean isBuildDefinitionSelectionDialogDisposed() {
			if (fPromoDefsSelectionDialog.getShell() == null
					|| fPromoDefsSelectionDialog.getShell().isDisposed()) {

				return true;
			}
			return false;
		}

		protected void asyncExec(Runnable runnable) {
			Display.getDefault().asyncExec (runnable);
		}

		protected void updateDialogStatus(final IStatus status) {
			asyncExec (new Runnable () {
				public void run () {
					// This runs later on the UI thread, by which time the dialog may have been
					// closed.
					if (isBuildDefinitionSelectionDialogDisposed()) {
						return;
					}

					// indicate to the UI that the set is available (vs. isFetching)
					//
					fPromoDefsSelectionDialog.setFetchingDone();
					fPromoDefsSelectionDialog.setListElements(fFetchedPromoDefinitions);

					IStatus updateStatus = null;
					// An OK or null status leaves the dialog status unchanged.
					if (status != null && !status.isOK()){ 
						updateStatus = status;
					}

					if (updateStatus != null) {
						updateBuildDefinitionSelectionDialogStatus(updateStatus);
					}
				}
			});
		}

		protected void updateBuildDefinitionSelectionDialogStatus(IStatus updateStatus) {
			fPromoDefsSelectionDialog.setStatus(updateStatus);
		}
		/**
		 * For a project area this returns all its team areas plus the project area itself. For a
		 * team area it returns that team, each ancestor up to the top, and then the project area.
		 * For example, team C under B under A gives C, B, A, project.
		 */
		protected IProcessAreaHandle[] getContextHierarchy(IProcessArea pArea, IProgressMonitor monitor) throws TeamRepositoryException {
			
			// in order to get all build definitions appropriate to this process area, 
			// This context also lists all parent contexts. Note that for a deep team
			// hierarchy, this can be a long list
			//
			List<IProcessAreaHandle> result = new ArrayList<IProcessAreaHandle>();
			//get all the children contexts
			if (pArea instanceof IProjectArea) {
				IProjectArea projectArea = (IProjectArea) pArea;				
				result.addAll(projectArea.getTeamAreas());
				result.add(pArea);
			}
			if (pArea instanceof ITeamArea) {
				ITeamArea teamArea = (ITeamArea) pArea;
				// The repository is taken from fCallerContext rather than from pArea.
				ITeamRepository teamRepository = (ITeamRepository) fCallerContext.getOrigin();
				IItemManager itemManager = teamRepository.itemManager();
				// A complete project area is fetched because the team area hierarchy is read from
				// it.
				IProjectArea projectArea = (IProjectArea) itemManager
						.fetchCompleteItem(teamArea.getProjectArea(), IItemManager.DEFAULT, monitor);
				ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
				ITeamAreaHandle areaHandle = teamArea;
				do {
					result.add(areaHandle);
					areaHandle = hierarchy.getParent(areaHandle);
				} while (areaHandle != null);
				result.add(projectArea);
			}
			return result.toArray(new IProcessAreaHandle[result.size()]);
		}
		protected IBuildDefinition[] fetchPromotionDefinitions(ITeamRepository repository,
				IProgressMonitor monitor) throws TeamRepositoryException {
			IProcessAreaHandle[] processAreaHandles = null;
		// Scopes other than SCOPED search every process area selected for the repository. SCOPED
		// searches only the caller context and its related areas.
		if (!fSearchScope.equals(SearchScope.SCOPED)) {
			processAreaHandles = ConnectedProjectAreaRegistryHelper
					.getAllSelectedProcessAreas(repository);
		} else {
				processAreaHandles = getContextHierarchy(fCallerContext, monitor);
		}
			
			Comparator<IBuildDefinition> comparator = new Comparator<IBuildDefinition>() {

				Collator collator = Collator.getInstance();

				public int compare(IBuildDefinition buildDefinition1,
						IBuildDefinition buildDefinition2) {
					if (buildDefinition1 != null && buildDefinition2 != null) {
						return collator.compare(buildDefinition1.getId(),
								buildDefinition2.getId());
					} else if (buildDefinition1 == null
							&& buildDefinition2 == null) {
						return 0;
					} else if (buildDefinition1 == null) {
						return -1;
					} else {
						return 1;
					}

				}

			};
			// The set is sorted by id using the locale collator. Definitions whose ids compare
			// equal collapse into one entry, even when they come from different process areas in
			// the hierarchy.
			TreeSet<IBuildDefinition> promoDefinitions = new TreeSet<IBuildDefinition>(
					comparator);
			if (processAreaHandles != null && processAreaHandles.length > 0) {

				// Process area handles are queried in batches of at most 1000 per query. For
				// example, 2500 handles give three queries covering 0-999, 1000-1999 and
				// 2000-2499.
				final int inLength = 1000;
				for (int current = 0; current < processAreaHandles.length; current = current
						+ inLength) {
					IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinitionQueryModel = IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel.ROOT;
					IItemQuery query = (IItemQuery) IItemQuery.FACTORY
							.newInstance(buildDefinitionQueryModel);
					// end is exclusive and is capped at the array length, so the last batch may be
					// shorter.
					int end = Math.min(processAreaHandles.length, current
							+ inLength);
					List<Object> parms = new ArrayList<Object>(end - current);
					IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[end
							- current];
					for (int i = 0; i < itemHandleArgs.length; i++) {
						itemHandleArgs[i] = query.newItemHandleArg();
						// Each parameter lines up by position with the item handle argument
						// created just before it.
						parms.add(processAreaHandles[current + i]);
					}

					IPredicate filter = ((BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel) buildDefinitionQueryModel)
							.processArea()._in(itemHandleArgs);
					query.filter(filter);
					IItemManager itemManager = repository.itemManager();
					ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(
							ClientFactory.getTeamBuildClient(repository), query, parms
									.toArray());

					while (iter.hasNext(monitor)) {
						// Handles are paged 512 at a time, and only each page is fetched as
						// complete items.
						List<IBuildDefinitionHandle> definitionHandles = iter.next(512,
								monitor);
						// only now get the complete items for
						// the
						// result, which cannot leverage proxies
						List<IBuildDefinition> buildDefns = itemManager
								.fetchCompleteItems(definitionHandles, IItemManager.DEFAULT,
										monitor);
						for (IBuildDefinition buildDefinition : buildDefns) {
							// Null items are dropped here, so the null branches of the comparator
							// are never reached from this loop.
							if (buildDefinition != null && isPromotion(buildDefinition) && shouldDisplay(buildDefinition)) {
								promoDefinitions.add(buildDefinition);
							}
						}
					}
				}
			}

			return promoDefinitions.toArray(new IBuildDefinition[promoDefinitions.size()]);
		}
	}
	
	protected ITeamRepository[] getConnectedRepositories() {
		Set<ITeamRepository> connectedRepositories = ConnectedProjectAreaRegistryHelper.getConnectedRepositories();
		return connectedRepositories.toArray(new ITeamRepository[connectedRepositories.size()]);
	}
}
