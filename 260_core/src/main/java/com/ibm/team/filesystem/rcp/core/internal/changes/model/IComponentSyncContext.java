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
 * Sync state of one component. It fires events named by the string constants below.
 */
public interface IComponentSyncContext extends IEventSource {

    /**
     * Each SOURCE_* flag sits in its own hex digit, so flags can be ORed and passed to
     * hasChanges(int) and hasInheritedChanges(int).
     */
    public static final int SOURCE_LOCAL = 0x00000001;
    public static final int SOURCE_INCOMING = 0x00000010;
    public static final int SOURCE_OUTGOING = 0x00000100;
    public static final int SOURCE_SUSPENDED = 0x00001000;
    /**
     * This equals the OR of the four flags above. A new source must be added here as well.
     */
    public static final int SOURCE_ALL = 0x00001111;

    /**
     * Event names that listeners match by exact string. They are marked NON-NLS so they are never
     * translated.
     */
    public static final java.lang.String REFRESHED_REMOTE_STARTED = "refreshedRemoteStarted"; //$NON-NLS-1$
    public static final java.lang.String REFRESHED_REMOTE_PROGRESS = "refreshedRemoteProgress"; //$NON-NLS-1$
    public static final java.lang.String REFRESHED_REMOTE_ACCEPT_COMPLETED = "refreshedRemoteAcceptCompleted"; //$NON-NLS-1$
    public static final java.lang.String REFRESHED_REMOTE_COMPLETED = "refreshedRemoteCompleted"; //$NON-NLS-1$
    public static final java.lang.String REFRESHED_REMOTE_CONNECTION_ERROR = "refreshedRemoteConnectionError"; //$NON-NLS-1$
    public static final java.lang.String AUTO_SAVE_COMPLETED = "autoSaveCompleted"; //$NON-NLS-1$

    public static final java.lang.String CREATED = "created"; //$NON-NLS-1$
    public static final java.lang.String DISPOSED = "disposed"; //$NON-NLS-1$
    public static final java.lang.String LOGGED_IN = "loggedIn"; //$NON-NLS-1$
    public static final java.lang.String CURRENT_ACTIVITY = "currentActivity"; //$NON-NLS-1$

    /**
     * Component is an invalid/undefined state.
     */

    public static final int COMPONENT_UNKNOWN = 0x00000000;

    /**
     * Component has not been incorporated into the flow through any baseline or
     * through suspension changes. It exists only on the stream.
     */

    public static final int COMPONENT_PRIVATE = 0x00000001;

    /**
     * Component has been visited by the local baseline set.
     */

    public static final int COMPONENT_LOCAL = 0x00000002;

    /**
     * Component has an incoming change (has never been accepted).
     */

    public static final int COMPONENT_REMOTE_INCOMING = 0x00000004;

    /**
     * Component has an outgoing change (waiting to be delivered - it has never
     * been accepted).
     */

    public static final int COMPONENT_REMOTE_OUTGOING = 0x00000008;

    /**
     * Component has not been visted by the local baseline set but is defined on
     * the stream.
     */

    public static final int COMPONENT_LOCAL_ADDED = 0x00000010;

    /**
     * Component has fallen off the local baseline set but is visible in other
     * components.
     */

    public static final int COMPONENT_LOCAL_REMOVED = 0x00000020;

    /**
     * Component has not been visted by the remote baseline set but is defined on
     * the stream.
     */

    public static final int COMPONENT_REMOTE_ADDED = 0x00000040;

    /**
     * Component has fallen off the remote baseline set but is visible in other
     * components.
     */

    public static final int COMPONENT_REMOTE_REMOVED = 0x00000080;

    /**
     * Component is not defined on the provided stream.
     */

    public static final int COMPONENT_NONE = 0x00000100;

    /**
     * COMPONENT_* values are single bits with UNKNOWN as 0, so a type can combine several. They
     * overlap numerically with SOURCE_* (0x1 is both SOURCE_LOCAL and COMPONENT_PRIVATE), so the
     * two sets must not be mixed.
     */
    int getType();

    boolean isOfType(int type);

    IComponent getComponent();

    boolean isLocal();

    boolean isRemoteIncoming();

    boolean isRemoteOutgoing();

    ComponentSyncInfo getComponentSyncInfo();

    // hierarchy

    IComponentSyncModel getComponentSyncModel();

    boolean isInitialized();

    /**
     * force and the monitor are passed through as given. Errors from a refresh are also kept for
     * getRefreshLastError.
     */
    void refresh(boolean force, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    boolean isRefreshing();

    boolean getLoggedIn();

    Throwable getRefreshLastError();

    Date getRefreshLastTime();

    List getActivitySources();

    /**
     * There is one accessor per activity source kind, matching the SOURCE_* flags other than
     * LOCAL.
     */
    IIncomingActivitySource getIncomingActivitySource();

    IOutgoingActivitySource getOutgoingActivitySource();

    ISuspendedActivitySource getSuspendedActivitySource();

    ConnectionFacade getRemoteIncomingConnection();

    ConnectionFacade getRemoteOutgoingConnection();

    IConnection getOutgoingConnection();

    IWorkspaceConnection getRemoteIncomingTeamPlace();

    IWorkspaceConnection getRemoteOutgoingTeamPlace();

    IWorkspaceConnection getOutgoingTeamPlace();

    IMultiComponentSyncContext getParentContext();

    IWorkspaceSyncContext getWorkspaceSyncContext();

    boolean isCurrent(IRemoteActivity remote);

    ILocalChangeSource getLocalChangeSource();

    IUnresolvedSource getUnresolvedSource();

    /**
     * test an active workspace that was on the incoming team place.
     */

    boolean isActive(IRemoteActivity activityHandle);

    /**
     * test an in checkin workspace that was on the outgoing team place.
     */

    boolean isCheckinIn(IRemoteActivity activityHandle);

    /**
     * Overloads let the same check run on an activity, a folder node or a single change summary.
     */
    boolean isCheckinIn(IActivityFolder sourceFolderNode);

    boolean isCheckinIn(IRemoteChangeSummary remoteChangeSummaryNode);

    /**
     * Return the summary of this change set or <code>null</code> if the
     * summary is not yet known.
     * 
     * @param activityHandle
     * @return the summary of this change set or <code>null</code> if the
     *         summary is not yet known.
     */

    String getSummary(IRemoteActivity activityHandle);

    /**
     * Determine if this activity is unresolved.
     * 
     * @param remoteActivityNode
     *            the activity to test
     * @return whether this activity is unresolved.
     */

    boolean isUnresolved(IRemoteActivity remoteActivityNode);

    boolean isUnresolved(IRemoteChangeSummary remoteChangeSummaryNode);

    boolean isUnresolved(IActivitySource remoteChangeSetNode);

    boolean isUnresolved(IActivityFolder sourceFolder);

    boolean hasConflict(IActivityFolder sourceFolderNode);

    boolean hasConflict(IRemoteChangeSummary remoteChangeSummaryNode);

    Collection<ILogicalChange> getConflicts(IRemoteChangeSummary remoteChangeSummaryNode);

    boolean hasConflict(IRemoteActivity activityHandle);

    boolean hasCorrespondingActivity(IRemoteActivity activityHandle);

    boolean hasConflict(IActivitySource remoteChangeSetNode);

    void setComment(IRemoteActivity changeSet, final String comment, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Returns the outgoing activity that now holds the relocated summaries.
     */
    IOutgoingRemoteActivity relocate(Collection<? extends IRemoteChangeSummary> changeSummaries, IRemoteActivity parentChangeSet,
        UpdateDilemmaHandler updateDilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    void discardChanges(Collection<? extends IRemoteChangeSummary> changeSummaries, UndoDilemmaHandler handler, IProgressMonitor monitor)
        throws FileSystemException, TeamRepositoryException;

    void undoMerges(Collection<? extends IRemoteChangeSummary> changeSummaries, UndoDilemmaHandler handler, IProgressMonitor monitor)
        throws FileSystemException, TeamRepositoryException;

    void commitLocalChanges(IOutgoingRemoteActivity activity, Collection<? extends ILocalChange> change, CommitDilemmaHandler handler,
        IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    void autoCommitLocalChanges(Collection<? extends ILocalChange> localChanges, boolean complete, CommitDilemmaHandler handler,
        IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges, String comment, boolean complete,
        CommitDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges, boolean complete,
        CommitDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    IWorkspaceConnection getTeamPlace(IActivitySource source);

    // repository acess

    ITeamRepository localTeamRepository();

    /**
     * FileChangeFactory uses this repository for summaries from an incoming activity source, and
     * localTeamRepository for all others.
     */
    ITeamRepository getRemoteIncomingTeamRepository();

    ITeamRepository getRemoteOutgoingTeamRepository();

    /**
     * The change sets are an untyped Collection, as in IComponentSyncModel.deliver.
     */
    void deliver(Collection changeSets, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws TeamRepositoryException,
        FileSystemException;

    void discardChangeSets(Collection changeSets, DiscardDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemException,
        TeamRepositoryException;

    /**
     * Returns a comparator-style int for ordering two activities.
     */
    int compare(IRemoteActivity file1, IRemoteActivity file2);

    boolean isDisposed();

    void dispose();

    /**
     * Get the conflict type for this change. If there is a conflict type this
     * is a transient property based on current state of merge result.
     * 
     * @return the conflict type or <code>null</code> if there is no conflict
     *         for this change.
     */

    String getConflictType(IRemoteChangeSummary remoteChange, ILogicalChange logicalChange);

    /**
     * Get the merge conflicts for this change. This is a transient property
     * based on current state of merge result.
     * 
     * @return the logical changes in conflict for this change.
     */

    Collection<ILogicalChange> getMergeConflict(IRemoteChangeSummary remoteChange);

    boolean isDefaultIncomingCollaboration();

    boolean isDefaultOutgoingCollaboration();

    /**
     * Baseline queries come in local, incoming and outgoing groups of three. Keep the groups
     * parallel when adding one.
     */
    IBaseline getLocalBaseline();

    boolean isAtLocalBaseline();

    boolean isDivergedFromBasis();

    IBaseline getRemoteIncomingBaseline();

    boolean isIncomingTargetAtIncomingBaseline();

    boolean isIncomingTargetDivergedFromBasis();

    IBaseline getRemoteOutgoingBaseline();

    boolean isOutgoingTargetAtOutgoingBaseline();

    boolean isOutgoingTargetDivergedFromBasis();

    void addGenericListener(IListener listener);

    void removeGenericListener(IListener listener);

    boolean hasChanges();

    /**
     * source takes SOURCE_* flags, for example SOURCE_INCOMING | SOURCE_OUTGOING.
     */
    boolean hasChanges(int source);

    boolean hasInheritedChanges();

    boolean hasInheritedChanges(int source);

    IUpdateReport getConflictReport();

    ILogicalConflictReport getLogicalConflictReport();

    IChangeHistorySyncReport getIncomingChangeHistorySyncReport();

    IChangeHistorySyncReport getOutgoingChangeHistorySyncReport();

    ICurrentPatch getCurrentPatch();

    long getAcceptQueueSize();

    ILocalConflictSource getLocalConflictSource();

    /**
     * Children form the component hierarchy walked by visitComponentHierarchy; detectCycle reports
     * whether that hierarchy loops back on itself.
     */
    List<IComponentSyncContext> getChildren();

    void visitComponentHierarchy(IComponentHierarchyVisitor visitor);

    boolean detectCycle();

    boolean hasChildren();
}
