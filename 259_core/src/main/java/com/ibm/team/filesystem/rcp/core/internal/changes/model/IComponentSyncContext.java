package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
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
 * Sync state for one component, exposed as an event source that fires the property names below.
 */
public interface IComponentSyncContext extends IEventSource {

	/**
	 * Event property names; the trailing notes give the oldValue and newValue each event carries.
	 */
	public static final String REFRESHED_REMOTE_STARTED = "refreshedRemoteStarted"; //$NON-NLS-1$ // (oldValue == null newValue == this)
	public static final String REFRESHED_REMOTE_PROGRESS = "refreshedRemoteProgress"; //$NON-NLS-1$ // (oldValue == null, newValue == IRefreshState)
	public static final String REFRESHED_REMOTE_ACCEPT_COMPLETED = "refreshedRemoteAcceptCompleted"; //$NON-NLS-1$ // (oldValue == null, newValue == IRefreshState)
	public static final String REFRESHED_REMOTE_COMPLETED = "refreshedRemoteCompleted"; //$NON-NLS-1$ // (oldValue == null, newValue == IRefreshState)
	public static final String REFRESHED_REMOTE_CONNECTION_ERROR = "refreshedRemoteConnectionError"; //$NON-NLS-1$ // (oldValue == null, newValue == IRefreshState)
	public static final String AUTO_SAVE_COMPLETED = "autoSaveCompleted"; //$NON-NLS-1$ // (oldValue == null, newValue == IRefreshState)
 
	public static final String CREATED = "created"; //$NON-NLS-1$ // (oldValue == null newValue == IRefreshState ) 
    public static final String DISPOSED = "disposed";//$NON-NLS-1$  // (oldValue == this newValue == null)
    /**
     * Fires on the context's own refresh thread and cannot be cancelled except by cancelling the
     * refresh.
     */
    public static final String LOGGED_IN = "loggedIn";//$NON-NLS-1$  // (oldValue == Boolen.FALSE newValue == Boolean.TRUE) // will happen on its own refresh thread, un-cancelable, unless cancel refresh is called
	public static final String CURRENT_ACTIVITY = "currentActivity";//$NON-NLS-1$  // (oldValue == IChangeSets[] newValue == IChangeSets[])

	
    /**
     * Values returned by getType. Callers compare against these numbers, so each must stay
     * distinct and unchanged.
     */
    public static final int COMPONENT_UNKNOWN = 0;
	public static final int COMPONENT_PRIVATE = 1;
	public static final int COMPONENT_BOTH = 2;
	public static final int COMPONENT_LOCAL_ADDED = 3;
	public static final int COMPONENT_LOCAL_REMOVED = 4;
	public static final int COMPONENT_REMOTE_ADDED = 5;
	public static final int COMPONENT_REMOTE_REMOVED = 6;
	public static final int COMPONENT_NONE = 7;

	/**
	 * Returns the current type of component associated with this sync context
	 * @return {@link COMPONENT_NONE} if nothing is associated with this
	 * context, {@link COMPONENT_PRIVATE} if only local, {@link COMPONENT_LOCAL_ADDED} if the
	 * local change set was added, {@link COMPONENT_LOCAL_REMOVED} if the
	 * local context has been removed, {@link COMPONENT_BOTH} if it is shared between both local
	 * and outgoing, {@link COMPONENT_REMOTE_ADDED} if the remote outgoing context has
	 * been added, or {@link COMPONENT_REMOTE_REMOVED} if the remote outgoing context has
	 * been removed.
	 * @return one of the above values
	 */
	public int getType();

	public IComponent getComponent();

	public boolean isLocal();

	public ComponentSyncInfo getComponentSyncInfo();

	public IComponentSyncModel getComponentSyncModel();

	public boolean isInitialized();

	/**
	 * shouldLogin decides whether the refresh may log in; LOGGED_IN reports a login that happens
	 * during a refresh.
	 */
	public void refresh(boolean shouldLogin, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public boolean isRefreshing();

	public boolean getLoggedIn();

	/**
	 * Together with getRefreshLastTime, describes the outcome of the most recent refresh.
	 */
	public Throwable getRefreshLastError();

	public Date getRefreshLastTime();

	/**
	 * Raw list; callers must cast its elements.
	 */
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

	public boolean isCurrent(IRemoteActivity remoteChangeSet);

	public ILocalChangeSource getLocalChangeSource();
	
	public IUnresolvedSource getUnresolvedSource();

	public boolean isActive(IRemoteActivity remoteChangeSet);

	public boolean isCheckinIn(IRemoteActivity remoteChangeSet);
	
	/**
	 * Returns whether any of the changes in the specified folder are checked
	 * in
	 * 
	 * @param folder the folder
	 * @return whether any items are checked in
	 */
	public boolean isCheckinIn(IActivityFolder folder);
	/**
	 * The same check at summary level, alongside the activity and folder overloads.
	 */
	public boolean isCheckinIn(IRemoteChangeSummary summary);

	public String getSummary(IRemoteActivity remoteChangeSet);
	
	public boolean isUnresolved(IRemoteActivity remoteChangeSet);

	public boolean isUnresolved(IRemoteChangeSummary summary);
	
	public boolean isUnresolved(IActivitySource activitySource);
	
	public boolean isUnresolved(IActivityFolder folder);

	public boolean isUnresolved(IUnresolvedSource unresolvedSource);

	public boolean isUnresolved(IUnresolvedFolder unresolvedFolder);

	public boolean hasConflict(IActivityFolder folder);

	/**
	 * Unlike the boolean overloads, returns the conflicting logical changes for the summary.
	 */
	public Collection<ILogicalChange> hasConflict(IRemoteChangeSummary summary) ;

	public boolean hasConflict(IRemoteActivity remoteChangeSet);
	
	public boolean hasConflict(IActivitySource activitySource);

	public void setComment(IRemoteActivity remoteActivity, String comment, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * changeSets and remoteActivities in the methods below are raw collections, so their element
	 * types are not checked at compile time.
	 */
	public void relocate(Collection changeSets, IRemoteActivity remoteChangeSet, UpdateDilemmaHandler updateDilemmaHandler, IProgressMonitor monitor)
		throws FileSystemClientException, TeamRepositoryException;

	public void discardChanges(Collection changeSets, UndoDilemmaHandler undoDilemmaHandler, IProgressMonitor monitor) 
		throws FileSystemClientException, TeamRepositoryException;	

	public void commitLocalChanges(IOutgoingRemoteActivity outgoingRemoteChangeSet, Collection changeSets, CommitDilemmaHandler commitDilemmaHandler, IProgressMonitor monitor)
		throws FileSystemClientException, TeamRepositoryException;
	
	public void autoCommitLocalChanges(Collection changeSets, boolean shouldRefresh, CommitDilemmaHandler commitDilemmaHandler, IProgressMonitor monitor) 
		throws FileSystemClientException, TeamRepositoryException;
	/*
	 * Creates an activity and uses it to group the given changes.  If given activity is empty,
	 * a system activity will be created. Note: Will not commit any changes, just make them as
     * checked in.
	 */
	public IOutgoingRemoteActivity createActivityLocalChanges(Collection changeSets, boolean shouldRefresh, CommitDilemmaHandler commitDilemmaHandler, IProgressMonitor monitor) 
	throws FileSystemClientException, TeamRepositoryException;


	public IWorkspaceConnection getTeamPlace(IActivitySource activitySource);
	

	public ITeamRepository teamRepository();

	public void deliver(Collection remoteActivities, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws TeamRepositoryException, FileSystemClientException;
	
	public void discardChangeSets(Collection remoteActivities, DiscardDilemmaHandler dilemmaHandler, IProgressMonitor monitor) 
		throws FileSystemClientException, TeamRepositoryException;
	/**
	 * Orders two activities of this context and returns an int in the style of a comparator.
	 */
	public int compare(IRemoteActivity lhs, IRemoteActivity rhs);

	/**
	 * Reports whether dispose has already run; DISPOSED carries this context as its oldValue.
	 */
	public boolean isDisposed() ;

	public void dispose();

	/**
	 * conflict is expected to be one of the logical changes reported for the same summary.
	 */
	public String getConflictType(IRemoteChangeSummary summary,
			ILogicalChange conflict);

	public Collection<ILogicalChange> getMergeConflict(
			IRemoteChangeSummary summary);

	public void refreshSuspendedActivities(IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException;

	public boolean isDefaultCollaboration();

	public IBaseline getLocalBaseline();
	
	public IBaseline getRemoteBaseline();

	
	/**
	 * Add a generic listener
	 * @param listener
	 */
	public void addGenericListener(IListener listener);
	
	/**
	 * Remove a listener
	 * @param listener
	 */
	public void removeGenericListener(IListener listener);
	
	/**
	 * This flags ANY possible changes without regard to the possible
	 * active interest in the sync report.  This is opposed to the
	 * model that the specific activity source will load the sync
	 * reports and we derive the the changes.
	 * @return
	 */
	public boolean hasChanges();
	
	/**
	 * The three report accessors below expose the conflict and history data behind the
	 * isUnresolved and hasConflict queries.
	 */
	public IUpdateReport getConflictReport();

	public ILogicalConflictReport getLogicalConflictReport();
	
	public IChangeHistorySyncReport getChangeHistorySyncReport();

}
