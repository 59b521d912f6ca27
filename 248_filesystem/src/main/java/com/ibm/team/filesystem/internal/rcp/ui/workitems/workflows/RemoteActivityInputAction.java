/*
 * Abstract action over remote change activities. It gets the activities from a constructor or from
 * the workbench selection, works out whether the action should be enabled, and on run records a
 * sync context and one adapted wrapper per activity before handing the activities to the
 * subclass's execute. selectionChanged filters the selection through getActivities, which rejects
 * activities from different workspaces and stream targets. It then disables the action when the
 * remote and local repositories differ or the local connection is a stream. getProject finds a
 * project area from the owner of the target workspace, asking the user when it cannot.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action handles additional input required from the user and then
 * launches the appropriate operation.
 */
public abstract class RemoteActivityInputAction extends AbstractActionDelegate implements IShellProvider {

	/**
	 * Set by the constructors or replaced on each selectionChanged; null means the current
	 * selection was rejected.
	 */
	private Collection<IRemoteActivity> activities;
	/**
	 * Null with the no-arg constructor, in which case getShell depends on the workbench part being
	 * set.
	 */
	private final Shell shell;
	private IComponentSyncContext componentSyncContext;
	/**
	 * Filled only by run, in the activities' iteration order, so it is null before the first run.
	 */
	private List<ChangeSetWithLinksWrapper> changes;

	public List<ChangeSetWithLinksWrapper> getChanges() {
		return changes;
	}

	public IComponentSyncContext getComponentSyncContext() {
		return componentSyncContext;
	}

	/**
	 * No-arg constructor
	 */
	public RemoteActivityInputAction() {
		shell = null;
	}

	/**
	 * Constructor called programmatically
	 *
	 * @param shell
	 * @param activities
	 */
	public RemoteActivityInputAction(Shell shell, IRemoteActivity[] activities) {
		this.shell = shell;
		// Arrays.asList wraps the array without copying, so later writes to the array show
		// through.
		this.activities = Arrays.asList(activities);
	}

	/**
	 * Constructor called programmatically
	 *
	 * @param shell
	 * @param changeSets
	 * @param connection
	 */
	public RemoteActivityInputAction(Shell shell, IChangeSet[] changeSets, IWorkspaceConnection connection) {
		this.shell = shell;
		this.activities = ComponentSyncUtil.getOutgoingActivitiesFor(Arrays.asList(changeSets), connection);
	}

	/**
	 * The workbench arguments are ignored; the state gathered by selectionChanged or the
	 * constructors drives the run.
	 */
	public final void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		run();
	}

	public final void run() {
		if (activities == null || activities.isEmpty()) {
			JFaceUtils.showError(Messages.RemoteActivityInputAction_0, Messages.RemoteActivityInputAction_1, null);
		} else {
			Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(activities);
			// Only the first context the set yields is kept, even when the activities span several
			// contexts.
			this.componentSyncContext = contexts.iterator().next();

			this.changes = new ArrayList<ChangeSetWithLinksWrapper>(activities.size());
			Iterator iter = activities.iterator();
			while (iter.hasNext())
				changes.add((ChangeSetWithLinksWrapper) Adapters.getAdapter( iter.next(), ChangeSetWithLinksWrapper.class));

			// Runs only after the context and changes are set, so subclasses can use the getters
			// inside execute.
			execute(activities);
		}
	}
	/**
	 * Receives a non-null, non-empty collection.
	 */
	protected abstract void execute(Collection<IRemoteActivity> activities);

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		activities = getActivities((IStructuredSelection)selection);
		if (activities != null) {
			// ensure the activities' remote repo matches the local repo
			IRemoteActivity activity = activities.iterator().next();
			ComponentSyncInfo componentSyncInfo = activity.getActivitySource().getModel().getComponentSyncInfo();
			IConnection local = componentSyncInfo.getLocal();

			// get the remote connection corresponding to the activity type
			ConnectionFacade remote = null;
			if(activity instanceof IIncomingRemoteActivity)
				remote = componentSyncInfo.getRemoteIncoming();
			else if(activity instanceof IOutgoingRemoteActivity)
				remote = componentSyncInfo.getRemoteOutgoing();
			ITeamRepository remoteRepo = null;
			try {
				// A failed lookup leaves remoteRepo null, which skips the repository check below.
				remoteRepo = remote == null ? null : remote.getTeamRepository();
			} catch (TeamRepositoryException e) {
				// ignore here
			}

			// Remote and local repositories are compared by id; a mismatch disables the action.
			if(remoteRepo != null && !remoteRepo.getId().equals(local.teamRepository().getId())) {
				action.setEnabled(false);
				return;
			}
			// disable when the local connection is a stream
			if(local instanceof IWorkspaceConnection) {
				IWorkspaceConnection wc = (IWorkspaceConnection)local;
				if(wc.isStream()) {
					action.setEnabled(false);
					return;
				}
			}
		}
		action.setEnabled(activities != null && !activities.isEmpty());
	}

	@SuppressWarnings("unchecked")
	private Collection<IRemoteActivity> getActivities(IStructuredSelection selection) {
	    List list = selection.toList();
	    // Only one class is passed, so the first result set holds the matches for it.
	    Set<IRemoteActivity> activities = ComponentSyncUtil.filter(list, new Class[] {IRemoteActivity.class})[0];
		IWorkspaceHandle workspace = null;
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			IRemoteActivity activity = (IRemoteActivity)iterator.next();
			IWorkspaceHandle activityWorkspace = activity.getActivitySource().getWorkspace();
			if (workspace == null) {
				workspace = activityWorkspace;
			} else {
				if (!workspace.sameItemId(activityWorkspace)) {
					return null;
				}
			}
			IWorkspaceConnection remoteTeamPlace = null;
			if(activity instanceof IIncomingRemoteActivity)
				remoteTeamPlace = activity.getActivitySource().getModel().getRemoteIncomingTeamPlace();
			else if(activity instanceof IOutgoingRemoteActivity)
				remoteTeamPlace = activity.getActivitySource().getModel().getRemoteOutgoingTeamPlace();
			if(remoteTeamPlace != null && remoteTeamPlace.isStream())
				return null;
		}
		return ComponentSyncUtil.enableDeliver(activities) ? activities : null;
	}

	public Shell getShell() {
		// Prefers the shell of the active part's site, falling back to the shell given to the
		// constructor.
		return getPart() != null ? getPart().getSite().getShell() : shell;
	}

	@SuppressWarnings("unchecked")
    protected IProjectAreaHandle getProject() {
		IWorkspaceConnection connection = getComponentSyncContext().getRemoteOutgoingTeamPlace() != null ? getComponentSyncContext().getRemoteOutgoingTeamPlace() : getComponentSyncContext().getRemoteIncomingTeamPlace();
	    IWorkspace target = connection == null ? null : connection.getResolvedWorkspace();
	    if(target == null) return WorkItemUI.selectProjectArea(getShell());
	    IAuditableHandle ownerHandle = target.getOwner();
	    if (ownerHandle instanceof IProjectAreaHandle) {
	    	return (IProjectAreaHandle)ownerHandle;
	    }
	    if (ownerHandle instanceof ITeamAreaHandle) {
	    	final IAuditableHandle ownerHandle_ = ownerHandle;
	    	// The one-element array lets the anonymous runnable hand its result back, since it can
	    	// only capture final locals.
	    	final IProjectAreaHandle[] projectAreaHandle = new IProjectAreaHandle[1];
	    	final ITeamRepository repo = connection == null ? null : connection.teamRepository();
	    	ProgressMonitorDialog projectAreaLookup = new ProgressMonitorDialog(getShell());
	    	try {
	    		// Forked and cancelable, so the fetch runs off the UI thread while the dialog
	    		// shows progress.
	    		projectAreaLookup.run(true,true, new IRunnableWithProgress() {
	    			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	    				try {
	    					ITeamArea teamArea = (ITeamArea)repo.itemManager().fetchCompleteItem(ownerHandle_, 0, monitor);
	    					projectAreaHandle[0] = teamArea.getProjectArea();
	    				} catch (TeamRepositoryException e) {
	    					// Wrapping lets the dialog rethrow the failure to the caller, where it
	    					// is logged.
	    					throw new InvocationTargetException(e);
	    				}
	    			}
	    		});
	    	} catch(InvocationTargetException e) {
	    		StatusUtil.log(this, Messages.RemoteActivityInputAction_ErrorFetchingOwner, e);
	    	} catch (InterruptedException e) {
	    		// cancelled
	    	}
	    	// Null when the fetch failed or was cancelled.
	    	return projectAreaHandle[0];
	    }
	    // otherwise let the user pick a project area
	    return WorkItemUI.selectProjectArea(getShell());
	}
}
