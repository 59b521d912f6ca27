package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.client.BuildRecordEventManager;
import com.ibm.team.build.internal.client.IBuildDefinitionStatusRecordListener;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.build.internal.ui.listeners.BuildDefinitionStatusRecordListener;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * The content provider to fetch the failed builds for the section.
 * 
 * This class is public, but it should not be construed as API that can be
 * depended upon.
 */
@SuppressWarnings("restriction")
public class BuildSectionContentProvider implements IStructuredContentProvider {

	/**
	 * The table viewer this content provider is associated with.
	 */
	protected TableViewer fTableViewer;

	/**
	 * This stays false until a fetch job finishes. While it is false, getElements returns a
	 * placeholder and getNumberOfBuildsWithStatus returns 0.
	 */
	private boolean fIsInitialized;

	/**
	 * The list of build definition nodes we are currently rendering.
	 */
	private List<BuildDefinitionQueryNode> fBuildDefinitionQueryNodes;

	/*
	 * The listener for build definition status record changes.
	 */
	protected IBuildDefinitionStatusRecordListener fBuildDefinitionRecordListener;

	/**
	 * The map of repositories to the listeners we've added because we have
	 * content from that repository.
	 */
	private Map<ITeamRepository, AbstractBuildDefinitionChangeListener> fRepositoryToItemChangeListeners;

	/**
	 * The reference to the section this content provider is associated with.
	 * May be <code>null</code>.
	 */
	private BuildSection fBuildSection;

	/**
	 * The listener that hooks into repositories as they get logged in and
	 * logged out.
	 */
	private TeamRepositoryListener fTeamRepositoryListener;

	/**
	 * The strategy for fetching build definitions . Suitable implementation
	 * depends on whether user has selected specific builds to render or wants
	 * to render fetch all builds from the repositories
	 */
	private IFetchStrategy fFetchStrategy;

	/**
	 * Flag indicating whether or not the fetch job was initiated by a user
	 * click or automatically.
	 */
	private boolean fUserInitiatedFetch;

	/**
	 * @param parent
	 *            the section we're associated with.
	 */
	public BuildSectionContentProvider(BuildSection parent) {
		fBuildSection = parent;
		fRepositoryToItemChangeListeners = new HashMap<ITeamRepository, AbstractBuildDefinitionChangeListener>();

		// listens for repositories being logged in and out
		fTeamRepositoryListener = new TeamRepositoryListener();
		// Listening starts in the constructor and stops only in dispose() through
		// removeListeners().
		startRepositoryListening();
	}

	/**
	 * Starts listening for repository log-in and log-out events so that we can
	 * refresh the viewer appropriately.
	 */
	private void startRepositoryListening() {
		// Listen for repositories being logged in and out.
		ITeamRepositoryService teamRepositoryService = TeamPlatform
				.getTeamRepositoryService();
		teamRepositoryService
				.addRepositoryServiceListener(fTeamRepositoryListener);
		ITeamRepository[] repositories = teamRepositoryService
				.getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			// Login participants are added only to the repositories known at this moment.
			repositories[i].addLoginParticipant(fTeamRepositoryListener);
		}
	}

	/**
	 * Stops listening for repository log-in and log-out events that we started
	 * listening for in {@link #startRepositoryListening()}.
	 */
	private void stopRepositoryListening() {
		ITeamRepositoryService teamRepositoryService = TeamPlatform
				.getTeamRepositoryService();
		teamRepositoryService
				.removeRepositoryServiceListener(fTeamRepositoryListener);
		ITeamRepository[] repositories = teamRepositoryService
				.getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			repositories[i].removeLoginParticipant(fTeamRepositoryListener);
		}
	}

	public Object[] getElements(Object inputElement) {
		if (!isInitialized()) {
			// Until the first fetch ends, the table's single element is this String, so label
			// providers must accept a String as well as query nodes.
			return new String[] { BuildSectionMessages.BuildEventSectionContentProvider_FETCH_JOB_NAME };
		}
		return fBuildDefinitionQueryNodes
				.toArray(new BuildDefinitionQueryNode[fBuildDefinitionQueryNodes
						.size()]);
	}

	/**
	 * @return True if initialized
	 */
	public boolean isInitialized() {
		return fIsInitialized;
	}

	public void dispose() {
		removeListeners();
	}

	/**
	 * Removes all listeners we care about.
	 */
	protected void removeListeners() {
		stopRepositoryListening();
		stopBuildRecordListening();
		stopAllItemChangeListening();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer instanceof TableViewer) {
			fTableViewer = (TableViewer) viewer;
			fTeamRepositoryListener.setTableViewer(fTableViewer);

			// This is reset on every input change so the placeholder is shown until the new fetch
			// completes.
			fIsInitialized = false;

			// A null input schedules no fetch, so the placeholder stays visible.
			if (newInput != null) {
				fFetchStrategy = createStrategy(newInput);

				initialize();
			}
		}
	}

	private IFetchStrategy createStrategy(Object newInput) {
		// A List input means the user picked specific builds. Any other non-null input fetches
		// team builds.
		if (newInput instanceof List<?>) {
			return new FetchSelectedBuildsStrategy((List) newInput);
		} else {
			// Fetch team builds by default
			return new FetchTeamBuildsStrategy();
		}
	}

	/**
	 * Schedules a job in the background, with progress, to fetch the failed
	 * builds.
	 */
	private void initialize() {
		Job job = createFetchJob();
		scheduleJobWithProgress(job);
	}

	/**
	 * @param isUserInitiated
	 *            Flag indicating whether the next fetch is initiated by the
	 *            user.
	 */
	protected void setFetchJobFlag(boolean isUserInitiated) {
		fUserInitiatedFetch = isUserInitiated;
	}

	/**
	 * @return The fetch job.
	 */
	protected TeamBuildJob createFetchJob() {
		String jobName = BuildSectionMessages.BuildEventSectionContentProvider_FETCH_JOB_NAME;
		// The flag is read when the job is created, so setFetchJobFlag must be called before
		// createFetchJob.
		Job job = new TeamBuildJob(jobName, fUserInitiatedFetch) {
			protected IStatus runProtected(IProgressMonitor monitor)
					throws TeamRepositoryException {

				// fetch and create the nodes
				List<TeamRepositoryException> errors = new ArrayList<TeamRepositoryException>();
				final int numberOfFailures = fetchAndCreateNodes(errors,
						monitor);

				// Refresh the viewer and update the header in the UI thread
				asyncExec(new Runnable() {
					public void run() {
						// check if we've been disposed
						if (!isTableViewerDisposed()) {
							// refresh the table
							getTableViewer().refresh();
						}

						// Update the header.
						updateHeader(numberOfFailures);
					}
				});

				// Show exception
				if (errors.size() > 0) {

					// Create a status for each repository
					IStatus[] childStatuses = new IStatus[errors.size()];
					for (int i = 0; i < childStatuses.length; i++) {
						// The origin is always set, because fetchAndCreateNodes sets the
						// repository as origin when an exception has none.
						ITeamRepository repository = (ITeamRepository) errors
								.get(i).getOrigin();

						// Determine display label.
						String repoId = repository.getName();
						// When the repository has no usable name, its URI is used as the label.
						if (repoId == null || repoId.length() == 0) {
							repoId = repository.getRepositoryURI();
						}

						// Create the error message
						String errorMessage = NLS
								.bind(
										BuildSectionMessages.BuildEventSectionContentProvider_ERRORS_DURING_FETCH_FROM_REPOSITORY_X,
										repoId);

						childStatuses[i] = createStatus(errorMessage, errors
								.get(i));
					}

					IStatus status;
					// A single failure is returned as it is. Two or more are wrapped in a
					// MultiStatus with code 0 under the plug-in id.
					if (childStatuses.length == 1) {
						status = childStatuses[0];
					} else {
						String message = BuildSectionMessages.BuildEventSectionContentProvider_ERRORS_DURING_FETCH;
						status = new MultiStatus(BuildUIPlugin
								.getUniqueIdentifier(), 0, childStatuses,
								message, null);
					}
					return status;
				}
				return Status.OK_STATUS;
			}
		};
		return (TeamBuildJob) job;
	}

	/**
	 * @return <code>true</code> if the viewer was disposed, <code>false</code>
	 *         otherwise.
	 */
	private boolean isTableViewerDisposed() {
		TableViewer tableViewer = getTableViewer();
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return true;
		return false;
	}

	/**
	 * This method synchronizes on the provider, like getNumberOfBuildsWithStatus, so a count never
	 * runs while the list is being rebuilt.
	 */
	protected synchronized int fetchAndCreateNodes(
			List<TeamRepositoryException> errors, IProgressMonitor monitor) {
		// clear stuff
		setBuildDefinitionQueryNodes(new ArrayList<BuildDefinitionQueryNode>());
		// The old listeners are removed before new ones are added, so repeated fetches do not
		// stack listeners.
		stopAllItemChangeListening();
		stopBuildRecordListening();

		// fetch
		ITeamRepository[] repositories = getFetchStrategy()
				.getTeamRepositories();
		ArrayList<BuildDefinitionQueryNode> tempNodes = new ArrayList<BuildDefinitionQueryNode>();
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository repository = repositories[i];
			try {
				IBuildDefinitionStatusRecord[] records = getFetchStrategy()
						.fetchBuildDefinitionStatusRecords(
								repository,
								monitor == null ? monitor
										: new SubProgressMonitor(monitor, 3));

				// store the fetched nodes
				tempNodes.clear();
				for (int recordIndex = 0; recordIndex < records.length; recordIndex++) {
					// Enterprise build definitions are never shown.
					if (!EnterpriseHelper.isEnterpriseDefinition(records[recordIndex]
							.getBuildDefinition())) {
						BuildDefinitionQueryNode node = new BuildDefinitionQueryNode(
								repository, records[recordIndex]);
						tempNodes.add(node);
					}
				}

				// listen for changes
				startItemChangeListening(repository, null, tempNodes);
				getBuildDefinitionQueryNodes().addAll(tempNodes);
			} catch (TeamRepositoryException e) {
				// If we don't already have the origin, set it.
				if (e.getOrigin() == null) {
					// An origin that is already set is kept.
					e.setOrigin(repository);
				}
				errors.add(e);
			}
		}

		/*
		 * Initialize listening for new records. MUST occur AFTER the current
		 * nodes have been set.
		 */
		startBuildRecordListening();
		// This flag must be set before counting, because the count returns 0 while the provider is
		// not initialized.
		fIsInitialized = true;
		int numberOfFailures = getNumberOfBuildsWithStatus(BuildStatus.ERROR);

		return numberOfFailures;
	}

	/**
	 * Stops listening to changes in all repositories
	 */
	private void stopAllItemChangeListening() {
		// Each registered listener is removed from its repository's item manager, and then the map
		// is emptied.
		Set<Map.Entry<ITeamRepository, AbstractBuildDefinitionChangeListener>> entrySet = fRepositoryToItemChangeListeners
				.entrySet();
		for (Iterator<Map.Entry<ITeamRepository, AbstractBuildDefinitionChangeListener>> it = entrySet
				.iterator(); it.hasNext();) {
			Map.Entry<ITeamRepository, AbstractBuildDefinitionChangeListener> entry = it
					.next();
			entry.getKey().itemManager().removeItemChangeListener(
					IBuildDefinition.ITEM_TYPE, entry.getValue());
		}
		fRepositoryToItemChangeListeners.clear();
	}

	/**
	 * Starts listening to build definitions on the specified repository
	 * handler.
	 * 
	 * @param teamRepository
	 *            the repository to listen on
	 * @param projectAreaHandle
	 *            the project area handle
	 * @param nodes
	 *            the nodes to track
	 */
	private void startItemChangeListening(ITeamRepository teamRepository,
			IProjectAreaHandle projectAreaHandle,
			List<BuildDefinitionQueryNode> nodes) {
		AbstractBuildDefinitionChangeListener newListener = createItemChangeListener(
				projectAreaHandle, nodes);
		// This map entry is what isRepositoryOfInterest and stopAllItemChangeListening rely on.
		fRepositoryToItemChangeListeners.put(teamRepository, newListener);
		teamRepository.itemManager().addItemChangeListener(
				IBuildDefinition.ITEM_TYPE, newListener);
	}

	/**
	 * @param projectAreaHandle
	 *            The project area handle
	 * @param nodes
	 *            the nodes to track
	 * @return a new instance of the item change listener.
	 */
	private AbstractBuildDefinitionChangeListener createItemChangeListener(
			IProjectAreaHandle projectAreaHandle,
			List<BuildDefinitionQueryNode> nodes) {
		return new BuildSectionItemChangeListener(this, nodes);
	}

	/**
	 * Starts listening to <i>build</i> changes on all repositories
	 * 
	 */
	protected void startBuildRecordListening() {
		// remove the current listener if there is one
		if (fBuildDefinitionRecordListener != null) {
			BuildRecordEventManager.getInstance().removeListener(
					fBuildDefinitionRecordListener);
		}
		// The listener gets a snapshot array of the nodes. Nodes added later are not in it until
		// listening is restarted.
		BuildDefinitionQueryNode[] nodes = getBuildDefinitionQueryNodes()
				.toArray(
						new BuildDefinitionQueryNode[getBuildDefinitionQueryNodes()
								.size()]);
		fBuildDefinitionRecordListener = new BuildDefinitionStatusRecordListener(
				getTableViewer(), nodes) {
			/*
			 * @see BuildDefinitionStatusRecordListener#recordsReceived(com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord[])
			 */
			public void recordsReceived(
					IBuildDefinitionStatusRecord[] records) {
				super.recordsReceived(records);

				// Recount the failures and update the header in the UI thread
				final int count = getNumberOfBuildsWithStatus(BuildStatus.ERROR);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateHeader(count);
					}
				});
			}
		};
		BuildRecordEventManager.getInstance().addListener(
				fBuildDefinitionRecordListener);
	}

	/**
	 * Stops listening to build changes on any repository
	 */
	protected void stopBuildRecordListening() {
		if (fBuildDefinitionRecordListener != null) {
			BuildRecordEventManager.getInstance().removeListener(
					fBuildDefinitionRecordListener);
		}
		// Setting the field to null makes a second call do nothing.
		fBuildDefinitionRecordListener = null;
	}

	/**
	 * @param repository
	 *            the repository to test
	 * @return <code>true</code> if we'd care about UI refreshes on the
	 *         specified repository, <code>false</code> otherwise. This will
	 *         return true when the repository is a repository for which we've
	 *         started listening. It will return false at all other times
	 */
	protected boolean isRepositoryOfInterest(ITeamRepository repository) {
		return fRepositoryToItemChangeListeners.containsKey(repository);
	}

	/**
	 * Schedules a job in the background, with progress.
	 * 
	 * @param job
	 *            The job to schedule. Cannot be <code>null</code>.
	 */
	protected void scheduleJobWithProgress(Job job) {
		// The job runs through the section site's progress service, which requires a section.
		fBuildSection.getSectionSite().getProgressService().schedule(job);
	}

	/**
	 * Executes the runnable in the UI thread asynchronously.
	 * 
	 * @param runnable
	 *            the runnable to execute. Must not be <code>null</code>.
	 */
	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	/**
	 * Fetches the build definition status records for the specified build
	 * definitions and team repository.
	 * 
	 * @param client
	 *            the client to use to fetch the records. Must not be
	 *            <code>null</code>.
	 * @param buildDefinitionsToRefresh
	 *            the set of build definitions that need their records refreshed.
	 *            Must not be <code>null</code>.
	 * @param progressMonitor
	 *            The progress monitor for progress reporting and canceling.
	 * @return the statuses.
	 * @throws TeamRepositoryException
	 *             if there was a problem fetching the records.
	 */
	protected IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(
			ITeamBuildRecordClient client,
			Set<String> buildDefinitionsToRefresh,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The IDs are passed in the set's iteration order.
		return client
				.getBuildDefinitionStatusRecords(
						buildDefinitionsToRefresh
								.toArray(new String[buildDefinitionsToRefresh
										.size()]), progressMonitor);
	}

	/**
	 * Returns the TableViewer in which this content provider resides
	 * 
	 * @return the table viewer
	 */
	public TableViewer getTableViewer() {
		return fTableViewer;
	}

	/**
	 * Sets the query nodes to display
	 * 
	 * @param nodes
	 *            the nodes to display
	 */
	protected void setBuildDefinitionQueryNodes(
			List<BuildDefinitionQueryNode> nodes) {
		fBuildDefinitionQueryNodes = nodes;
	}

	/**
	 * Gets the list of all nodes displayed
	 * 
	 * @return the displayed nodes
	 */
	public List<BuildDefinitionQueryNode> getBuildDefinitionQueryNodes() {
		return fBuildDefinitionQueryNodes;
	}

	/**
	 * Gets the current build definition record listener
	 * 
	 * @return IBuildDefinitionStatusRecordListener
	 */
	protected IBuildDefinitionStatusRecordListener getBuildDefinitionRecordListener() {
		return fBuildDefinitionRecordListener;
	}

	/**
	 * Updates the section header based upon the number of failed builds
	 * currently discovered
	 */
	protected void updateHeader(int numberOfFailedBuilds) {
		// The section may be null, and then no header is updated.
		if (fBuildSection != null) {
			fBuildSection.updateTeaser(numberOfFailedBuilds);
		}
	}

	/**
	 * Counts the number of builds listed in the table viewer with a specified
	 * status.
	 * 
	 * @param status
	 *            Cannot be <code>null</code>
	 * @return The number of builds.
	 */
	public synchronized int getNumberOfBuildsWithStatus(BuildStatus status) {
		// This check also covers the time before the first fetch, when the node list may not exist
		// yet.
		if (!isInitialized())
			return 0;

		int numberBuilds = 0;
		for (Iterator iterator = getBuildDefinitionQueryNodes().iterator(); iterator
				.hasNext();) {
			BuildDefinitionQueryNode node = (BuildDefinitionQueryNode) iterator.next();
			// Calling equals on the argument means a node with a null status is simply not
			// counted.
			if (status.equals(node.getStatus())) {
				numberBuilds++;
			}
		}
		return numberBuilds;
	}

	/**
	 * Removes the specified nodes from the table viewer.
	 * 
	 * @param nodes
	 *            the nodes to remove. Must not be <code>null</code> and should
	 *            not contain <code>null</code> elements.
	 */
	protected void removeNodes(Object[] nodes) {
		for (Object node : nodes) {
			// Nodes are removed from the model list first, and then from the viewer if it still
			// exists.
			getBuildDefinitionQueryNodes().remove(node);
		}

		// verify that the viewer hasn't been disposed of yet
		if (!isTableViewerDisposed()) {
			getTableViewer().remove(nodes);
		}

		// The recount runs in its own job because it synchronizes on this provider and may have to
		// wait for a running fetch.
		new Job(
				BuildSectionMessages.BuildSectionContentProvider_CALCULATE_FAILING_BUILDS_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				final int numberOfFailingBuilds = getNumberOfBuildsWithStatus(BuildStatus.ERROR);
				updateHeader(numberOfFailingBuilds);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Adds the specified nodes to the table viewer.
	 * 
	 * @param nodes
	 *            The nodes to add. Cannot be <code>null</code>.
	 */
	protected void addNodes(Object[] nodes) {
		for (Object node : nodes) {
			// Every element must be a BuildDefinitionQueryNode, otherwise the cast throws. Unlike
			// removeNodes, adding does not recount the header.
			getBuildDefinitionQueryNodes().add(
					(BuildDefinitionQueryNode) node);
		}

		// verify that the viewer hasn't been disposed of yet
		if (!isTableViewerDisposed()) {
			getTableViewer().add(nodes);
		}
	}

	/**
	 * @return Map of repositories to item change listeners.
	 */
	public Map<ITeamRepository, AbstractBuildDefinitionChangeListener> getRepositoryToItemChangeListeners() {
		return fRepositoryToItemChangeListeners;
	}

	/**
	 * @return The strategy for fetching build definitions.
	 */
	protected IFetchStrategy getFetchStrategy() {
		return fFetchStrategy;
	}
}
