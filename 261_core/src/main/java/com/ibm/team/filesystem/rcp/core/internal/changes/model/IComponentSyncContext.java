package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.operations.DiscardDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * While synchronizing an workspace configuration, multiple components may be synchronized.
 * Each of those components can be described by one of these objects.
 *
 */
public interface IComponentSyncContext extends IEventSource {
	/**
	 * Names of the events this context fires to its listeners.
	 */
	public static final String REFRESHED_REMOTE_STARTED = "refreshedRemoteStarted";
	public static final String REFRESHED_REMOTE_PROGRESS = "refreshedRemoteProgress";
	public static final String REFRESHED_REMOTE_ACCEPT_COMPLETED = "refreshedRemoteAcceptCompleted";
	public static final String REFRESHED_REMOTE_COMPLETED = "refreshedRemoteCompleted";
	public static final String REFRESHED_REMOTE_CONNECTION_ERROR = "refreshedRemoteConnectionError";
	public static final String AUTO_SAVE_COMPLETED = "autoSaveCompleted";
	public static final String CREATED = "created";
	public static final String DISPOSED = "disposed";
	public static final String LOGGED_IN = "loggedIn";
	public static final String CURRENT_ACTIVITY = "currentActivity";

	// IComponentSyncContext as returned by IWorkspaceSyncContext.getComponentSyncContexts()
	// are either ALL unreleased or none and getLocal().getComponent() is always null.
	// IComponentSyncContext local context is null and component is selected appropriately.
	//
	// contexts in the released workspace group in the component order of the released workspace.
	// unreleased contexts in the unreleased group in alphabetical order, except
	// unreleased only components and unreleased in both workspaces - as follows:
	//
	//		COMPONENT_UNKNOWN - the component's workspace connections are invalid
	//		COMPONENT_NONE - the component is released in the local workspace but does not exist in the remote workspace
	//		COMPONENT_LOCAL_ADDED - the component is released in the local workspace only
	//		COMPONENT_REMOTE_REMOVED - the component is released in the remote workspace but does not exist in the local workspace
	//		COMPONENT_PRIVATE - the component is unreleased in the local workspace only
	//		COMPONENT_REMOTE_ADDED - the component is released in the remote workspace only
	//		COMPONENT_BOTH - the component is unreleased in both the local and remote workspace
	public static final int COMPONENT_UNKNOWN = 0;
	/**
	 * Each constant is one more than the one before, so UNKNOWN is 0 and NONE is 7. Inserting a
	 * constant shifts every value after it.
	 */
	public static final int COMPONENT_PRIVATE = COMPONENT_UNKNOWN + 1;
	public static final int COMPONENT_BOTH = COMPONENT_PRIVATE + 1;
	public static final int COMPONENT_LOCAL_ADDED = COMPONENT_BOTH + 1;
	public static final int COMPONENT_LOCAL_REMOVED = COMPONENT_LOCAL_ADDED + 1;
	public static final int COMPONENT_REMOTE_ADDED = COMPONENT_LOCAL_REMOVED + 1;
	public static final int COMPONENT_REMOTE_REMOVED = COMPONENT_REMOTE_ADDED + 1;
	public static final int COMPONENT_NONE = COMPONENT_REMOTE_REMOVED + 1;

	/**
	 * Gives the component's kind relative to the local and remote workspaces, as one of the
	 * COMPONENT_ constants.
	 */
	public int getType();

	public IComponent getComponent();

	public boolean isLocal();

	public ComponentSyncInfo getComponentSyncInfo();

	public IComponentSyncModel getComponentSyncModel();

	public boolean isInitialized();

	/**
	 * Failures are reported by throwing. getRefreshLastError and getRefreshLastTime expose the
	 * outcome of the latest refresh.
	 */
	public void refresh(boolean stop, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public boolean isRefreshing();

	public boolean getLoggedIn();

	public Throwable getRefreshLastError();

	public Date getRefreshLastTime();
	
	public List getActivitySources();
	
	public IIncomingActivitySource getIncomingActivitySource();
	
	public IOutgoingActivitySource getOutgoingActivitySource();
	
	public ISuspendedActivitySource getSuspendedActivitySource();	
	
	public IConnection getIncomingConnection();

	public IConnection getOutgoingConnection();

	public IWorkspaceConnection getIncomingTeamPlace();

	public IWorkspaceConnection getOutgoingTeamPlace();
	
	public IMultiComponentSyncContext getParentContext();
	
	public IWorkspaceSyncContext getWorkspaceSyncContext();
	
	public boolean isCurrent(IRemoteActivity remoteActivity);
	
	public ILocalChangeSource getLocalChangeSource();
	
	public IUnresolvedSource getUnresolvedSource();
	
	public boolean isActive(IRemoteActivity remoteActivity);
	
	/**
	 * These overloads answer the same question for an activity, a folder or a single change
	 * summary.
	 */
	public boolean isCheckinIn(IRemoteActivity remoteActivity);

	public boolean isCheckinIn(IActivityFolder connectionRemoteNode);

	public boolean isCheckinIn(IRemoteChangeSummary remoteChangeSummary);

	public String getSummary(IRemoteActivity remoteActivity);

	/**
	 * The isUnresolved overloads cover every node kind shown in the tree: activities, summaries,
	 * sources and folders.
	 */
	public boolean isUnresolved(IRemoteActivity remoteActivity);

	public boolean isUnresolved(IRemoteChangeSummary changeSummary);
	
	public boolean isUnresolved(IActivitySource treeNode);

	public boolean isUnresolved(IActivityFolder folder);

	public boolean isUnresolved(IUnresolvedSource treeNode);

	public boolean isUnresolved(IUnresolvedFolder folder);
	
	public boolean hasConflict(IActivityFolder folder);
	
	/**
	 * Unlike the other overloads, this one returns the conflicting logical changes rather than a
	 * boolean.
	 */
	public Collection<ILogicalChange> hasConflict(IRemoteChangeSummary changeSummary);
	
	public boolean hasConflict(IRemoteActivity activity);

	public boolean hasConflict(IActivitySource treeNode);

	public void setComment(IRemoteActivity remoteActivity, String comment, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The change collections here are raw types, so element types are not checked when compiling.
	 */
	public void relocate(Collection changes, IRemoteActivity activity, UpdateDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public void discardChanges(Collection changes, UndoDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public void commitLocalChanges(IOutgoingRemoteActivity remoteActivity, Collection changes, CommitDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	/**
	 * Commits without naming a target activity, whereas commitLocalChanges takes the outgoing
	 * activity to commit into.
	 */
	public void autoCommitLocalChanges(Collection changes, boolean includeUnresolved, CommitDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	/**
	 * Returns the new outgoing activity that holds the committed changes.
	 */
	public IOutgoingRemoteActivity createActivityLocalChanges(Collection changes, boolean includeUnresolved, CommitDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public IWorkspaceConnection getTeamPlace(IActivitySource treeNode);

	public ITeamRepository teamRepository();

	public void deliver(Collection changeSets, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException;

	public void acceptPatch(List patches, AcceptDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public void discardChangeSets(Collection changeSets, DiscardDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	/**
	 * Orders two activities of this context.
	 */
	public int compare(IRemoteActivity remoteActivity1, IRemoteActivity remoteActivity2);

	public boolean isDisposed();
	
	/**
	 * After this, isDisposed reports true.
	 */
	public void dispose();

	public String getConflictType(IRemoteChangeSummary remoteChangeSummary, ILogicalChange logicalChange);
	
	public Collection<ILogicalChange> getMergeConflict(IRemoteChangeSummary remoteChangeSummary);
	
	public void refreshSuspendedActivities(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
	
	public boolean isDefaultCollaboration();
	
	public IBaseline getLocalBaseline();
	
	public IBaseline getRemoteBaseline();

	/**
	 * These listeners are separate from the accept listeners registered on IComponentSyncModel.
	 */
	public void addGenericListener(IListener listener);
	
	public void removeGenericListener(IListener listener);
	
	public boolean hasChanges();
	
	/**
	 * Both this and getLogicalConflictReport describe conflicts found by refresh.
	 */
	public IUpdateReport getConflictReport();

    /**
     * get the logical conflict report for the newest refresh
     * @return the logical conflict report for the newest refresh
     */
    public ILogicalConflictReport getLogicalConflictReport();
    
    public IChangeHistorySyncReport getChangeHistorySyncReport();
}
