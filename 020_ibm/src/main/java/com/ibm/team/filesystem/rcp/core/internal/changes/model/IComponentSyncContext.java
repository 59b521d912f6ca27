/*
 * Defines the model object for one component in the sync view. It reports the component's type
 * flags; its connections, team places and repositories on the local, incoming and outgoing sides;
 * its activity sources; and its conflict and unresolved state. It also runs change operations such
 * as commit, deliver, relocate and discard. As an IEventSource it uses the string event names
 * declared here. Contexts nest through getParentContext and getChildren, and
 * visitComponentHierarchy walks that nesting. Activity sources reach their context through
 * IActivitySource.getModel, and FileChangeFactory follows that link to choose the repository to
 * fetch from.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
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
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to model object for a component as returned by the changes view tree viewer.
 * This is private to the changes view.  Users walking the model should use their own model
 * objects.
 * This is part of the "model", but is UI specific and should not be used
 * by non-UI code
 * 
 */
public interface IComponentSyncContext extends IEventSource { 

	/**
	 * Generic string to indicate that the refresh with accept has started
	 */
	public static final String REFRESHED_REMOTE_STARTED = "refreshedRemoteStarted";
	/**
	 * Indicates incremental progress, in heartbeat events 
	 */
	public static final String REFRESHED_REMOTE_PROGRESS = "refreshedRemoteProgress";
	/**
	 * An accept has finished, so UI should refresh.
	 */
	public static final String REFRESHED_REMOTE_ACCEPT_COMPLETED = "refreshedRemoteAcceptCompleted";
	/**
	 * The entire refresh operation has finished.
	 */
	public static final String REFRESHED_REMOTE_COMPLETED = "refreshedRemoteCompleted";
	/**
	 * Indicates that a refresh operation was unable to connect to the server
	 */
	public static final String REFRESHED_REMOTE_CONNECTION_ERROR = "refreshedRemoteConnectionError";

	public static final String AUTO_SAVE_COMPLETED = "autoSaveCompleted";
	
	/**
	 * Indicates that this object was just created, thus its existence in the UI model should be noted
	 */
	public static final String CREATED = "created";
	/**
	 * Lifecycle and state event names; every string value declared here differs from the others,
	 * so no two events share a name.
	 */
	public static final String DISPOSED = "disposed";
	public static final String LOGGED_IN = "loggedIn";
	public static final String CURRENT_ACTIVITY = "currentActivity";
	
	/*
	 * Component type flags, as used by getType() and isOfType(int)
	 */
	public static final int COMPONENT_UNKNOWN = 0;
	/**
	 * The flags after UNKNOWN are distinct powers of two from 1 to 256, so several can be OR-ed
	 * into one int without overlap. For example, LOCAL combined with REMOTE_INCOMING is 2 | 4 = 6.
	 * UNKNOWN is zero and sets no bit.
	 */
	public static final int COMPONENT_PRIVATE = 1;
	public static final int COMPONENT_LOCAL = 2;
	public static final int COMPONENT_REMOTE_INCOMING = 4;
	public static final int COMPONENT_REMOTE_OUTGOING = 8;
	public static final int COMPONENT_LOCAL_ADDED = 16;
	public static final int COMPONENT_LOCAL_REMOVED = 32;
	public static final int COMPONENT_REMOTE_ADDED = 64;
	public static final int COMPONENT_REMOTE_REMOVED = 128;
	public static final int COMPONENT_NONE = 256;
	
	public abstract int getType();

	public abstract boolean isOfType(int type);
	
	public abstract IComponent getComponent();
	
	/**
	 * Returns true if the sync context corresponds to the same component
	 * as the local workspace
	 */
	public abstract boolean isLocal();
	
	/**
	 * isLocal, isRemoteIncoming and isRemoteOutgoing match the three sides whose connections, team
	 * places, repositories and baselines are exposed further down.
	 */
	public abstract boolean isRemoteIncoming();
	
	public abstract boolean isRemoteOutgoing();
	
	public abstract ComponentSyncInfo getComponentSyncInfo();
	
	public abstract IComponentSyncModel getComponentSyncModel();
	
	public abstract boolean isInitialized();
	
	/**
	 * May throw either FileSystemException or TeamRepositoryException; isRefreshing,
	 * getRefreshLastError and getRefreshLastTime let callers query refresh state without calling
	 * refresh.
	 */
	public abstract void refresh(boolean refreshAll, IProgressMonitor  monitor) throws FileSystemException, TeamRepositoryException;

	public abstract boolean isRefreshing();
	
	public abstract boolean getLoggedIn();
	
	public abstract Throwable getRefreshLastError();
	
	public abstract Date getRefreshLastTime();
	
	/**
	 * Returns a raw List, so callers must cast each element themselves; the incoming, outgoing and
	 * suspended sources also each have a typed getter.
	 */
	public abstract List getActivitySources();

	public abstract IIncomingActivitySource getIncomingActivitySource();

	public abstract IOutgoingActivitySource getOutgoingActivitySource();	

	public abstract ISuspendedActivitySource getSuspendedActivitySource();

	/**
	 * Connections and team places come in incoming and outgoing variants, so callers must pick the
	 * side that matches the activity source they are working with.
	 */
	public abstract ConnectionFacade getRemoteIncomingConnection();
	
	public abstract ConnectionFacade getRemoteOutgoingConnection();
	
	public abstract IConnection getOutgoingConnection();
	
	public abstract IWorkspaceConnection getRemoteIncomingTeamPlace();
	
	public abstract IWorkspaceConnection getRemoteOutgoingTeamPlace();

	public abstract IWorkspaceConnection getOutgoingTeamPlace();
	
	/**
	 * The parent is a multi-component context, such as an IBaselineSetSyncContext.
	 */
	public abstract IMultiComponentSyncContext getParentContext();

	public abstract IWorkspaceSyncContext getWorkspaceSyncContext();

	public abstract boolean isCurrent(IRemoteActivity activity);

	public abstract ILocalChangeSource getLocalChangeSource();

	public abstract IUnresolvedSource getUnresolvedSource();

	public abstract boolean isActive(IRemoteActivity activity);

	/**
	 * isCheckinIn, isUnresolved and hasConflict are overloaded across activities, folders, change
	 * summaries and, for some of them, activity sources, so each level of the tree can ask the
	 * same question.
	 */
	public abstract boolean isCheckinIn(IRemoteActivity remoteActivity);

	public abstract boolean isCheckinIn(IActivityFolder folder);

	public abstract boolean isCheckinIn(IRemoteChangeSummary summary);

	public abstract String getSummary(IRemoteActivity activity);

	public abstract boolean isUnresolved(IRemoteActivity activity);

	public abstract boolean isUnresolved(IRemoteChangeSummary node);

	public abstract boolean isUnresolved(IActivitySource source);

	public abstract boolean isUnresolved(IActivityFolder folder);

	public abstract boolean hasConflict(IActivityFolder folder);

	public abstract boolean hasConflict(IRemoteChangeSummary summary);

	/**
	 * getConflicts, getMergeConflict and getConflictType give the conflict details behind
	 * hasConflict for a single summary.
	 */
	public abstract Collection<ILogicalChange> getConflicts(IRemoteChangeSummary summary);

	public abstract boolean hasConflict(IRemoteActivity activity);

	public abstract boolean hasCorrespondingActivity(IRemoteActivity activity);

	public abstract boolean hasConflict(IActivitySource source);

	public abstract void setComment(IRemoteActivity activity, String comment, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Unlike discardChanges, relocate returns an IOutgoingRemoteActivity for the caller to use
	 * after the move.
	 */
	public abstract IOutgoingRemoteActivity relocate(Collection<? extends IRemoteChangeSummary> summaries, IRemoteActivity anchor, 
			UpdateDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
			throws FileSystemException, TeamRepositoryException;

	/**
	 * relocate, discardChanges, commitLocalChanges, autoCommitLocalChanges,
	 * createActivityLocalChanges, deliver, discardChangeSets and undoMerges each take a dilemma
	 * handler of the matching kind and a progress monitor, and each declares both
	 * FileSystemException and TeamRepositoryException.
	 */
	public abstract void discardChanges(Collection<? extends IRemoteChangeSummary> summaries, UndoDilemmaHandler dilemmaHandler,
			IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException;

	public abstract void commitLocalChanges(IOutgoingRemoteActivity outgoingActivity,
			Collection<? extends ILocalChange> localChanges, CommitDilemmaHandler dilemmaHandler, IProgressMonitor monitor) 
		throws FileSystemException,	TeamRepositoryException;

	/**
	 * partialOK is taken by auto-commit and by both createActivityLocalChanges overloads, but not
	 * by commitLocalChanges, which names its target activity instead.
	 */
	public abstract void autoCommitLocalChanges(Collection<? extends ILocalChange> localChanges,
			boolean partialOK, CommitDilemmaHandler dilemmaHandler,
			IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	public abstract IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges,
			String comment, boolean partialOK, CommitDilemmaHandler dilemmaHandler,
			IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

	public abstract IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges,
			boolean partialOK, CommitDilemmaHandler dilemmaHandler, IProgressMonitor monitor) 
		throws FileSystemException, TeamRepositoryException;
	
	public abstract IWorkspaceConnection getTeamPlace(IActivitySource source);
	
	/**
	 * FileChangeFactory chooses between these repositories: getRemoteIncomingTeamRepository for
	 * summaries from an incoming activity source, and localTeamRepository for every other summary.
	 */
	public abstract ITeamRepository localTeamRepository();
	public abstract ITeamRepository getRemoteIncomingTeamRepository();
	public abstract ITeamRepository getRemoteOutgoingTeamRepository();

	/**
	 * deliver and discardChangeSets take raw Collections of change sets, so element types are not
	 * checked at compile time.
	 */
	public abstract void deliver(Collection changeSets, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;

	public abstract void discardChangeSets(Collection changeSets, DiscardDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException;

	public abstract int compare(IRemoteActivity activity, IRemoteActivity otherActivity);

	public abstract boolean isDisposed();
	public abstract void dispose();

	public abstract String getConflictType(IRemoteChangeSummary summary, ILogicalChange conflict);

	public abstract Collection<ILogicalChange> getMergeConflict(IRemoteChangeSummary summary);

	public abstract boolean isDefaultIncomingCollaboration();

	public abstract boolean isDefaultOutgoingCollaboration();

	public abstract IBaseline getLocalBaseline();

	public abstract boolean isAtLocalBaseline();
	
	public abstract IBaseline getRemoteIncomingBaseline();

	public abstract boolean isIncomingTargetAtIncomingBaseline();
	
	public abstract IBaseline getRemoteOutgoingBaseline();

	public abstract boolean isOutgoingTargetAtOutgoingBaseline();
	
	public abstract void addGenericListener(IListener listener);
	
	public abstract void removeGenericListener(IListener listener);

	public abstract boolean hasChanges();

	public abstract boolean hasInheritedChanges();

	public abstract IUpdateReport getConflictReport();

	public abstract ILogicalConflictReport getLogicalConflictReport();

	public abstract IChangeHistorySyncReport getIncomingChangeHistorySyncReport();

	public abstract IChangeHistorySyncReport getOutgoingChangeHistorySyncReport();

	public abstract ICurrentPatch getCurrentPatch();

	public abstract long getAcceptQueueSize();

	public abstract ILocalConflictSource getLocalConflictSource();

	/**
	 * Children are themselves component contexts, so the hierarchy can nest to any depth;
	 * detectCycle reports whether that nesting contains a cycle.
	 */
	public abstract List<IComponentSyncContext> getChildren();

	public abstract void visitComponentHierarchy(IComponentHierarchyVisitor visitor);

	public abstract boolean detectCycle();

	public abstract boolean hasChildren();

	/**
	 * Uses the same UndoDilemmaHandler type as discardChanges, so one handler implementation can
	 * serve both calls.
	 */
	public abstract void undoMerges(Collection<? extends IRemoteChangeSummary> changes, UndoDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException;

	
}
