/*
 * Links change sets that are newly created in watched workspaces to the active work item, and when
 * a work item is activated or deactivated it asks the user whether to resume, suspend or deliver
 * the change sets linked to it. A system job registers this object with the work item activation
 * manager, with each known repository's logins and with the active workspace manager. It then
 * calls startListening for each active workspace. handleEvents sorts workspace and change set
 * creation events and handles them in a background job, which passes new change sets through
 * getNeedsToBeLinked before calling createLink. The tracking maps are shared by these jobs and
 * guarded by mutex, and workspaces that got no connection wait in the pending map until
 * handleLogin retries them.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.ui.changes.actions.DeliverAction;
import com.ibm.team.filesystem.ui.changes.actions.UnSuspendAction;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.actions.SuspendWrapperAction;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Listens for Change Set creation in an active Workspace and decides if the change set should be linked to the active work item.
 */
public class WorkItemActivationListener extends WorkItemActivationParticipant implements IListener, ITeamRepository.ILoginParticipant {

	/**
	 * When true, a new change set is not linked if its workspace and its component each already
	 * appear on a complete change set linked to the work item, so only the first one gets the
	 * link; this field is only read here.
	 */
	private static boolean onlyLinkFirstNewChangeSet = false;
	/**
	 * When false, new change sets that already carry any work item link are dropped, and change
	 * sets missing from the sync model are fetched from the server and dropped if their
	 * description lists work items.
	 */
	private static boolean allowLinkCreationIfOthersExist = false;
	/**
	 * Maps each repository to the ids of workspaces whose connection has this listener registered
	 * for change set creation; stopListening removes a repository once its set is empty.
	 */
	private Map<ITeamRepository, Set<ItemId<IWorkspace>>> trackedRepositories = new HashMap<>();
	/**
	 * Workspaces for which no connection could be obtained; handleLogin retries them and swaps in
	 * a new map holding those that still fail.
	 */
	private Map<ITeamRepository, Set<ItemId<IWorkspace>>> pendingTrackedRepositories = new HashMap<>();
	/**
	 * Held by the initialize, handleEvents and handleLogin jobs while they read or change the two
	 * tracking maps.
	 */
	final private Object mutex = new Object();

	/**
	 * Registration happens in a scheduled job, so listeners may not be attached yet when the
	 * constructor returns.
	 */
	WorkItemActivationListener() {
		initialize();
	}

	/**
	 * Runs registration in a system job because startListening may ask the server for a workspace
	 * connection, which would otherwise block the caller.
	 */
	protected void initialize() {
		Job job = new Job("WorkItemActivationListener (system)") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (mutex) {
					IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
					ClientModel.getWorkItemActivationManager().addActivationParticipant(WorkItemActivationListener.this);

					// listen to logins of repositories
					ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
					for (ITeamRepository repo : teamRepositories) {
						// Each repository known at this point gets a login participant, so
						// handleLogin can retry pending workspaces once that repository logs in.
						repo.addLoginParticipant(WorkItemActivationListener.this);
					}

					// listen to active and untracked workspaces
					manager.addGenericListener("activeWorkspaces", WorkItemActivationListener.this); //$NON-NLS-1$
					manager.addGenericListener("untrackedWorkspaces", WorkItemActivationListener.this); //$NON-NLS-1$
					IWorkspaceHandle[] contexts = manager.getActiveWorkspaces();
					// One unit of progress per active workspace, consumed by each startListening
					// call below.
					SubMonitor progress = SubMonitor.convert(monitor, contexts.length);
					for (int i = 0; i < contexts.length; i++) {
						IWorkspaceHandle wh = contexts[i];
						// Collect as many as possible
						startListening(wh, pendingTrackedRepositories, progress.newChild(1));
					}
				}
				return Status.OK_STATUS;
			}
		};
		// A system job that is not user-initiated, so it runs without a progress dialog.
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Only types 0 and 1 are acted on; every event, including other types, is still passed to the
	 * superclass.
	 */
	@Override
	public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
		int type = event.getType();
		IWorkItemHandle wi = event.getWorkItem();
		// 0: activated, 1: deactivated
		if (type == 0) {
			workItemActivated(wi, monitor);
		} else if (type == 1) {
			workItemDeactivated(wi, monitor);
		}
		return super.handleActivationEvent(event, monitor);
	}

	/**
	 * Gathers outgoing change sets linked to the deactivated work item and fetches the full item
	 * to read its workflow state. A closed state leads to a delivery prompt and any other state to
	 * a suspend prompt. An activity is added once per matching link, so two links to the same item
	 * add it twice.
	 */
	private void workItemDeactivated(IWorkItemHandle wi, IProgressMonitor monitor) {
		IComponentSyncModel syncModel = FileSystemResourcesPlugin.getComponentSyncModel();
		List<IRemoteActivity> outgoing = getAllActivitiesFor(syncModel, monitor);
		List<IRemoteActivity> changeSets = new ArrayList<>();
		for (IRemoteActivity remoteActivity : outgoing) {
			List<IFileSystemWorkItem> links = remoteActivity.getWorkItems();
			for (IFileSystemWorkItem link : links) {
				Object obj = link.getLink().getTargetRef().resolve();
				if (obj instanceof IWorkItemHandle && wi.sameItemId((IItemHandle)obj)) {
					changeSets.add(remoteActivity);
				}
			}
		}
		if (changeSets.size()>0) {
			boolean resolved = false;
			// The handle's origin must be an ITeamRepository for the fetch below.
			ITeamRepository repo = (ITeamRepository)wi.getOrigin();
			// Check on not only resolved but closed at this point
			IWorkItem workItem = null;
			// If the fetch fails, the method returns with no prompt at all.
			try {
				// need to do a fetch here because we need to check the workflow
				// info
				workItem= (IWorkItem)repo.itemManager().fetchCompleteItem(wi, 0, monitor);
			} catch (TeamRepositoryException e) {
				// do nothing
				return;
			}
			IWorkflowInfo info = WorkflowUtilities.findCachedWorkflowInfo(workItem);
			// state group 2: closed states
			if (info!=null && info.getStateGroup(workItem.getState2()) == 2) {
				resolved = true;
			}
			if (resolved) {
				deliverChanges(changeSets, monitor);
			} else {
				suspendChanges(changeSets);
			}
		}
	}

	/**
	 * Only acts if the user answers yes and a workbench page exists; it then adapts the activities
	 * to ChangeSetInContextWrapper and suspends them in that page's context.
	 */
	private void suspendChanges(List<IRemoteActivity> toSuspend) {
		if (JFaceUtils.showMessageBlocking(Messages.WorkItemActivationListener_2, Messages.WorkItemActivationListener_3, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 4)) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				Shell shell = page.getWorkbenchWindow().getShell();
				List<ChangeSetInContextWrapper> changeSets = AdapterUtil.adaptList(toSuspend, ChangeSetInContextWrapper.class);
				SuspendWrapperAction.doSuspend(UIContext.createPageContext(shell.getDisplay(), shell, page), changeSets);
			}
		}
	}

	/**
	 * Collects suspended activities linked to the activated work item and, if there are any, asks
	 * whether to resume them. getAllActivitiesFor also refreshes the sync model as part of this
	 * call.
	 */
	private void workItemActivated(IWorkItemHandle wi, IProgressMonitor monitor) {
		IComponentSyncModel syncModel = FileSystemResourcesPlugin.getComponentSyncModel();

		List<ISuspendedRemoteActivity> suspended = getSuspendedActivitiesFor(syncModel);
		List<IRemoteActivity> outgoing = getAllActivitiesFor(syncModel, monitor);

		ArrayList<ISuspendedRemoteActivity> toResume = new ArrayList<>();
		ArrayList<IRemoteActivity> toLink = new ArrayList<>();
		for (ISuspendedRemoteActivity remoteActivity : suspended) {
			List<IFileSystemWorkItem> links = remoteActivity.getWorkItems();
			for (IFileSystemWorkItem link : links) {
				Object obj = link.getLink().getTargetRef().resolve();
				if (obj instanceof IWorkItemHandle && wi.sameItemId((IItemHandle)obj)) {
					toResume.add(remoteActivity);
				}
			}
		}

		for (IRemoteActivity activity : outgoing) {
			List<IFileSystemWorkItem> links = activity.getWorkItems();
			if (links.isEmpty()) {
				toLink.add(activity);
			}
		}

		// The && stops any dialog from opening when no suspended activity matches the work item.
		if (toResume.size()>0 && JFaceUtils.showMessageBlocking(Messages.WorkItemActivationListener_6, Messages.WorkItemActivationListener_7, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 4)) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench != null) {
					UnSuspendAction.resumeRemoteActivity(UIContext.createPageContext(workbench.getDisplay(), page.getWorkbenchWindow().getShell(), page), toResume);
				}
			}
		}
	}

	/**
	 * Sorts the events into workspaces to start watching, workspaces to stop watching and change
	 * set creations. It then does the linking and connection work, which may call the server, in a
	 * job rather than on the notifying thread.
	 */
	public void handleEvents(List events) {
		List<IWorkspaceHandle> startListening = new ArrayList<IWorkspaceHandle>();
		List<IWorkspaceHandle> stopListening = new ArrayList<IWorkspaceHandle>();
		List<IChangeHistoryEvent> linkChangeSet = new ArrayList<IChangeHistoryEvent>();

		for (Iterator it = events.iterator(); it.hasNext();) {
			IEvent event = (IEvent) it.next();
			if (event instanceof PropertyChangeEvent) {
				PropertyChangeEvent propEvent = (PropertyChangeEvent) event;
				// A change from null to a value starts listening and one from a value to null
				// stops it; a change between two non-null workspaces does nothing.
				if (propEvent.getProperty().equals("activeWorkspaces")) { //$NON-NLS-1$
					IWorkspaceHandle beforeContext = (IWorkspaceHandle) propEvent.getOldValue();
					IWorkspaceHandle afterContext = (IWorkspaceHandle) propEvent.getNewValue();
					if (beforeContext == null && afterContext != null) {
						startListening.add(afterContext);
					}
					if (beforeContext != null && afterContext == null) {
						stopListening.add(beforeContext);
					}
				} else if (propEvent.getProperty().equals("untrackedWorkspaces")) { //$NON-NLS-1$
					// The new value is a collection of handles. Leaving the untracked set means
					// start listening, and joining it means stop listening.
					Collection<? extends IWorkspaceHandle> workspaces = (Collection<? extends IWorkspaceHandle>) propEvent.getNewValue();
					if (propEvent.getEventType().equals("com.ibm.team.repository.PropertyRemove")) { //$NON-NLS-1$
						for (IWorkspaceHandle workspace : workspaces) {
							startListening.add(workspace);
						}
					} else if (propEvent.getEventType().equals("com.ibm.team.repository.PropertyAdd")) { //$NON-NLS-1$
						for (IWorkspaceHandle workspace : workspaces) {
							stopListening.add(workspace);
						}
					}
				}
			} else if (event.getEventType() == "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet") { //$NON-NLS-1$
				IChangeHistoryEvent chEvent = (IChangeHistoryEvent)event;
				linkChangeSet.add(chEvent);
			}
		}

		// A job is scheduled only when at least one list has work.
		if (startListening.size() > 0 || stopListening.size() > 0 || linkChangeSet.size() > 0) {
			Job job = new Job("") { //$NON-NLS-1$

				protected IStatus run(IProgressMonitor monitor) {
					try {
						for (IChangeHistoryEvent event : linkChangeSet) {
							// The active work item is read when the job runs, not when the event
							// fired; if none is active, the event is dropped.
							IWorkItemHandle wih = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
							if (wih != null) {
								ITeamRepository repo = (ITeamRepository) wih.getOrigin();
								IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) repo.getClientLibrary(IFileSystemWorkItemManager.class);
								// The source of a creation event is the workspace connection that
								// fired it.
								IWorkspaceConnection connection = (IWorkspaceConnection) event.getEventSource();
								List<IChangeSetHandle> chHandles = event.getChangeSets();
								// Handles are turned into ItemIds because getNeedsToBeLinked
								// matches and removes entries by id, and it changes this list in
								// place.
								List<ItemId<IChangeSet>> changeSets = NewCollection.arrayList(chHandles.size());
								for (IChangeSetHandle changeSetHandle : chHandles) {
									changeSets.add(new ItemId<>(changeSetHandle));
								}

								List<IChangeSetHandle> changeSetsToBeLinked = getNeedsToBeLinked(FileSystemResourcesPlugin.getComponentSyncModel(), wih, changeSets, connection.teamRepository(), monitor);

								for (IChangeSetHandle handle : changeSetsToBeLinked) {
									// One link per change set to the single active work item. A
									// TeamRepositoryException here skips the remaining events and
									// also the start and stop step below.
									workItemManager.createLink(connection.getResolvedWorkspace(), handle, new IWorkItemHandle[] { wih }, monitor);
								}
							}
						}

						// Tracking maps are changed under mutex so this job does not overlap the
						// initialize or login jobs.
						synchronized (mutex) {
							for (IWorkspaceHandle workspaceHandle : startListening) {
								startListening(workspaceHandle, pendingTrackedRepositories, monitor);
							}

							for (IWorkspaceHandle workspaceHandle : stopListening) {
								// true lets getConnectionFor contact the server if the connection
								// is not already known.
								stopListening(workspaceHandle, true);
							}
						}
					} catch (TeamRepositoryException e) {
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/**
	 * Removes the workspace id from the repository's tracked set and unregisters from its
	 * connection, then drops the repository entry once its set is empty. A repository that is not
	 * tracked is ignored, and the pending map is never touched. With contactServer false, only
	 * known connections are used.
	 */
	private void stopListening(IWorkspaceHandle workspaceHandle, boolean contactServer) {

		ITeamRepository repo = (ITeamRepository) workspaceHandle.getOrigin();
		Set<ItemId<IWorkspace>> trackedWorkspaces = trackedRepositories.get(repo);
		if (trackedWorkspaces != null) {
			ItemId<IWorkspace> workspace = new ItemId<IWorkspace>(workspaceHandle);
			trackedWorkspaces.remove(workspace);
			// No monitor is passed, since any server call here is not reported as progress.
			IWorkspaceConnection connection = getConnectionFor(workspaceHandle, repo, contactServer, null);
			if (connection != null) {
				connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
				if (isTraceEnabled()) {
					trace(new StringBuilder("WorkItemActivationListener: stopped listening to workspace ").append(workspace.getItemUUID().toString()).append(" on connection ").append(connection.getName()).toString());
				}
			}
			if (trackedWorkspaces.isEmpty()) {
				trackedRepositories.remove(repo);
			}
		}

	}

	/**
	 * Does nothing if the workspace is already tracked, and skips it if the active workspace
	 * manager does not track it. With no connection the id goes into the pendingWorkspaces
	 * argument; otherwise the listener is registered and the id recorded.
	 */
	private void startListening(IWorkspaceHandle workspaceHandle, Map<ITeamRepository, Set<ItemId<IWorkspace>>> pendingWorkspaces, IProgressMonitor monitor) {

		ITeamRepository repo = (ITeamRepository) workspaceHandle.getOrigin();
		Set<ItemId<IWorkspace>> trackedWorkspaces = trackedRepositories.get(repo);

		if (trackedWorkspaces == null) {
			trackedWorkspaces = new HashSet<ItemId<IWorkspace>>();
			// The repository entry is created before a connection is known, so it can remain with
			// an empty set when the workspace ends up pending or skipped.
			trackedRepositories.put(repo, trackedWorkspaces);
		}

		ItemId<IWorkspace> workspace = new ItemId<IWorkspace>(workspaceHandle);

		if (!trackedWorkspaces.contains(workspace)) {
			IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
			if (!manager.isWorkspaceTracked(workspaceHandle)) {
				if (isTraceEnabled()) {
					trace(String.format("%s.startListening(): Skipping untracked workspace %s", getClass().getSimpleName(), workspaceHandle.getItemId().getUuidValue())); //$NON-NLS-1$
				}
				return;
			}
			IWorkspaceConnection connection = getConnectionFor(workspaceHandle, repo, true, monitor);

			if (connection == null) {
				// TODO can we do more? Move to logout list?
				Set<ItemId<IWorkspace>> pending = pendingWorkspaces.get(repo);
				if (pending == null) {
					pending = new HashSet<ItemId<IWorkspace>>();
					pendingWorkspaces.put(repo, pending);
				}
				if (!pending.contains(workspace)) {
					if (isTraceEnabled()) {
						trace(new StringBuilder("WorkItemActivationListener:startListening() added to pending listening set for workspace ").append(workspace.getItemUUID().toString()).toString()); //$NON-NLS-1$
					}
					pending.add(workspace);
				}
			} else {
				// Registers on the connection before recording the id, so the tracked set only
				// lists workspaces with a registered listener.
				connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
				trackedWorkspaces.add(workspace);
				if (isTraceEnabled()) {
					trace(new StringBuilder("WorkItemActivationListener:startListening() started listening to workspace ").append(workspace.getItemUUID().toString()).append(" on connection ").append(connection.getName()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Asks the user first and needs a workbench page; the delivery itself is handed to
	 * JFaceUtils.syncExec with that page's shell.
	 */
	private void deliverChanges(final List<IRemoteActivity> outgoing, IProgressMonitor monitor) {
		if (JFaceUtils.showMessageBlocking(Messages.WorkItemActivationListener_18, Messages.WorkItemActivationListener_19, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 4)) {
			IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
			if (page != null) {
				final Shell shell = page.getWorkbenchWindow().getShell();
				JFaceUtils.syncExec(new Runnable() {
					@Override
					public void run() {
						DeliverAction deliverAction = new DeliverAction();
						deliverAction.deliver(shell, outgoing);
					}
				});
			}
		}

	}

	/**
	 * Scans the repository's known connections for one whose resolved workspace has the same id;
	 * with several matches the last one wins. If none matches, the repository is logged in and
	 * contactServer is true, it asks the workspace manager for a connection. A not logged in
	 * repository or a TeamRepositoryException yields null.
	 */
	private IWorkspaceConnection getConnectionFor(IWorkspaceHandle workspaceHandle, ITeamRepository repo, boolean contactServer, IProgressMonitor monitor) {
		if (isTraceEnabled()) {
			trace(String.format("%s:getConnectionFor(%s, %s, %b)", getClass().getSimpleName(), workspaceHandle.getItemId().getUuidValue(), repo.getName(), contactServer)); //$NON-NLS-1$
		}
		List<IWorkspaceConnection> knownConnections = SCMPlatform.getWorkspaceManager(repo).knownWorkspaceConnections();
		IWorkspaceConnection connection = null;
		// Need to check if the workspace connection is already known.
		// As we are adapting a IWorkspaceHandle we cannot be sure to have a
		// workspace connection handles to check.
		for (IWorkspaceConnection workspaceConnection : knownConnections) {
			if (workspaceConnection.getResolvedWorkspace().sameItemId(workspaceHandle)) {
				connection = workspaceConnection;
				if (isTraceEnabled()) {
					trace(String.format("%s.getConnectionFor(): Connection found in knownWorkspaceConnections: %s", getClass().getSimpleName(), connection.getNameDebug())); //$NON-NLS-1$
				}
			}
		}
		// If no listening workspace connection is found and the repo is already logged in, create a new one.
		if (connection == null && repo.loggedIn()) {
			if (isTraceEnabled()) {
				trace(String.format("%s.getConnectionFor(): Repo is logged in (%s) and connection not found in knownWorkspaceConnections", getClass().getSimpleName(), repo.getName())); //$NON-NLS-1$
			}
			try {
				if (contactServer) {
					connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspaceHandle, monitor);
					if (connection != null) {
						if (isTraceEnabled()) {
							trace(String.format("%s.getConnectionFor(): Connection found with call to getWorkspaceConnection(): %s", getClass().getSimpleName(), connection.getNameDebug())); //$NON-NLS-1$
						}
					}
				}
			} catch (TeamRepositoryException e) {
				connection = null;
				if (isTraceEnabled()) {
					trace(String.format("%s.getConnectionFor(): TeamRepositoryException caught. Returning null connection.", getClass().getSimpleName())); //$NON-NLS-1$
				}
			}
		}
		if (connection == null) {
			if (isTraceEnabled()) {
				trace(new StringBuilder(getClass().getSimpleName()).append(".getConnectionFor(): returns null connection.").toString()); //$NON-NLS-1$
			}
		} else {
			if (isTraceEnabled()) {
				trace(String.format("%s.getConnectionFor() returns %s", getClass().getSimpleName(), connection.getNameDebug())); //$NON-NLS-1$
			}
		}
		return connection;
	}

	/**
	 * Refresh errors are ignored and the current model contents are used. For each sync context it
	 * collects the outgoing activities, then those inside each outgoing baseline group, into a new
	 * list on every call.
	 */
	public static List<IRemoteActivity> getAllActivitiesFor(IComponentSyncModel model, IProgressMonitor monitor) {
		try {
			model.refresh(false, monitor);
		} catch (TeamRepositoryException e) {
		}
		List<IRemoteActivity> outgoingActivities = new ArrayList<IRemoteActivity>();
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			IComponentSyncContext context = contexts[i];
			outgoingActivities.addAll(context.getOutgoingActivitySource().getActivities());
			for (IBaselineGroup bg : context.getOutgoingActivitySource().getBaselines()){
				outgoingActivities.addAll(bg.getActivities());
			}
		}
		return outgoingActivities;
	}

	/**
	 * Unlike getAllActivitiesFor, this does not refresh the model first; it reads only each
	 * context's suspended activity source.
	 */
	public static List<ISuspendedRemoteActivity> getSuspendedActivitiesFor(IComponentSyncModel model) {
		List<ISuspendedRemoteActivity> outgoingActivities = new ArrayList<ISuspendedRemoteActivity>();
		IComponentSyncContext[] contexts = model.getComponentSyncContexts();
		for (int i = 0; i < contexts.length; i++) {
			IComponentSyncContext context = contexts[i];
			outgoingActivities.addAll(context.getSuspendedActivitySource().getActivities());
		}
		return outgoingActivities;
	}

	/**
	 * A null work item returns the shared immutable empty list. Links whose ILink is null are
	 * skipped, and an activity is added once per matching link.
	 */
	public static List<IRemoteActivity> getOutgoingFor(IComponentSyncModel model,
													   IWorkItemHandle wi,
													   IProgressMonitor monitor) {
		if (wi == null)
			return Collections.EMPTY_LIST;

		List<IRemoteActivity> outgoing = getAllActivitiesFor(model, monitor);
		ArrayList<IRemoteActivity> outgoingRelated = new ArrayList<IRemoteActivity>();
		for (IRemoteActivity remoteActivity : outgoing) {
			List<IFileSystemWorkItem> links = remoteActivity.getWorkItems();
			for (IFileSystemWorkItem link : links) {
				ILink linkObj = link.getLink();
				if (linkObj != null) {
					Object obj = linkObj.getTargetRef().resolve();
					if (obj != null && obj instanceof IWorkItemHandle && wi.sameItemId((IItemHandle)obj)) {
						outgoingRelated.add(remoteActivity);
					}
				}
			}
		}
		return outgoingRelated;
	}

	/**
	 * @param model the remote activity model containing all remote activities
	 * @param wi    the work item we're interested in
	 * @param changeSets a list of change sets that should be considered for filtering
	 * @param repo  the repo  @return The list of change sets that are new, have finished operations,
	 *              are not already linked
	 * @throws TeamRepositoryException
	 */
	public static List<IChangeSetHandle> getNeedsToBeLinked(IComponentSyncModel model, IWorkItemHandle wi, List<ItemId<IChangeSet>> changeSets, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		// A null work item yields the shared immutable empty list before the model is refreshed.
		if (wi == null)
			return Collections.EMPTY_LIST;

		// cumbersome way of removing already linked change sets
		List<IRemoteActivity> outgoing = getAllActivitiesFor(model, monitor);
		List<IRemoteActivity> outgoingNewRemoteActivities = new ArrayList<IRemoteActivity>();

		// Workspaces and components that have at least one change set linked to the given work item
		ArrayList<IWorkspace> outgoingRelatedWorkspaces = new ArrayList<IWorkspace>();
		ArrayList<IComponent> outgoingRelatedComponents = new ArrayList<IComponent>();

		// Moves each id that appears in the sync model from changeSets to
		// outgoingNewRemoteActivities. Afterwards changeSets holds only the ids the model lacks;
		// for example, with event ids [A, B] and only A in the model, A moves and changeSets
		// becomes [B].
		for (IRemoteActivity remoteActivity : outgoing) {
			// To find the remote changeset
			ItemId<IChangeSet> changeSetInCSM = ItemId.create(remoteActivity.getChangeSetHandle());
			if (changeSets.contains(changeSetInCSM)) {
				// The last flushed change set is filtered out
				outgoingNewRemoteActivities.add(remoteActivity);
				changeSets.remove(changeSetInCSM);
			}

			// Check if its not loaded
			boolean isComplete = false;

			IChangeSet fullChangeSet = remoteActivity.getChangeSet();
			if (fullChangeSet != null) {
				// Filter out until fully set (complete)
				isComplete = fullChangeSet.isActive();
			}

			List<IFileSystemWorkItem> links = remoteActivity.getWorkItems();
			for (IFileSystemWorkItem link : links) {
				ILink linkObj = link.getLink();
				if (linkObj != null) {
					Object obj = linkObj.getTargetRef().resolve();
					if (obj != null && obj instanceof IWorkItemHandle && wi.sameItemId((IItemHandle)obj) && isComplete) {
						// gather data about existing links to the selected work item
						IWorkspace workspace = remoteActivity.getActivitySource().getWorkspace();
						if (workspace != null) {
							outgoingRelatedWorkspaces.add(workspace);
						}
						// Workspaces and components are recorded in separate lists, so the later
						// check matches any pairing of a recorded workspace with a recorded
						// component.
						outgoingRelatedComponents.add(remoteActivity.getActivitySource().getModel().getComponent());
					}
				}
			}
		}

		List<ItemId<IChangeSet>> changeSetsWithNoLinks = new ArrayList<ItemId<IChangeSet>>();
		// Second pass over the model's new change sets, applying the two static policy flags
		// before accepting each one.
		for (Iterator it= outgoingNewRemoteActivities.iterator(); it.hasNext();) {
			IRemoteActivity remoteActivity = (IRemoteActivity)it.next();
			if (onlyLinkFirstNewChangeSet &&
					outgoingRelatedWorkspaces.contains(remoteActivity.getActivitySource().getWorkspace()) &&
					outgoingRelatedComponents.contains(remoteActivity.getActivitySource().getModel().getComponent())) {
				// ignore all new change sets related to components for which
				// we already have a link, since we only want the first resolve
				// to be linked
				it.remove();
				continue;
			}

			// Accept only if no other existing links
			List<IFileSystemWorkItem> linkedWorkItems = remoteActivity.getWorkItems();
			// With the flag false, a change set that already has at least one work item link is
			// removed here.
			if (allowLinkCreationIfOthersExist == false && linkedWorkItems != null && linkedWorkItems.size() > 0) {
				it.remove();
				continue;
			}

			ItemId<IChangeSet> changeSetInCSM = ItemId.create(remoteActivity.getChangeSetHandle());
			changeSetsWithNoLinks.add(changeSetInCSM);
		}

		// If not allow to link if others exists - check deeply for old links :-(
		if (changeSets.size() > 0 && allowLinkCreationIfOthersExist == false) {
			Map<ItemId<IChangeSet>,IChangeSet> fetchedChangeSets = RepoFetcher.fetchCurrents(repo, changeSets, monitor);
			Map<ItemId<IChangeSet>,ChangeDescription> fetchedDescriptions = ConfigurationChangeFactory.getDescriptions(repo, fetchedChangeSets.values(), monitor);
			for (Iterator<ItemId<IChangeSet>> it= fetchedChangeSets.keySet().iterator(); it.hasNext();) {
				ItemId<IChangeSet> next = it.next();
				ChangeDescription description = fetchedDescriptions.get(next);
				// Relies on getDescriptions returning an entry for every fetched id; ids with any
				// work item in their description are dropped.
				if (description.getWorkItems().size() > 0) {
					changeSets.remove(next);
				}
			}
		}

		// Result example: with event ids [A, B], where A is in the model with no links and B is
		// not in the model but is linked on the server, B is removed and A appended, giving [A].
		changeSets.addAll(changeSetsWithNoLinks);
		return ItemLists.idsToHandles(changeSets);
	}

	/**
	 * Retries every pending workspace in a system job, whichever repository logged in. Those still
	 * without a connection become the new pending map and this participant stays registered.
	 * Otherwise, including when nothing was pending, it removes itself from the repository that
	 * logged in.
	 */
	public void handleLogin(ITeamRepository repository) {
		Job job = new Job("") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (mutex) {
					if (pendingTrackedRepositories.size() > 0) {
						if (isTraceEnabled()) {
							trace("WorkItemActivationListener: handling login for pendings "); //$NON-NLS-1$
						}
						Map<ITeamRepository, Set<ItemId<IWorkspace>>> failedPendingWorkspaces = new HashMap<ITeamRepository, Set<ItemId<IWorkspace>>>();
						for (ITeamRepository repo : pendingTrackedRepositories.keySet()) {
							for (ItemId<IWorkspace> workspaceId : pendingTrackedRepositories.get(repo)) {
								IWorkspaceHandle handle = (IWorkspaceHandle) workspaceId.toHandle(repo);
								startListening(handle, failedPendingWorkspaces, monitor);
							}
						}
						// The old map is cleared before any replacement, so a workspace that
						// connected now is not retried again.
						pendingTrackedRepositories.clear();
						if (failedPendingWorkspaces.size()>0) {
							pendingTrackedRepositories = failedPendingWorkspaces;
							return Status.OK_STATUS;
						}
					}
					repository.removeLoginParticipant(WorkItemActivationListener.this);
					return Status.OK_STATUS;
				}
			}
		};
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Logout is ignored; pending workspaces are retried only on the next login.
	 */
	public void handleLogout(ITeamRepository repository) {
	}

	/**
	 * Unregisters from the active workspace manager and the activation manager. It then stops
	 * listening, without server contact, on the workspaces the manager lists as active at this
	 * moment.
	 */
	public void dispose() {
		// stop listening to active and untracked workspaces
		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
		manager.removeGenericListener("activeWorkspaces", WorkItemActivationListener.this); //$NON-NLS-1$
		manager.removeGenericListener("untrackedWorkspaces", WorkItemActivationListener.this); //$NON-NLS-1$

		ClientModel.getWorkItemActivationManager().removeActivationParticipant(WorkItemActivationListener.this);
		IWorkspaceHandle[] contexts = manager.getActiveWorkspaces();
		for (int i = 0; i < contexts.length; i++) {
			IWorkspaceHandle workspaceSyncContext = contexts[i];
			stopListening(workspaceSyncContext, false);
		}
	}

	/**
	 * The log may be null, so isTraceEnabled and trace both check it first.
	 */
	private static final Log log = LoggingHelper.getLog(WorkItemActivationListener.class);

	/**
	 * Callers test this before building trace messages, so the string work is skipped when tracing
	 * is off.
	 */
	private static boolean isTraceEnabled() {
		if (log != null && log.isTraceEnabled()) {
			return true;
		}
		return false;
	}

	private static void trace(String message) {
		if (log != null) {
			log.trace(message);
		}
	}

}
