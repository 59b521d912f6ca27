package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyUpdateResult;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.LineDelimiterHandlingEnum;
import com.ibm.team.scm.common.dto.IAcceptCombinedUpdateReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IGapFillingChangeSetsReportList;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.dto.ChangeHistoryWithBaselinesResult;
import com.ibm.team.scm.common.internal.dto.CombineWorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The combination of a particular user and a workspace. A workspace connection
 * differs from a workspace in that it tracks per-user state such as the current
 * change set and the progress made in resolving conflicts for that user.
 */
public interface IWorkspaceConnection extends IFlowNodeConnection {

    /**
     * Returns a list of the user's currently active change sets in this
     * workspace.
     * 
     * @return The {@link List} of {@link IChangeSetHandle}s for the
     *         {@link IChangeSet}s that the user has produced configuration
     *         changes in and not yet accepted or discarded.
     */
    public List activeChangeSets();

    /**
     * Returns a list of the user's currently active change sets for a specific
     * component in this workspace.
     * 
     * @return The {@link List} of {@link IChangeSetHandle}s for the
     *         {@link IChangeSet}s that the user has produced configuration
     *         changes in and not yet accepted or discarded.
     */
    public List activeChangeSets(IComponentHandle component);

    /**
     * Returns a factory that can be used to create {@link IConfigurationOp}s
     * for this workspace connection.
     * 
     * @return The {@link IConfigurationOpFactory} for this workspace connection
     */
    public IConfigurationOpFactory configurationOpFactory();

    /**
     * Creates and returns a new change set for the given component in this
     * workspace.
     * 
     * @param component
     *            The {@link IComponentHandle} for the {@link IComponent}
     *            to produce configuration changes in when later modified
     *            through the {@link #commit commit()} method.
     * @param progress
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @return A newly created {@link IChangeSetHandle} for the
     *         {@link IChangeSet} associated with the user and this change.
     * 
     * @throws TeamRepositoryException
     *             if the component is not in the workspace or if another
     *             problem prevents successful completion of the operation.
     * 
     * @see #closeChangeSets
     */
    public IChangeSetHandle createChangeSet(IComponentHandle component, IProgressMonitor progress)
        throws TeamRepositoryException;

    /**
     * @see #createChangeSet(IComponentHandle, IProgressMonitor)
     * 
     * @param isDefaultName
     *            A boolean to indicate whether the change set name is the repository-generated
     *            default name (true) or is a name provided by the caller (false).
     */
    public IChangeSetHandle createChangeSet(IComponentHandle component, String description, 
    		boolean isDefaultName, IProgressMonitor progress)
        throws TeamRepositoryException;

    /**
     * Closes and removes change sets from the specified acceptable consumer changesets.
     * If the change set is also active in other acceptable consumer changesets it will
     * only be removed from the ones listed in the input.
     * 
     * <p>
     * Closing a change set involves the following for the specified acceptable consumer
     * changesets :
     * </p>
     * <ul>
     * <li>discarding all work in progress</li>
     * <li>removing pending merge record</li>
     * <li>discarding any uncommitted versionables on the user's local file system</li>
     * <li>removing the versionables (in the change set) from the current change set</li>
     * </ul>
     *
     * <p>
     * This method succeeds if all change sets in the list are closed and removed,
     * it fails and leaves all the given change sets open if it is not clear what to do with shared changes.
     * </p>
     * 
     * @param changeSets
     *            A {@link Collection} of change set items ({@link IAcceptableConsumerChangeSet}
     *            or {@link IChangeSetHandle}) for the change sets to be closed.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             if the server cannot close the change sets.
     * @see #ensureClosed(Collection, IProgressMonitor)
     */
    public void closeChangeSets(Collection changeSets, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Ensures that the specified acceptable consumer changesets are unloaded and closed
     * in this workspace. The state could be further changed by other invocations of this method or by
     * other users.
     * Unlike {@link #closeChangeSets}, this method succeeds even if there are other open
     * change sets which use the same underlying change set.
     * 
     * @param changeSets
     *            A {@link Collection} of change set items ({@link IAcceptableConsumerChangeSet}
     *            or {@link IChangeSetHandle}) for the change sets to close.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     *
     * @throws TeamRepositoryException
     *             if the server encounters an error while ensuring that the change sets are closed.
     */
    public void ensureClosed(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Moves folder items in their current model state from one component to another
     * 
     * The caller must have write access to the components involved in the move.
     * 
     * @param sourceComponent
     * @param targetComponent
     * @param folders
     * @param newPaths
     * @param comment
     * @param tag
     * @param progress
     */
    public IUpdateReport moveFoldersBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent,
            IFolderHandle[] folders, IFolderHandle[] newPaths,
            String comment, String tag, IProgressMonitor progress)
            throws TeamRepositoryException;
    
    /**
     * Moves versioned resources in their current model state from one component to another
     * 
     * The caller must have write access to the components involved in the move.
     * 
     * @param sourceComponent
     * @param targetComponent
     * @param vers
     * @param newPaths
     * @param comment
     * @param tag
     * @param progress
     */
    public IUpdateReport moveVersionablesBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent,
            IVersionableHandle[] vers, IFolderHandle[] newPaths,
            String comment, String tag, IProgressMonitor progress)
            throws TeamRepositoryException;

    /**
     * Accepts and commits change sets from <code>sourceWorkspace</code> into
     * this workspace starting from the current baselines in this workspace. The
     * resulting configuration in this workspace is the result of applying the
     * changes in the accept for each component to this workspace, verifying that
     * there are no cross-component changes against dependant workspaces on the
     * server, and committing the result into each relevant component stream.
     * <p>
     * The supplied change history report determines the contributions of the accept.
     * </p>
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_FAIL_ON_PATH_OVERLAP}, then the accept
     * will be aborted if any paths are overlapping when they are computed either on the client or the server.
     * Paths are computed on the client only if the flow target model information is absolutely missing,
     * which occurs when loading or repairing a workspace.
     * </p>
     * 
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_REJECT_INCOMING}, then the incoming changes
     * which conflict with local modified or unloaded items are not applied.  Likewise if the incoming change contains
     * a 'delete' of an item which is dirty locally, or in a different change set in the workspace, the item is not deleted.
     * </p>
     * 
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_MOVE_TO_EXISTING_PATH_NOT_EXISTING_IN_REPOSITORY_STATES},
     * then it is possible to spec complex accepts in which an item is moved to a new path and then a different item takes the old
     * path.
     * <p/>
     * 
     * <p>
     * If no {@link INewWorkspaceConfigurationData} have been set on this {@link IWorkspaceConnection}, the server
     * will try to retrieve all {@link INewWorkspaceConfigurationData} from one of the {@link IFlowTarget target}s
     * of this workspace and apply them. If the server fails to find all required data an exception is thrown.
     * Clients should instead use addComponents and create the corresponding workspace connections. Also setting all the data
     * explicitly and then calling accept is an option.
     * <p/>
     * 
     * @param options
     *            A value described in {@link ICopyFileArea#acceptFlags}.
     * @param sourceWorkspace
     *            The workspace connection that has the configuration changes to
     *            be accepted.
     * @param report
     *            A previous report of differences between the changes in the
     *            source workspace and something in this workspace. All
     *            {@link IChangeSetHandle}s in the report that are in the source
     *            workspace are accepted. This report can be selectively edited
     *            to partially accept changes in the source workspace. Obtain
     *            new reports with {@link #compareTo}.
     * @param fileContentPreviews
     *            A list of {@link IFileContentPreview} objects that can provide
     *            file content for files that are either managed or to be
     *            managed. This may be <code>null</code> if not necessary.
     * @param progress
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @return {@link IUpdateReport} describing what was delivered.
     * @throws ComponentLocksHeldByOtherLocationsException
     *             If any of the configurations being delivered to are locked by
     *             a workspace connection not hosted by this running host.
     * @see IUpdateReport#move
     * @see IUpdateReport#add
     * @see IUpdateReport#replace
     * @see IUpdateReport#modify
     * @see IUpdateReport#delete
     * @see IUpdateReport#detectChanges
     */
    public IUpdateReport accept(int options, IWorkspaceConnection sourceWorkspace, IChangeHistorySyncReport report,
            List fileContentPreviews, List progressIgnored, IProgressMonitor progress)
        throws TeamRepositoryException;

    /**
     * Accept and commit the contents of the change sets into this workspace
     * this workspace starting from the current baselines in this workspace.  The
     * resulting configuration in this workspace is the result of applying the
     * changes in the accept for each component to this workspace, verifying that
     * there are no cross-component changes against dependant workspaces on the
     * server, and committing the result into each relevant component stream.
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_FAIL_ON_PATH_OVERLAP}, then the accept
     * will be aborted if any paths are overlapping when they are computed either on the client or the server.
     * Paths are computed on the client only if the flow target model information is absolutely missing,
     * which occurs when loading or repairing a workspace.
     * </p>
     * 
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_REJECT_INCOMING}, then the incoming changes
     * which conflict with local modified or unloaded items are not applied.  Likewise if the incoming change contains
     * a 'delete' of an item which is dirty locally, or in a different change set in the workspace, the item is not deleted.
     * </p>
     * 
     * <p>
     * If <code>options</code> contains {@link ICopyFileArea#ACCEPT_MOVE_TO_EXISTING_PATH_NOT_EXISTING_IN_REPOSITORY_STATES},
     * then it is possible to spec complex accepts in which an item is moved to a new path and then a different item takes the old
     * path.
     * <p/>
     * 
     * <p>
     * If no {@link INewWorkspaceConfigurationData} have been set on this {@link IWorkspaceConnection}, the server
     * will try to retrieve all {@link INewWorkspaceConfigurationData} from one of the {@link IFlowTarget target}s
     * of this workspace and apply them. If the server fails to find all required data an exception is thrown.
     * Clients should instead use addComponents and create the corresponding workspace connections. Also setting all the data
     * explicitly and then calling accept is an option.
     * <p/>
     * 
     * @param options A value described in {@link ICopyFileArea#acceptFlags}.
     * @param sourceChangeSets the change sets to accept.
     * @param sourceRepository the repository for the source change sets
     * @param monitor A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @return {@link IUpdateReport} describing what was delivered.
     * @throws ComponentLocksHeldByOtherLocationsException
     *             If any of the configurations being delivered to are locked by
     *             a workspace connection not hosted by this running host.
     * @see IUpdateReport#move
     * @see IUpdateReport#add
     * @see IUpdateReport#replace
     * @see IUpdateReport#modify
     * @see IUpdateReport#delete
     * @see IUpdateReport#detectChanges
     */
    public IUpdateReport accept(int options, List sourceChangeSets, ITeamRepository sourceRepository, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Moves the workspace state forward for the accept or deliver
     * changes to be completed later.
     * Suspending the accept or delivery that completes an consolidated accept or going backwards is only
     * permitted if the previous flow target accepts from or are matched with the flow target containing
     * the last accepted item.  The count must be less than or equal to the number of resumable
     * accepts or deliveries remaining.
     *
     * @param options
     *            A value described in {@link ICopyFileArea#acceptFlags}.
     * @param changeSets
     *            A {@link List} of {@link IChangeSetHandle}'s for the
     *            {@link IChangeSet}s identifying the change set sources to be
     *            resumed.  Undelivered hosted change set may also be specified.
     * @param progress
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     */
    public IUpdateReport resume(int options, List<IChangeSetHandle> changeSets, IProgressMonitor progress)
            throws TeamRepositoryException;

    /**
     * Delivers changes and associated configurations from this workspace
     * connection, including those made in the workflow for change sets against
     * dependant components of the dependant workspaces. After this operation
     * the current change set is unset.
     *  
     * This method always assume change history has successfully synced.  It does not check for up to dateness of 
	 * all change sets in a workspace being delivered.  The client is responsible for making sure the
	 * current change sets are up to date.  If the caller wants to auto sync the current change sets, they should
	 * call delivery with 'withSync' and provide a {@link IChangeHistorySyncReport}
	 * 
     * @param target
     *            The target workspace to deliver to.
     * @param srReport
     *            the {@link IChangeHistorySyncReport} to use when accepting any environmental changes.  If not passed then
     *            a {@link IChangeHistorySyncReport} will be created from the input changeHistorySyncdata.
     * @param changeSets
     *            The change set sites or IDs to deliver. May be
     *            <code>null</code>.
     * @param baselineSetIDs
     *            The {@link IBaselineSetHandle}'s for additional baseline sets to deliver.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     *            
     * @return {@link List} of {@link IComponentLockReport}.  Values will only be found
     *            for cases where {@link ChangeDeliveryStatus#LOCK_CLEANUP} is returned by the server.  {@link IComponentLockReport}
     *            holds information about workspace connection and its component which are holding a configuration lock.
     *            
     * @exception TeamRepositoryException
     *                when the workspace is undergoing concurrent deliver or
     *                reset.
	 * @exception ChangeHistorySyncException
	 *                when one or more items in the delivery report are not free of conflicts.
     */
    public List<IComponentLockReport> deliver(IWorkspaceConnection target, IChangeHistorySyncReport srReport, List changeSets, List baselineSetIDs, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    /**
     * Complete the "Change History Synchronization" step of a harmonization by identifying and accepting a common
     * synchronization point.
     * 
     * @param source
     * @param component
     * @param progress
     * @throws TeamRepositoryException
     */
    public IUpdateReport harmonizeHistory(final IWorkspaceConnection source, final IComponentHandle component, 
    		final IProgressMonitor progress)
    	throws TeamRepositoryException;
     
    /**
     * Commits the specified list of configuration operations to the repository
     * into the specified change sets in this workspace. Commit order is preserved within each change set.
     * 
     * Option {@link ICopyFileArea#CALL_PROGRESS_MONITOR} allows a client program to be called back
     * periodically during the execution of this command.
     * 
     * @param changeSets
     *            A {@link List} of {@link IChangeSetHandle} objects for
     *            changes set. The workspace must
     *            already be free of orphaned changes. Orphaned changes occur
     *            when two or more current change sets have made differing
     *            changes in the same component. To resolve this, either request
     *            the server to relocate orphaned changes using {@link #relocateChanges},
     *            or reduce the number of current change sets using
     *            {@link #discardChangeSets} or {@link #accept}.
     * @param configurationChanges
     *            A {@link List} of {@link Collection}s of {@link IConfigurationOp}s.
     *            Each {@link Collection} of {@link IConfigurationOp} corresponds to a single 
     *            {@link IChangeSetHandle} in the List {@code changeSets}in the same order as the two lists. 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             if the current change set isn't an active current change set
     *             of the workspace or only half of the desired effect has been created.
     * @see #createChangeSet
     * @see #setCurrentChangeSet
     */
    public IUpdateReport commit(List<IChangeSetHandle> changeSets, List<Collection<? extends IConfigurationOp>> configurationChanges, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * Commits the specified list of configuration operations to the repository.
     * into the workspace connection's current change set since, which must be the given change set. 
     * If no current change set is set an exception is thrown. This operation does not unset the current
     * change set and thereby allows commits to the same change set after this one ends successfully.
     * In case of partial prepostconditions failure or a crash half of the desired effect may be created.
     * 
     * @param changeSet
     *            A existing {@link IChangeSetHandle} which should be the current change set.
     * @param configurationChanges
     *            A {@link Collection} of {@link IConfigurationOp}s which is optional but typically
     *            has at least one element. Commit order is preserved.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             if the current change set isn't an active current change set
     *             of the workspace or only half of the desired effect has been created.
     * @see #createChangeSet
     * @see #setCurrentChangeSet
     */
    public IUpdateReport commit(IChangeSetHandle changeSet, Collection configurationChanges, IProgressMonitor monitor)
            throws TeamRepositoryException;
    

    /**
     * Relocates the specified set of iterated modified or deleted versionables
     * to given change sets in this workspace. The specified change sets must
     * have changes in the given component that differ. That is, there must be
     * committed changes in the affected component of more than one change set
     * regardless of whether they have the same effective or iterated files.
     * This takes three lists of corresponding entries, one for the versionables
     * to be relocated, one for the source change set of each relocation, and
     * one for the target change set to receive the relocation. If a
     * versionable's current change set is the same as its current associated
     * change set, then it is unmolested.
     * 
     * @param fromChangeSets
     *            A {@link List} of {@link IChangeSetHandle} objects for the current
     *            change sets that are in the same order corresponding to
     *            <code>toChangeSets</code> and <code>versionables</code>.
     * @param versionables 
     * 			  A {@link List} of {@link IVersionableHandle}s corresponding to items being changed
     * @param toChangeSets
     *            A {@link List} of {@link IChangeSetHandle} objects for the
     *            target change sets that are in the same order corresponding to
     *            <code>fromChangeSets</code> and <code>versionables</code>.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             if not all competing changes being relocated share exactly
     *             the two specified change sets or the three lists are not the
     *             same size.
     */
    public void relocateChanges(List<? extends IChangeSetHandle> fromChangeSets, List<? extends IVersionableHandle> versionables,
            List<? extends IChangeSetHandle> toChangeSets, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    /**
     * Gets the most recent baseline affecting each of the input folders.
     * The folder handles must be resolved.
     * 
     * @param component
     * @param folders
     * @param progress
     * @throws TeamRepositoryException
     */
    public List<IBaseline> getMostRecentBaselinesAffecting(final IComponentHandle component,
			final List<? extends IFolderHandle> folders, IProgressMonitor progress)
		throws TeamRepositoryException;
    
    /**
     * Checks that the input baselines are valid (in the correct component).  If valid, sets them to be
     * the most recent baselines affecting the input folders.
     * The folder handles must be resolved.
     * 
     * @param component
     * @param baselines
     * @param folders
     * @param progress
     * @throws TeamRepositoryException
     */
    public void initializeMostRecentBaselinesAffecting(final IComponentHandle component,
    		final List<? extends IBaselineHandle> baselines,
			final List<? extends IFolderHandle> folders, final IProgressMonitor progress)
		throws TeamRepositoryException;
    
    /**
     * Returns a report describing the conflicts detected by the server
     * in this workspace. This essentially missing accepts in the current
     * change sets that might result in conflicts, commits in other peer
     * workspaces that cannot be accepted, accepts of pre-existing changes if
     * any that may cause conflicts, and conflicts or structural issues that are
     * inherent to the accepted changes. The functions {@link IUpdateReport#unaccepted},
     * {@link IUpdateReport#missingPreceedingBaseline}, {@link IUpdateReport#diagnostic}.
     * These logical collisions that cause all functions are used to inspect
     * information in the report. Some of these collisions may be resolved by
     * accepting all the additional changes in the current change sets that are
     * not shared.
     * 
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @return An {@link IUpdateReport} if there is anything happening, or
     *         <code>null</code> if there is nothing happening.
     * 
     * @see #deliver
     * @see IUpdateReport#getMissingPreceedingBaseline()
     * @see IUpdateReport#getMissingSharedOrderX()
     * @see IUpdateReport#getUnaccepted()
     * 
     * @deprecated Use getAcceptQueueSize and fetchFromAcceptQueue instead.
     */
    @Deprecated
    public IUpdateReport conflictReport(IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    /**
     * Returns a report describing the conflicts detected by the server
     * in this workspace. This essentially missing accepts in the current
     * change sets that might result in conflicts, commits in other peer
     * workspaces that cannot be accepted, accepts of pre-existing changes if
     * any that may cause conflicts, and conflicts or structural issues that are
     * inherent to the accepted changes. The functions {@link IUpdateReport#unaccepted},
     * {@link IUpdateReport#missingPreceedingBaseline}, {@link IUpdateReport#diagnostic}.
     * These logical collisions that cause all functions are used to inspect
     * information in the report. Some of these collisions may be resolved by
     * accepting all the additional changes in the current change sets that are
     * not shared.
     * 
     * @return An {@link IUpdateReport} if there is anything happening, or
     *         <code>null</code> if there is nothing happening.
     * 
     * @see #deliver
     * @see IUpdateReport#getMissingPreceedingBaseline()
     * @see IUpdateReport#getMissingSharedOrderX()
     * @see IUpdateReport#getUnaccepted()
     */
    public IUpdateReport conflictReport();
    
    /**
     * Returns a report describing the conflicts detected by the server
     * in this workspace. This essentially missing accepts in the current
     * change sets that might result in conflicts, commits in other peer
     * workspaces that cannot be accepted, accepts of pre-existing changes if
     * any that may cause conflicts, and conflicts or structural issues that are
     * inherent to the accepted changes. The functions {@link IUpdateReport#unaccepted},
     * {@link IUpdateReport#missingPreceedingBaseline}, {@link IUpdateReport#diagnostic}.
     * These logical collisions that cause all functions are used to inspect
     * information in the report. Some of these collisions may be resolved by
     * accepting all the additional changes in the current change sets that are
     * not shared.
     * 
     * @param holder
     *            The component to report on.
     * @return An {@link IUpdateReport} if there is anything happening, or
     *         <code>null</code> if there is nothing happening.
     * 
     * @see #deliver
     * @see IUpdateReport#getMissingPreceedingBaseline()
     * @see IUpdateReport#getMissingSharedOrderX()
     * @see IUpdateReport#getUnaccepted()
     */
    public IUpdateReport conflictReport(IComponentHandle holder)
        throws TeamRepositoryException;
    
    
    /**
     * Changes the flow table to that given in the the caller. If this workspace
     * connection is different from that passed in, the target is given a
     * read-only viewpoint and a set of targets {@link ITargetDelivery} under
     * its scope are obtained so they can be individually matched.  If any of those
     * {@link ITargetDelivery}s cannot be matched, they will no longer be 
     * targeted and will have a proposed share level of 0 (services auto-sharing).
     * 
     * An exception is thrown if the {@link IFlowTable}'s {@link IWorkspaceConnection}
     * is locked by someone other than the same user.
     * 
     *  This method fails with {@link TeamRepositoryException} if there are accepted
     *  drops cannot be undropped.  These are associated with changes in the current change set
     *  after deliver or accept restore.
     * 
     * @param flowTable the flow table to set
     * @param progress progress
     * @throws TeamRepositoryException
     */
    @Override
    public void setFlowTable(IFlowTable flowTable, IProgressMonitor progress) throws TeamRepositoryException;
    
    /**
     * Suspends changes to be completed later.  Suspending a change set
     * that completes a consolidated accept or delivery is only
     * permitted if the later configurations target only those that accept from
     * or are matched with the earlier flow table.  The count must be less than
     * or equal to the number of resumable accepts or deliveries remaining.
     * 
     * Suspension has the following components and are 
     * divided based on {@link ISuspendedChangeSet#getSuspensionType()}.
     *
     * @param changeSetTasks
     *            A {@link Collection} of {@link IChangeHistory} items (
     *            {@link IChangeSet} items or {@link VersionInfo}s) for the
     *            {@link IChangeSet}s identifying the change set sources to be
     *            suspended. If there is a workspace variable it is suspended
     *            first for each variable. The other change history are
     *            suspended in the order given. Each must be part of the
     *            same workspace connection. Thus the current change set may
     *            be passed in either just by itself or with other change sets.
     *            If a {@link VersionInfo} is provided then all change sets that are associated
     *            with that source are suspended using the same {@link IChangeSetId}.  If a {@link IChangeSet}
     *            is provided then all change sets associated with that {@link IChangeSet} are suspended
     *            using the same {@link IChangeSetId}.
     * @param progress
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             If one of the change sets cannot be found for which there is
     *             a configuration, or if the change sets cannot be suspended.
     */
    public IUpdateReport suspend(Collection changeSetTasks, IProgressMonitor progress)
            throws TeamRepositoryException;

    /**
     * Return the {@link List} of {@link IChangeSetHandle} of all change sets
     * suspended by this workspace connection in all components.
     * 
     * @return List of {@link IChangeSetHandle} of all change sets suspended by this
     *         workspace connection in all components.
     * 
     * @see #removeSuspended
     */
    public List<IChangeSetHandle> suspendedChangeSets();

    /**
     * Return the {@link List} of {@link IChangeSetHandle} of all change sets
     * suspended by this workspace connection in the given component.
     * 
     * @param componentItem
     *            Component to obtain suspended change sets for
     * @return List of {@link IChangeSetHandle} of all change sets suspended by this
     *         workspace connection in the given component.
     * 
     * @see #removeSuspended
     */
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle componentItem);
    

    /**
     * Removes the current channel passes and changes, if any, associated with
     * the suspended change sets of the the given {@link IComponentHandle}s.
     * 
     * @param changeSetHandles
     *            A list of {@link IChangeSetHandle}s suspected by this workspace
     *       		   connection. A null list will remove all of the suspend change sets.
     * @param progress
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * 
     * @throws TeamRepositoryException
     *             if the current change set isn't an active current change set
     *             of this workspace connection, or if the workspace connection is
     *             undergoing a concurrent changes that do not involve workflow
     *             suspension or would otherwise cause a conflict.
     * @see #suspend
     */
    public void removeSuspended(Collection changeSetHandles, IProgressMonitor progress)
            throws TeamRepositoryException;

    /**
     * Sets the current change set for the workspace connection.
     * 
     *  Unsets the current from other workspace connections.
     * 
     * @param changeSet
     *            A {@link IChangeSetHandle} for the change set to be made current.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * @exception TeamRepositoryException
     *           if the change set does not exist
     *            
     * @see #commit
     * @see #getCurrentChangeSet
     * @see #setCurrentChangeSet
     */
    public void setCurrentChangeSet(IChangeSetHandle changeSet, IProgressMonitor monitor) throws TeamRepositoryException;
  
    /**
     * Unsets the current change set for the Workspace Connection.  This
     * is needed for delivery the close the current change set and create
     * a new current change set before the delive change sets worklfow
     * is executed.
     * 
     * @param targetComponent needs to be specified to indicate closing the change
     * set for a specific component or null for all components
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting
     *            is not desired.
     * @exception TeamRepositoryException
     *           if the change set does not exist
     *            
     * @see #commit
     * @see #getCurrentChangeSet
     * @see #setCurrentChangeSet
     */
    public void unsetCurrentChangeSet(IComponentHandle targetComponent, IProgressMonitor monitor) throws TeamRepositoryException;
  
    /**
     * Updates the subcomponents for the given component.  This method must be
     * called before committing any changes in the given component that result
     * in the subcomonent containership to change in any way.
     * 
     * No changes are made for subcomponents passed in addedSubcomponents that
     * are already associated with the given component.
     * 
     * The set of changes applied for the given subcomponent are from the 
     * subcomponent's current change set iff the given change set is null.
     * If the current change set is not used, then a new current change
     * set is created based on the given change set.
     * 
     * <b>IMPORTANT!</b> This interface is present for unusual cases and the CLIs
     *  which implement the Saving of hierarchy.
     * 
     * @param component
     * @param addedSubcomponents
     * @param removedSubcomponents
     * @param changeSet
     * @param monitor
     * @throws TeamRepositoryException
     */
    public IComponentHierarchyUpdateResult updateSubcomponentData(IComponentHandle component,
    		Collection<? extends IComponentHandle> addedSubcomponents, 
    		Collection<? extends IComponentHandle> removedSubcomponents,
    		IChangeSetHandle changeSet,
    		IProgressMonitor monitor) throws TeamRepositoryException;
  
    /**
     * Returns the current change set for the given component in this workspace.
     * 
     * @param componentItem
     *            The {@link IComponentHandle} for the component to retrieve the current change set for.
     * 
     * @return The {@link IChangeSetHandle} for the current change set or null
     * if there is no current change set.
     * 
     * @see #commit
     * @see #createChangeSet
     * @see #setCurrentChangeSet
     */
    public IChangeSetHandle getCurrentChangeSet(IComponentHandle componentItem);

    /**
     * Undoes the work contained in the given change-sets within the workspace connection.
     *  
     * @param discardAllActiveVersionables  Setting this to <code>true</code> causes all active versionables
     *      to be discarded, regardless of change set. Setting this to <code>false</code> causes all objects
     *      purely for the given change-sets to be discarded, and only overlapping versionables to be included.
     * @param changeSetsToDiscard
     * 					A {@link Collection} of {@link IChangeSetHandle}s for the Workspace Connection to be discarded.
     * @param monitor
     *            A progress monitor, or <code>null</code> if progress reporting is not desired.
     */
    public IUpdateReport discardChangeSets(boolean discardAllActiveVersionables, Collection changeSetsToDiscard, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Creates a baseline for this workspace.
     *  
     * @param componentPublicId A item id for the component whose current
     *      configuration that become the baseline.
     * @param baselineLabel The label of the baseline to identify the baseline.
     * @param comment A comment to associate with the baseline creation.
     * @param progress A progress monitor, or <code>null</code> if progress
     *      reporting is not desired.
     *      
     * @return the Baseline to be created by this method.
     * 
     * @throws TeamRepositoryException if the user doesn't have privilege to set
     *      comment or label, or not has a configuration for the component.
     * 
     * @see #createMultipleBaselines(Collection, String, String, IProgressMonitor)
     */
    public IBaselineConnection createBaseline(IComponentHandle componentPublicId, String baselineLabel, 
    		String comment, IProgressMonitor progress) throws TeamRepositoryException;
    
    /**
     * Creates baselines for the given components in this workspace.
     * 
     * If only one baseline is created, this method fails if a non-unique label is specified.
     * If multiple baselines are created, the label is made unique for each component by append -XX to the given label.
     * 
     * Even if creating multiple baselines does not succeed for all components,
     * a substantial set of the baselines will succeed.
     *  
     * @param components A collection of {@link IComponentHandle}s for component whose current
     *      configuration(s) will become the baseline(s).
     * @param baselineLabel The label of the new baselines.
     * @param comment A comment to associate with the baseline creation.
     * @param progress A progress monitor, or <code>null</code> if progress
     *      reporting is not desired.
     * 
     * @return a collection of newly created IBaselineConnection
     *      
     * @throws TeamRepositoryException if the user does not have the privilege to set
     *      comment or label of a baseline or has no configuration for one of the specified component.
     */
    public Collection<IBaselineConnection> createMultipleBaselines(Collection<IComponentHandle> components, String baselineLabel,
    		String comment, IProgressMonitor progress)
        throws TeamRepositoryException;
    
    /**
     * Creates a baseline set for this workspace. A baseline set gathers the current
     * configurations of all workspaces and component to a particular point in time.
     *  
     * @param baselineAllPublicPeerStates A Collection of IBaseline handles 
     *      of the baselines which will make up the baseline set.
     * @param baselineSetLabel The label of the baseline set to identify the baseline set.
     * @param comment A comment to associate with the creation of the set.
     * @param includeConfigurationData whether configuration data is included.
     * @param monitor A progress monitor, or <code>null</code> if progress
     *      reporting is not desired.
     *      
     * @return A handle to the new {@link IBaselineSet}
     * 
     * @throws TeamRepositoryException if the user does not have the privilege or
     * in the case of a duplicate baseline set label.
     * 
     * @deprecated Use {@link #createBaselineSet(Collection, String, String, int, IProgressMonitor)} instead.
     */
    @Deprecated
    public IBaselineSetHandle createBaselineSet(Collection baselineAllPublicPeerStates, 
    						String baselineSetLabel, 
    						String comment,
    						boolean includeConfigurationData,
    						IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Creates a baseline set for this workspace. A baseline set gathers the current
     * configurations of all workspaces and component to a particular point in time.
     *  
     * @param baselinePublicIds A Collection of IBaseline handles 
     *      of the baseline which will make up the baseline set. All configurations must be in the same workspace.
     * @param baselineSetLabel The label of the baseline set to identify the baseline set.
     * @param comment A comment to associate with the creation of the set.
     * @param flags see {@link IWorkspaceManager.BaselineSetFlags}
     * @param monitor A progress monitor, or <code>null</code> if progress
     *      reporting is not desired.
     *      
     * @return A handle to the new {@link IBaselineSet}
     * 
     * @throws TeamRepositoryException if the user does not have the privilege or
     * in the case of a duplicate baseline set label. 
     */
    public IBaselineSetHandle createBaselineSet(Collection baselinePublicIds, 
    						String baselineSetLabel, 
    						String comment,
    						int flags,
    						IProgressMonitor monitor)
        throws TeamRepositoryException;
 
    /**
     * Return a list of all {@link IComponentStateSummary} values for the all the components
     * in the client system for this workspace. 
     * 
     * This call allows a client to pull configuration state for all the components in
     * a workspace at one time.  Using this to obtain component state makes sure the state is in
     * a consistent state (e.g. all the component state is good or nothing is done and the
     * operation is failed). 
     * 
     * This will return zero to many {@link IComponentStateSummary} values for components that are no longer
     * referenced by the current change sets of this workspace.  The client may _choose_ to ignore these
     * entries if they wish.
     * 
     * @param progress A progress monitor, or <code>null</code> if progress
     *   reporting is not desired.
     * 
     * @throws TeamRepositoryException if any information can't be gotten for one of the component states.
     * @throws ComponentsNotInUseException There are active change sets in the workspace connection that cannot be matches
     * with a component in the workspace.
     */
    public List retrieveComponentStateSummaries(IProgressMonitor progress)
        throws TeamRepositoryException;
    
    /** 
     * Refresh the workspace connection's local model to be in sync with the latest roots for all the components
     * 
     * @param progress
     * @throws TeamRepositoryException
     */
    public void refresh(IProgressMonitor progress)
                    throws TeamRepositoryException;
    
    /**
     * Returns the read scope of the workspace, the same type that setOwnerAndVisibility takes.
     * That setter takes owner and read scope together. To change only the visibility, a caller
     * must still pass an owner handle.
     */
    public IReadScope getReadScope();

    /**
     * @return the configuration of this workspace.
     */
    public IWorkspaceConfiguration configuration();
    
	/**
	 * The raw Class parameter and Object result follow the Eclipse adapter convention. The caller
	 * names the wanted type and casts the result, and that cast is unchecked. By that convention a
	 * null result means no adapter of the requested type is available, so check for null before
	 * casting.
	 */
	public Object getAdapter(Class adaptableType);

	/**
	 * Set the owner and readable contributors.
	 * @param ownerHandle						Handle to owning team area.
	 * @param readScope						Read scope of the workspace.
	 * @param monitor							the progress monitor, or null.
	 */
	public void setOwnerAndVisibility(IAuditableHandle ownerHandle, IReadScope readScope, IProgressMonitor monitor)
		throws TeamRepositoryException;
	
    /**
     * Returns the number of entries in the accept queue for this target.
     * 
     * @param	componentItem	The target component.
     * 
     * @return	The number of entries in the accept queue for the input target component
     * 
     * @throws 	ComponentNotInWorkspaceException	If the specified component is not in this 
     * 												workspace.
     */
	public long getAcceptQueueSize(IComponentHandle componentItem)
		throws ComponentNotInWorkspaceException;

	/**
	 * Gets the current patch for the component.
	 * 
	 * @param component	The component.
	 * 
	 * @return	The current patch for the component
	 */
	public ICurrentPatch getCurrentPatch(IComponentHandle component);
	
	/**
	 * Fetch the accept queue entries with the specified range.
	 * 
	 * @param component The component.
	 * @param startIndex The index of the first entry.
	 * @param pageSize The maximum number of entries to return.
	 * @param progress A progress monitor, or <code>null</code> if progress
	 *      reporting is not desired.
	 *      
	 * @throws TeamRepositoryException
	 */
	public IChangeSetSourcesPage fetchFromAcceptQueue(IComponentHandle component,
													 long startIndex, int pageSize,
													 IProgressMonitor progress)
		throws TeamRepositoryException;

	/**
	 * Fetch the next accept queue page given the current page.
	 * 
	 * @param pageDescriptor
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public IChangeSetSourcesPage fetchFromAcceptQueue(IPageDescriptor pageDescriptor, IProgressMonitor progress)
		throws TeamRepositoryException;
	
	/**
	 * 	Resolves conflicts, abort the current patch for the components and resume accepting.
	 * 
	 * @param components		List of components with conflicts.
	 * @param resumeOptions		The resume options which include the {@link IIncomingWorkspace.CheckpointPreConditionFlags} at a minimum.
	 * @param progress			A progress monitor, or <code>null</code> if progress
	 *      						reporting is not desired.
	 * @throws IncomingWorkspaceCheckpointHitException
	 * @throws TeamRepositoryException
	 */
	public IUpdateReport abortCurrentPatch(IComponentHandle[] components, int resumeOptions, IProgressMonitor progress)
		throws TeamRepositoryException;

	/**
	 * Resolve the conflicts and return the resolution to the server.
	 *
	 * @param component
	 * @param options
	 * @param progress
	 * @throws TeamRepositoryException
	 */
    public void completeCurrentPatch(IComponentHandle component, int options, IProgressMonitor progress)
    	throws TeamRepositoryException;

    /**
     * Gets the factory to create current patch operations.
     * 
     * @return	The factory to create current patch operations.
     */
	public ICurrentPatchOperationFactory getCurrentPatchOperationFactory();
	
	/**
	 * 	Apply the list of patch operations to the server.
	 * 
	 * @param component
	 * @param currentPatchOperations
	 * @param progress
	 * @throws TeamRepositoryException
	 */
    public IUpdateReport applyCurrentPatchOperations(IComponentHandle component, List<ICurrentPatchOperation> currentPatchOperations, IProgressMonitor progress)
	throws TeamRepositoryException;

	/**
	 * 	Process the accept queue for this component.
	 * 
	 * @param component
	 * @param acceptFlags
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public IUpdateReport processAcceptQueue(IComponentHandle component, int acceptFlags, IProgressMonitor progress)
		throws TeamRepositoryException;

	/**
	 * Reorder entries in accept queue.
	 * 
	 * @param component
	 * @param acceptQueueEntriesToReorder
	 * @param afterAcceptQueueEntry
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public void reorderAcceptQueueEntries(IComponentHandle component, 
											 UUID[] acceptQueueEntriesToReorder, 
											 UUID afterAcceptQueueEntry, 
											 IProgressMonitor progress) 
			throws TeamRepositoryException;

	/**
	 * Add the collection of change sets to the accept queue.
	 * 
	 * @param component
	 * @param acceptQueueEntries
	 * @param afterAcceptQueueEntry
	 * @param acceptFlags
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public void addChangeSetsToAcceptQueue(IComponentHandle component, 
											  IChangeSetHandle[] acceptQueueEntries, 
											  UUID afterAcceptQueueEntry, 
											  int acceptFlags, 
											  IProgressMonitor progress)
			throws TeamRepositoryException;
	
	/**
	 * Remove entries from the accept queue.
	 * 
	 * @param component
	 * @param acceptQueueEntries
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public void removeAcceptQueueEntries(IComponentHandle component,
											UUID[]acceptQueueEntries,
											IProgressMonitor progress)
			throws TeamRepositoryException;

	/**
	 * Get the line delimiter handling for the component.
	 * 
	 * @param component
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public LineDelimiterHandlingEnum getLineDelimiterHandling(IComponentHandle component, IProgressMonitor progress)
			throws TeamRepositoryException;
	
	/**
	 * For the change sets passed in, find the change sets to accept from other workspaces to fill the gaps in the incoming flow table.
	 * @param changeSets
	 * @param monitor
	 * @return IGapFillingChangeSetsReportList 
	 * @throws TeamRepositoryException
	 */
	public IGapFillingChangeSetsReportList findChangeSetsToAcceptToFillGap(IChangeSetHandle[] changeSets, IProgressMonitor monitor)
	        throws TeamRepositoryException;

	/**
	 * Create a current patch from the given input.
	 * @param component The component.
	 * @param currentPatchInput The input describing the patch to create
	 * @param progress
	 * @throws TeamRepositoryException
	 */
	public IUpdateReport createCurrentPatch(IComponentHandle component, ICurrentPatchInput currentPatchInput, IProgressMonitor progress
		) throws TeamRepositoryException;
	
	/**
	 * @return {@link INewWorkspaceConfigurationData} with all the data except for {@link INewWorkspaceConfigurationData#getParentFolder()}
	 * that still has to be set by retrieving the same property from the target workspace.
	 * 
	 * @throws TeamRepositoryException if something goes wrong (e.g. MultiComponentFlowTableIsCyclicException)
	 */
	public INewWorkspaceConfigurationData getNewWorkspaceConfigurationData(IProgressMonitor monitor) 
				throws TeamRepositoryException;
	
	/**
     * Set the custom attributes of this workspace.
     * 
     * @param attributes New attributes
     * @param attributesToRemove Names of attributes to remove
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void setCustomAttributes(Map<String, Object> attributes, String[] attributesToRemove, IProgressMonitor monitor)
    	throws TeamRepositoryException;
    
    /**
     * Returns true if the Workspace is locked, otherwise returns false.
	   *
     * @return true if the Workspace is locked, otherwise false.
     */
    public boolean isLocked();
    
    /**
     * Returns true if the Workspace is locked by me.
	   *
     * @return true if the Workspace is locked by me, otherwise false.
     */
    public boolean isLockedByMe();
    
    /**
     * Gets the name of the Workspace lock owner.
	   *
     * @return
     * 			Name of the Workspace lock owner or empty string if not locked.
     */
    public String getLockOwnerName();

    /**
     * Gets the item id of the Workspace lock owner.
	   *
     * @return
     * 			Item Id of the Workspace lock owner or empty string if not locked.
     */
    public String getLockOwnerItemID();

	/**
	 * If the workspace configuration for this component is locked by an owner, return true.
	 * If the lock is specific to the component, then returns whether or not the lock has a specific component that it locks.
	 *
     * @param component
	 */
	public boolean isLocked(IComponentHandle component);

	/**
	 * If the workspace configuration for this component is locked by this user, return true.
	 * If the lock is specific to the component, then returns whether or not the lock has a specific component that it locks.
	 *
     * @param component
	 */
	public boolean isLockedByMe(IComponentHandle component);
	
	/**
	 * If the workspace configuration for this component is locked by another user, return the item id of who owns the lock.
	 *
     * @param component
	 * @return item id of lock owner or empty string if not locked or locked byMe.
	 */
	public String getLockOwnerItemID(IComponentHandle component);

	/**
	 * If the workspace configuration for this component is locked by another user, return the name of who owns the lock.
	 *
     * @param component
	 * @return name of lock owner or empty string if not locked or locked byMe.
	 */
	public String getLockOwnerName(IComponentHandle component);

	/**
	 * Get parent folder of the workspace.
	 */
	public String getParentFolder();
	
	/**
	 * Set parent folder of the workspace.
	 */
	public void setParentFolder(String parentFolderId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Get the parent folder configuration data of a workspace connection.
     * This does not set the parent folder, it is only the server side value of that attribute.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    public Boolean getWorkspaceParentFolderConfigurationData(IProgressMonitor monitor)
    	throws TeamRepositoryException;

    /**
     * @return any linked process flow target that this workspace is linked to.  If this workspace is matched with an officially
     * assigned workspace in a process instance, then this is set.
     */
    public IWorkspaceHandle getProcessFlowTarget();

	/**
	 * Fetches the accept combined update report of the workspace.
	 * 
	 * @param sourceWorkspace
	 * 		The source workspace of the accept combined update report to fetch.
	 * @param options
	 * 		The flags
	 * @param include
	 * 		List of components which should be included during fetching, or
	 * 		<code>null</code>
	 * @param monitor
	 * 
	 * @return
	 * 		The fetched IAcceptCombinedUpdateReport
	 * 
	 * @throws TeamRepositoryException
	 */
	public IAcceptCombinedUpdateReport fetchAcceptCombinedUpdateReport(IWorkspaceConnection sourceWorkspace, int options,
			List<? extends IComponentHandle> include, IProgressMonitor monitor)
		throws TeamRepositoryException;


	/**
	 * Gets the external link entries for the given versionable in this workspace.
	 * If the given versionable is not in the workspace connection's configuration
	 * an exception will be thrown.
	 *
     * @param versionable
     * @param progress
     * @throws TeamRepositoryException
     */
	public ExternalLinkEntry[] getLinkInfo(IVersionableHandle versionable, IProgressMonitor progress) throws TeamRepositoryException ;

	/**
	 * Return the load path used when last setting the workspace.
	 * 
	 * @return the load path used when last setting the workspace.
     * 		   null if restore or load has not been done on this client's physical location.
	 */
	public String getLastLoadPath();
	
	/**
	 * Return the host name whose client system last did a load or restore.
	 * 
	 * @return hostname whose client last did a load or restore.
 	 *         null is returned if neither operation has ever been done sucessfully on this workspace.
	 */
	public String getLastLoadHost();

	/**
	 * Return the current client physical location's host name
	 */
    public String getHostName();

	/**
	 * Sets the load path to be stored on the server side in the workspace.  This
     * tracks lineage and history of where this workspace was located.
     * 
	 * @param loadPathString Path to where the workspace affiliated with this WorkspaceConnection is stored.
	 */
	public void setLastLoadPath(String loadPathString, IProgressMonitor progress) throws TeamRepositoryException;

	
	/**
	 * Combine the specified change sets into the latest change set in this workspace and 
	 * pick up the new combined change sets for the workspace.
	 * 
	 * @param changeSets
	 * @param comment - the comment for each new combined change set version
	 * @param flags - the combine options
	 * @param monitor
	 * @return contains details of the combine operation and the successful combined change sets
	 * @throws TeamRepositoryException 
	 */
	public CombineWorkspaceUpdateReportResult combineChangeSets(List<IChangeSetHandle> changeSets, String comment, int flags,
			IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * @return Get a human readable debug string of this object.  Not for programatic use.
	 */
	String getNameDebug();


	/**
	 * @param component
	 * @param combinedChangeSet
	 * @param flags
	 * @param progress
	 * @throws TeamRepositoryException 
	 * @see #combineChangeSets(List, String, int, IProgressMonitor)
	 */
	public ChangeHistoryWithBaselinesResult fetchChangeHistoryWithBaselines(IComponentHandle component, ChangeHistoryHandle combinedChangeSet, int flags, IProgressMonitor progress)
			throws TeamRepositoryException;
	
	/**
	 * A noop or auto-resolve operation is iterated among the different change sets for an accepted changes VersionInfo item that
	 * is being operated upon. In the common case there are not multiple change sets for one version info so this object is not used
	 */
	public interface IAutoResolveOp extends ICurrentPatchOperation {
		/**
		 * @return property which indicates whether the autoresolve should ignore its operation (e.g. leave an open
		 * conflict) if it fails.
		 */
		boolean isBestEffort();
	}

	/**
	 * Marker type for every operation that commit accepts, in both the single change set and the
	 * list forms. It declares no methods, so what an operation does is decided by its subtype:
	 * IMergeResultOp and its subtypes, IMergeOp, IMarkAsMergedOp, IDeleteSubtreeOp and
	 * IRelocateOp. ICurrentPatchOperation is a separate hierarchy that does not extend this one.
	 * Current patch operations therefore go to applyCurrentPatchOperations and can never be placed
	 * in a commit collection.
	 */
	public interface IConfigurationOp {
		
	}

	/**
	 * Creates the configuration operations that are passed to {@link IWorkspaceConnection#commit}.
	 */
	public interface IConfigurationOpFactory {
		/**
		 * The only factory method that takes a full IVersionable rather than a handle. The item's
		 * state comes from the object passed here, which ISaveOp exposes through getItem. No
		 * external links are given with this overload; use the two-argument form to supply them.
		 */
		ISaveOp save(IVersionable versionable);
		/**
		 * The parameter accepts any collection of ExternalLinkEntry or its subtypes.
		 * ExternalLinkEntry is also the element type returned by getLinkInfo, so links read for a
		 * versionable can be passed back through this method.
		 */
		ISaveOp save(IVersionable versionable, Collection<? extends ExternalLinkEntry> externalLinks);
		/**
		 * A merge is built in two steps. First create the result operation with save, delete,
		 * revert, undo or undoMerge from this factory, then wrap it here together with the
		 * selected and proposed states. Both states are IVersionableHandle, so the compiler cannot
		 * catch a swap of selectedState and proposedState; the order must be selected first, then
		 * proposed. markAsMerged uses the same order.
		 */
		IMergeOp merge(IMergeResultOp resultOp, IVersionableHandle selectedState, IVersionableHandle proposedState);
		/**
		 * Same argument order as merge: the item first, then the selected state, then the proposed
		 * state. The IMarkAsMergedOp comment describes the selected state as the previous state
		 * that must match for the operation to succeed. Passing the two states in the wrong order
		 * is not caught by the types and changes which state is checked.
		 */
		IMarkAsMergedOp markAsMerged(IVersionableHandle item, IVersionableHandle selectedState, IVersionableHandle proposedState);
		/**
		 * The returned IRevertOp is an IMergeResultOp, so it can stand alone in a commit or be
		 * wrapped by merge.
		 */
		IRevertOp revert(IVersionableHandle item);
		/**
		 * Takes any versionable handle, whereas deleteSubtree takes only a folder. The returned
		 * IDeleteOp is an IMergeResultOp, so it can also be wrapped by merge.
		 */
		IDeleteOp delete(IVersionableHandle item);
		/**
		 * Takes a folder handle, unlike delete, which takes any versionable handle. The result
		 * type IDeleteSubtreeOp extends IConfigurationOp directly, not IMergeResultOp. It cannot
		 * be passed to merge as the inner operation, while the IDeleteOp returned by delete can.
		 */
		IDeleteSubtreeOp deleteSubtree(IFolderHandle folder);
		/**
		 * Returns an IUndoOp, which is an IMergeResultOp and can therefore be the inner operation
		 * of a merge.
		 */
		IUndoOp undo(IVersionableHandle item);
		/**
		 * Per the IUndoMergeOp comment, this undoes the change recorded in a particular change
		 * detail and fails if that change was not merged in. That condition does not apply to
		 * plain undo.
		 */
		IUndoMergeOp undoMerge(IVersionableHandle item);
	}
	
	/**
	 * Base type for operations applied to a component's current patch through
	 * applyCurrentPatchOperations. Instances come from the factory returned by
	 * getCurrentPatchOperationFactory. They share no supertype with IConfigurationOp, so the two
	 * kinds of operation cannot be mixed in one call.
	 */
	public interface ICurrentPatchOperation {
		/**
		 * @return a versionable paired with this operation if there is one
		 */
		IVersionableHandle getVersionable();
		

	    /** For use on servers.
	      * @return change detail whose versionable specifies which merge to resolve
	      */
	    UUID getChangeDetailId();
	}

	/**
	 * Every resolution kind below comes as a pair of overloads, one with a changeDetailId and one
	 * without. The id picks which change detail, and so which merge, the operation resolves (see
	 * ICurrentPatchOperation.getChangeDetailId). It matters when one versionable has more than one
	 * change in the patch, which the IAutoResolveOp comment calls uncommon.
	 */
	public interface ICurrentPatchOperationFactory {
		/**
		 * isBestEffort carries the meaning described on IAutoResolveOp. When true, a failure of
		 * this operation is ignored and the conflict is left open, instead of failing the
		 * operation.
		 */
		ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable, boolean isBestEffort);
		/**
		 * Overload of createMarkAsResolvedOp that names the change detail to resolve, for a
		 * versionable with more than one change in the patch.
		 */
		ICurrentPatchOperation createMarkAsResolvedOp(IVersionableHandle versionable, UUID changeDetailId, boolean isBestEffort);
		/**
		 * The flag for this kind is ignoreLocalChange, not isBestEffort. The two boolean
		 * parameters of the factory are not interchangeable, even though they sit in the same
		 * position.
		 */
		ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable, boolean ignoreLocalChange);
		/**
		 * Overload of createResolveWithProposedOp that names the change detail to resolve.
		 */
		ICurrentPatchOperation createResolveWithProposedOp(IVersionableHandle versionable, UUID changeDetailId, boolean ignoreLocalChange);
		/**
		 * isBestEffort here has the same meaning as on IAutoResolveOp and createMarkAsResolvedOp.
		 * With true, an auto-resolve that cannot succeed leaves the conflict open rather than
		 * failing the operation.
		 */
		ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable, boolean isBestEffort);
		/**
		 * Overload of createAttemptAutoResolveOp that names the change detail to resolve.
		 */
		ICurrentPatchOperation createAttemptAutoResolveOp(IVersionableHandle versionable, UUID changeDetailId, boolean isBestEffort);
		/**
		 * Like createResolveWithProposedOp, this takes ignoreLocalChange rather than isBestEffort.
		 */
		ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable, boolean ignoreLocalChange);
		/**
		 * Overload of createUndoChangeOp that names the change detail whose change is undone.
		 */
		ICurrentPatchOperation createUndoChangeOp(IVersionableHandle versionable, UUID changeDetailId, boolean ignoreLocalChange);
		/**
		 * The purpose of this operation is to provide a safety for operations such as attemtpt merge and undo change 
		 * and thus only can be used on {@link VersionInfo} entities which are User and IncomingSystem merges
		 */
		ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable);
		/**
		 * The doc comment on the overload above applies here as well. This form only adds the
		 * changeDetailId that picks which merge to mark.
		 */
		ICurrentPatchOperation createMarkAsUnresolvedOp(IVersionableHandle versionable, UUID changeDetailId);
		/**
		 * This operation can only be performed on the merge result of a change that has been accepted already and thus has only one change
		 * who newParent the other change has to match
		 */
		ICurrentPatchOperation createReparentVersionableOp(IVersionableHandle versionable, IFolderHandle newParent);
		
		/**
		 * Returns the input object that createCurrentPatch takes along with a component. Fill it
		 * in before passing it.
		 */
		ICurrentPatchInput createCurrentPatchInput();
	}
	
    /**
	 * Delete operation removes any item in the configuration which has that as
	 * the item
	 */
	interface IDeleteOp extends IMergeResultOp {
		/**
		 * No state change if item is not a merge existing item.
		 * 
		 * @return the item to delete.
		 */
		@Override
		IVersionableHandle getItemHandle();
	}

	/**
	 * Delete the specified subtree folder from the flow table.
	 */
	interface IDeleteSubtreeOp extends IConfigurationOp {
		/**
		 * @return the subtree to be removed
		 */
		IFolderHandle getFolderHandle();
	}
	

	/**
	 * A MarkAsMerged operation sets the content state of the specified item to the same as other
	 * versionable provided. 
	 */
	interface IMarkAsMergedOp extends IConfigurationOp {
		/**
		 * @return the item to have the content changed
		 */
		IVersionableHandle getItemHandle();
		
		/** 
		 * @return the previous state that must match for the operation to be successful
		 */
		IVersionableHandle getSelectedState();
		
		/**
		 * The state whose content the item takes on. It is the counterpart to getSelectedState,
		 * which must match the item's previous state.
		 */
		IVersionableHandle getProposedState();
	}
	
    /**
     * A mark as resolved operation indicates that the resolution of a conflict
     * has been completed (and thus marked as resolved so it does not have to be
     * updated from the content repository).
     */
    interface IMarkAsResolvedOp extends ICurrentPatchOperation {
}
    
    /**
     * A merge operation associates a pair of a selected and proposed state with
     * the merge result operation for the selected state. In order to safely
     * perform the merge, the caller should specify that the configuration
     * already have been update for the selected state or at least send the
     * update for the selected state to the other place. (At the peer to peer
     * level, the caller should be prepared to updating before modifying the
     * merged behavior.) The only type of merge performed on server to resolve
     * all workspace dependencies is a resolve merge-with-proposed; other types
     * of merges involving selected states that are not in the configuration is
     * for peer to peer only.
     */
    interface IMergeOp extends IConfigurationOp {
	/**
	 * The result operation that this merge wraps. It is typed IMergeResultOp, and IMergeOp does
	 * not extend IMergeResultOp, so a merge can never wrap another merge. The inner operation is
	 * always a save, delete, revert, undo or undoMerge.
	 */
	IMergeResultOp getInnerOp();
	
		/**
		 * @return the ItemReference state that should be selected to be the result of the merge. This
		 * be the current state of the versionable item or an item already in the history from the current state
		 */
		IVersionableHandle getSelectedState();
		
		/**
		 * @return the ItemReference state that would replace the current version.
		 */
		IVersionableHandle getProposedState();
	}

	/**
	 * MergeResultOp items only apply to changes done for cross-change set changes.
	 */
	public interface IMergeResultOp extends IConfigurationOp {
		/**
		 * @return the item handle of the configuration item to be merged into the current state.
		 */
		IVersionableHandle getItemHandle();
	}
	
	/**
	 * A RelocateOp operation moves a group of items to a different change set
	 */
	public interface IRelocateOp extends IConfigurationOp {
		/**
		 * @return the versionable to move
		 */
		IVersionableHandle getItemHandle();

		/**
		 * The from change set must match the expected source.
		 * 
		 * @return from change set
		 */
		IChangeSetHandle getSourceChangeSet();

	}

	/**
	 * This operation modifies the an item to have a new parent. It is only supported in situations
	 * where there is only one change to the item resulting in the current item state.
	 */
	public interface IReparentVersionableOp extends ICurrentPatchOperation {

		/**
		 * The folder the versionable is moved under, as given to createReparentVersionableOp. It
		 * is a folder handle, so only a folder can become the new parent.
		 */
		IFolderHandle getNewParent();
	}

	/**
	 * Adds no members to ICurrentPatchOperation. The versionable and change detail id come from
	 * the base interface, so code that must tell this kind apart has to test the type with
	 * instanceof.
	 */
	public static interface IResolveWithProposedOp extends ICurrentPatchOperation {
	}

	/**
     * A revert operation removes any item in the configuration which has that
     * as the proposed item. No state change if item is not a merge existing
     * item.
     */
	interface IRevertOp extends IMergeResultOp {
		/**
		 * @return the iterated item to delete.
		 */
		@Override
	    IVersionableHandle getItemHandle();
	}
	
	/**
     * A save operation adds or replace any item in the configuration with the
     * item as the key. If the selected proposed state is null representing the
     * dead state it means to delete the object as unnamed.
     */
    interface ISaveOp extends IMergeResultOp {
	
	/**
	 * The versionable state carried by this save. Because ISaveOp also extends IMergeResultOp, it
	 * exposes both this object and getItemHandle. Code that handles any IMergeResultOp sees only
	 * the handle.
	 */
	IVersionable getItem();
	/**
	 * Links attached to this save, typed as ExternalLinkEntry, which is the same entry type
	 * getLinkInfo returns.
	 */
	Collection<ExternalLinkEntry> getExternalLinks();
}

	/** For use on servers, undo the change specified in a particular change detail
	 * If the change described in the change detail was not merged in then operation will fail.
	 */
	public interface IUndoMergeOp extends IMergeResultOp {
	
		/**
		 * @return the iterated item to delete.
		 */
		@Override
		IVersionableHandle getItemHandle();
	}

	/**
     * An undo operation undoes any item in the configuration which has that
     * as the proposed item.
     */
	interface IUndoOp extends IMergeResultOp {
		/**
		 * @return the iterated item to delete.
		 */
		@Override
	    IVersionableHandle getItemHandle();
	}

}
