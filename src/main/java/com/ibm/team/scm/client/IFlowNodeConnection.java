package com.ibm.team.scm.client;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IChangeSetFlowReport;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handle to an outgoing view of a stream, accesssible from a workspace. A stream
 * represents a defined view of contributions from multiple components, configured to
 * flow together. When referenced from a workspace, the incoming 'other' is always
 * implied to be the complete configuration of the workspace.
 * 
 * @see #configuration(IComponentHandle)
 * @see #changeHistory(IComponentHandle)
 */
public interface IFlowNodeConnection
    extends IConnection
{

    /**
     * Retrieve access to the history accessible through this connection.
     * This history represents the historical accepted state returned by an outgoing
     * stream to its incoming view. Deliveries initiated from a workspace are not
     * considered to be 'delivered' until all conflicts on pending changes have been
     * resolved, and have been completed. If the history state represents a live
     * delivery, this is the live history.
     * 
     * @param component
     * 
     * @return history represented by this connection
     * @throws ComponentNotInWorkspaceException 
     * @throws ItemNotFoundException 
     */
    IChangeHistory changeHistory(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException;

    /**
     * Retrieve access to the configuration accessible through this connection.
     * In this case, that configuration is (implicitly) from the workspace
     * to which this connection computes its incoming value.
     * 
     * @return configuration represented by this connection
     * @throws ComponentNotInWorkspaceException 
     * @throws ItemNotFoundException 
     */
    IConfiguration configuration(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException;

    /**
     * @return copy of all component definition records for current and (optionally)
     *         past definitions.
     */
    List getComponents() throws TeamRepositoryException;
    
    /**
     * Checks whether this stream contains the component with the specified identifier
     * 
     * @param component the component to check for.
     * 
     * @return {@code true} if the specified component is defined to flow incoming
     *         changes from its outgoing stream, into this stream's 'accepted' view.
     *         A component can be included without being editable.
     */
    boolean containsComponent(IComponentHandle component) throws ItemNotFoundException;
    
    /**
     * Finds the components in the stream that are not readable by the current software user.
     * This method is only valid on flow nodes that are streams (see {@link IWorkspace#isStream()}).
     * 
     * @return the components that are not readable by the current user
     * @throws TeamRepositoryException
     */
    Collection<IComponentHandle> getUnreadableComponents() throws TeamRepositoryException;
    
    /**
     * @return text description associated with this stream
     */
    public String getDescription();
    
    /**
     * @return pattern used to determine which files qualify for exclusive locking. The pattern
     *         is not added by default, i.e. it is unused unless added via the parameters on
     *         either {@link #addComponent} or {@link #replaceComponent}
     */
    public String getExclusiveFileLockPatterns();
    
    /**
     * @return the public owner of this stream, or null if none is defined.
     *         Ownership is used to assist in the selection of suitable streams to work
     *         with. This is purely informational.
     */
    public IAuditableHandle getOwner();
    
    /**
     * @return current stream state version, used to assist with caching
     */
    public ISyncTime getVTime();

    /**
     * True for a stream, false for a workspace. getUnreadableComponents() is only valid when this
     * returns true.
     */
    public boolean isStream();
    
    /**
     * Process area of this flow node. Unlike getOwner(), which returns directly and may be null,
     * this takes a monitor and declares TeamRepositoryException, so it can report progress and
     * fail.
     */
    IProcessAreaHandle getProcessArea(IProgressMonitor mon) throws TeamRepositoryException;

    /**
     * Access the full description of this workspace. This workspace is fetched
     * only as required, since full workspace descriptions are subject to locking
     * scheme contraints.
     * 
     * @return the full workspace descriptor
     */
    public IWorkspace getResolvedWorkspace();
    
    /**
     * Tests whether a given object is equivalent to this {@link IFlowNodeConnection}.
     * Connections are equivalent if both represent the same workspace from the same
     * authoritative repository.
     * 
     * @return {@code true} if these objects are equivalent
     * 
     * @see #sameRepository(IConnection)
     */
    @Override
    public boolean equals(Object connection2);
    
    /**
     * Changes the display name of this workspace
     * 
     * @param name the name to be used
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setName(String name, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Changes the description applied to this stream
     * 
     * @param description the description to be used
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setDescription(String description, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Changes the exclusive file lock pattern for this workspace.
     * 
     * @param pattern the pattern to be used
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setExclusiveFileLockPatterns(String pattern, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Changes the owner for this workspace.
     * 
     * @param projectArea the new owner, use the given project area items handle or null to clear the owner.
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setOwner(IAuditableHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * <p>Adds a component to the workspace. 
     * <p>Only the root folder is initially added.
     * @param seed seed for a past state, or null if this is a new state.
     * @param backup if past state is specified. If true, an internal baseline 
     * is preserved referring to prior state.
     * 
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport addComponent(IComponentHandle component, IBaselineConnection seed, boolean backup, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport addComponent(IComponentHandle component, IFlowNodeConnection seed, boolean backup, IProgressMonitor monitor)
    throws TeamRepositoryException;    
    
    /**
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport addComponent(IComponentHandle component, boolean backup, IProgressMonitor monitor)
        throws TeamRepositoryException;
        
    /**
     * Replaces an existing component with the contents of a new past configuration.
     * 
     * @param seed must be compatible with the current state of the component. 
     * If null, a generic empty state is seeded. 
     * @param backup a record of the previous state, in a backup baseline, if true.
     * 
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport replaceComponent(IComponentHandle component, IConnection seed, boolean backup, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Replaces an existing component with the contents of a new past configuration.
     * 
     * @param seed must be compatible with the current state of the component. 
     * If null, a generic empty state is seeded. 
     * @param backup a record of the previous state, in a backup baseline, if true.
     * @param replace if true, replace all content & preserve workspace configuration
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport replaceComponent(IComponentHandle component, IConnection seed, boolean backup, boolean replace, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Replace multiple components defined within this workspace, with corresponding
     * content obtained from a matching 'seed' configuration. This is provided as a
     * performance optimization only, replacing each component one of a time.
     * 
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport replaceComponents(final List components, final List seeds, final List<Boolean> backups, IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Replace multiple components defined within this workspace, with corresponding
     * content obtained from a matching 'seed' configuration. This is provided as a
     * performance optimization only, replacing each component one of a time.
     * 
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport replaceComponents(final List components, final List seeds, final List<Boolean> backups, boolean replace, IProgressMonitor monitor)
        throws TeamRepositoryException;    
    	
    /**
     * Removes a specific component from the flow, from this point forward.
     * 
     * @param component the component state to change
     * @param backupBaseline if true, discarded state is preserved in a backup baseline
     *
     * @deprecated in favor of {@link #compareConfigurations()} and {@link #applyComponentOperations()}.  
     */
    @Deprecated
    public IUpdateReport dropComponent(IComponentHandle component, boolean backupBaseline, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Reports history differences between this flow node and other, restricted to the listed
     * components. components is a raw List, so its element type is not checked at compile time.
     * compareConfigurations plays the same role with a list typed as IComponentHandle.
     */
    public IChangeHistorySyncReport compareTo(IFlowNodeConnection other, int limit, List components, final IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Compares against a single baseline instead of another flow node. The report type is the one
     * IBaselineConnection.compareTo returns, so both kinds of comparison can be handled by the
     * same code.
     */
    public IChangeHistorySyncReport compareToBaseline(final IBaselineHandle other, final IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @param monitor optional progress monitor, may be null
     * @return the baselines representated in the baseline history of this stream.  The iterator
     * which is returned is not final so support an initial list of specified length with the
     * possibility of additional iterators as necessary.
     * @throws TeamRepositoryException
     */
    public IHistoricBaselineIterator getBaselinesInHistory(IComponentHandle component, final int defaultPageSize, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @param monitor optional progress monitor, may be null
     * @return the baselines visible in the baseline history of this stream.  Pass in null to get
     * all baselines.  This includes baselines from the parent local stream and from all the contributing
     * streams as modified by the baseline set history.  The iterator
     * which is returned is not final to support possibly an initial list of specified length with the
     * possibility of additional iterators as necessary.
     * @throws TeamRepositoryException
     */
    public IHistoricBaselineIterator getMergedBaselineHistory(IComponentHandle component, final int defaultPageSize, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @param monitor progress monitor, may be null
     * @return the baselines sets visible in the baseline set history of this workspace
     * @throws TeamRepositoryException
     */
    public List getBaselineSets(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Clone the baseline set into this workspace, returning the clone
     */
    public IBaselineSetHandle cloneRemoteBaselineSet(IBaselineSetHandle handle, ITeamRepository otherRepo, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * add a baseline set for this workspace
     * @param baselineSet the handle of the baselineset
     * @param monitor progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void addBaselineSet(IBaselineSetHandle baselineSet, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * remove a baseline set for this workspace
     * @param baselineSet the handle of the baselineset
     * @param monitor progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void removeBaselineSet(IBaselineSetHandle baselineSet, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Snapshots the flow table for this stream.
     * 
     * @return the current flow table.
     */
    public IFlowTable getFlowTable();

    /**
     * Changes the contents of the flow table used by this stream
     * 
     * @param table the table to be applied
     * @param monitor optional progress monitor, may be null
     * @throws TeamRepositoryException
     */
    public void setFlowTable(IFlowTable table, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Takes no monitor and declares only ComponentNotInWorkspaceException. Asking for a component
     * that is not in this flow node throws, so check containsComponent() first when absence is an
     * expected case rather than an error.
     */
    ICurrentComponentInfo getComponentInfo(IComponentHandle component) throws ComponentNotInWorkspaceException;
    
    /**
     * Current component info for every component in this flow node, read without a monitor. The
     * wildcard type means callers cannot add to the collection. Past components come separately
     * from getPastComponentInfos.
     */
    Collection<? extends ICurrentComponentInfo> getComponentsInfo();
    
    /**
     * @return the list of component definition records for past components definitions
     * @throws TeamRepositoryException
     */
    List getPastComponentInfos(IProgressMonitor monitor) throws TeamRepositoryException;
    
    /** @see IWorkspaceConnection#getComponentAuditTrail */
    List getComponentAuditTrail(IComponentHandle component, long start, long end, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @return builder for component add, replace and delete operations
     */
    IComponentOpFactory componentOpFactory();
    
    /**
     * Applies all specified component addition operations to this
     * workspace connection. May be performed regardless of whether the workspace
     * is in a conflict state when safe to do so, or updates all
     * components otherwise.
     * 
     * @param ops ordered list of component 
     * @param monitor
     * 
     * @return the update report, or null if the workspace is in a potential conflict state
     *         and the disconnected option was not specified.
     */
    IUpdateReport applyComponentOperations(final List ops, final IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Applies all specified component addition operations to this
     * workspace connection. May be performed regardless of whether the workspace
     * is in a conflict state when safe to do so, or updates all
     * components otherwise.
     * 
     * @param ops ordered list of component 
     * @param disconnect if true, permits the workspace connection to be disconnected
     *        without requiring active or incoming preceding changes to be resolved or
     *        accepted. This supercedes any defined workspace change report mode for
     *        this workspace.
     * @param monitor
     * 
     * @return the update report, or null if the workspace is in a potential conflict state
     *         and the disconnected option was not specified.
     */
    IUpdateReport applyComponentOperations(final List ops, final boolean disconnect, final IProgressMonitor monitor)
        throws TeamRepositoryException;
    
    /**
     * Applies all specified component addition operations to this
     * workspace connection. May be performed regardless of whether the workspace
     * is in a conflict state when safe to do so, or updates all
     * components otherwise.
     * 
     * @param ops ordered list of component 
     * @param disconnect if true, permits the workspace connection to be disconnected
     *        without requiring active or incoming preceding changes to be resolved or
     *        accepted. This supercedes any defined workspace change report mode for
     *        this workspace.
     * @param syncInfo optional synchronization option for the operation
     * @param monitor
     * 
     * @return the update report, or null if the workspace is in a potential conflict state
     *         and the disconnected option was not specified.
     */
    IUpdateReport applyComponentOperations(final List ops, final boolean disconnect, ISynchronizationInfo syncInfo, final IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Applies all specified component addition operations to this
     * workspace connection. May be performed regardless of whether the workspace
     * is in a conflict state when safe to do so, or updates all
     * components otherwise. Frequently clients may wish to hold off creating backup
     * baselines of components when performing multiple updates, or updating multiple
     * components.  This can later be queried for. 
     * 
     * @param ops ordered list of component 
     * @param monitor
     * 
     * @return the update report, or null if the workspace is in a potential conflict state
     *         and the disconnected option was not specified.
     */
    IUpdateReport applyComponentOperationsWithoutBackupBaselines(final List ops, final IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * @param versionable handle of a versionable
     * @return list of component handles in this workspace definition which contains the versionable
     */
    List getComponentsContainingVersionable(IVersionableHandle versionable, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Determine the set of differences between these configurations .
     * @param otherFlow handle to connection describing the other configuration in the comparison.
     * @param components a list of component handles which are to be compared
     * @param monitor progress monitor
     * @return the report describing the differences
     */
	public IUpdateReport compareConfigurations(final IFlowNodeConnection otherFlow, final List<? extends IComponentHandle> components, final IProgressMonitor monitor)
		throws TeamRepositoryException;

	/**
	 * Determines the list of locations of this stream & its descendent streams where the given change sets were found
	 * @param changeSets
	 * @param monitor
	 * @return a collection of change set reports
	 * @throws TeamRepositoryException
	 */
	public Collection<IChangeSetFlowReport> findChangeSetsInFlows(final Collection<IChangeSetHandle> changeSets,
                                                                  final int defaultPageSize,
                                                                  final IProgressMonitor monitor)
		throws TeamRepositoryException;
	
	/**
	 * Returns the LockSearchResult object encapsulating the locks found in this stream (including parent streams).
	 * Page size to be used for results iterator will be defaulted.
	 * 
	 * @param monitor
	 * @return LockSearchResult iterator of locks
	 */
	public ILockSearchResult getLocksInFlows(final IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the LockSearchResult object encapsulating the locks found in this stream.
	 * Page size to be used for results iterator will be defaulted.
	 * 
	 * @param monitor
	 * @return LockSearchResult iterator of locks
	 */
	public ILockSearchResult getLocks(final IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Given as input a list of logical component handles, returns a list of IComponentHierarchy objects
	 * each of which describe whether or not the given component is in the workspace.  The returned
	 * list is also ordered, first by the order of the input component handles and then by the hierarchy.
	 * @return a list of IComponentHierarchy objects
	 */
	public IComponentHierarchyResult getComponentHierarchy(final Collection<IComponentHandle> componentHandles);
	
	/**
	 * Tests if a component is at a baseline in this workspace.
	 * @param component
	 * @param baseline
	 * @return true iff the component is at the baseline
	 * @throws TeamRepositoryException if the baseline does not exist or if the component does not exist
	 */
	public boolean isComponentAtBaseline(final IComponentHandle component, final IBaseline baseline)
		throws ItemNotFoundException, ComponentNotInWorkspaceException;


    /**
     * Common shape of the ops passed, in order, to applyComponentOperations and
     * applyComponentOperationsWithoutBackupBaselines. Instances are built through the
     * IComponentOpFactory returned by componentOpFactory().
     */
    interface IComponentOp {
        /**
         * Component this op acts on.
         */
        IComponentHandle getComponent();
        boolean requiresDetails();
    }
    
    /**
     * Adds a component. Its seed can be a connection, a connection plus source workspace, or a
     * history reference, matching the factory's addComponent overloads. The overload that takes
     * none gives no seed.
     */
    interface IComponentAdditionOp 
        extends IComponentOp
    {
        /**
         * Connection whose state seeds the added component, as given to the factory.
         */
        IConnection getSeedConnection();
        /**
         * Workspace the seed came from, when the factory overload taking seedWorkspace was used.
         */
        IWorkspaceHandle getOperationSource();
        /**
         * Seed as a history reference, when the factory overload taking one was used.
         */
        IHistoryReference getHistoryReference();
    }
    
    /**
     * A removal carries nothing beyond the component. Whether the discarded state is kept is fixed
     * when the factory builds it, through createInternalBaseline.
     */
    interface IComponentDeletionOp 
        extends IComponentOp
    {

    }
    
    /**
     * Replaces an existing component's content. It exposes the same seed accessors as an addition.
     */
    interface IComponentReplacementOp 
        extends IComponentOp
    {
        /**
         * Connection whose state replaces the component's content.
         */
        IConnection getSeedConnection();
        IWorkspaceHandle getOperationSource();
        IHistoryReference getHistoryReference();
    }

    /**
     * Only builds ops; its methods take no monitor and declare no exceptions. The ops describe
     * changes that applyComponentOperations carries out. Together they replace the deprecated
     * addComponent, replaceComponent, replaceComponents and dropComponent methods.
     */
    interface IComponentOpFactory {

        /**
         * Adds a component with no seed. createInternalBaseline plays the role of the deprecated
         * methods' backup flag, where true preserved an internal baseline referring to the prior
         * state.
         */
        IComponentAdditionOp addComponent(final IComponentHandle component, 
                                                 final boolean createInternalBaseline);
        
        /**
         * Seeds the added component from a connection. IConnection accepts both baseline and flow
         * node connections, which the deprecated addComponent needed separate overloads for.
         */
        IComponentAdditionOp addComponent(final IComponentHandle component, 
                                                 final IConnection seedConnection,
                                                 final boolean createInternalBaseline);
        
        /**
         * Also names the workspace the seed came from; getOperationSource() reports it back.
         */
        IComponentAdditionOp addComponent(final IComponentHandle component, 
                                                 final IConnection seedConnection,
                                                 final IWorkspaceHandle seedWorkspace,
                                                 final boolean createInternalBaseline);
        
        /**
         * Seeds from a history reference instead of an open connection; getHistoryReference()
         * reports it back.
         */
        IComponentAdditionOp addComponent(final IComponentHandle component, 
                                                 final IHistoryReference historyReference,
                                                 final boolean createInternalBaseline);
        
        /**
         * true keeps the discarded state in a baseline, the same choice the deprecated
         * dropComponent offered through backupBaseline.
         */
        IComponentDeletionOp removeComponent(final IComponentHandle component, final boolean createInternalBaseline);
        
        /**
         * newPrefix takes the place of the deprecated replaceComponent's seed, which that method
         * required to be compatible with the component's current state.
         */
        IComponentReplacementOp replaceComponent(final IComponentHandle component, 
                                             final IConnection newPrefix,
                                             final boolean createInternalBaseline);

        /**
         * Same as the overload above, and also records the workspace the seed came from for
         * getOperationSource().
         */
        IComponentReplacementOp replaceComponent(final IComponentHandle component, 
                                                 final IConnection seedConnection,
                                                 final IWorkspaceHandle seedWorkspace,
                                                 final boolean createInternalBaseline);
        
        /**
         * Replacement content given by a history reference rather than by a connection.
         */
        IComponentReplacementOp replaceComponent(final IComponentHandle component, 
                                                 final IHistoryReference reference,
                                                 final boolean createInternalBaseline);
    }

    /**
     * These are compile-time String constants, so Java inlines their values into the classes that
     * use them. Changing any text here takes effect elsewhere only after those classes are
     * recompiled. Several keys echo accessors by wording: flow table, components, locks and
     * baseline sets.
     */
    public static final String FLOW_TABLE="flow table";

    public static final String COMPONENTS="components";
    
    public static final String BASES="bases";
    
    public static final String LOCKS="stream locks";
    
    public static final String BASELINE_SETS="baseline sets";
    
    /**
     * Unlike the other keys, this one is camelCase. It corresponds to getExclusiveFileLockPatterns
     * and setExclusiveFileLockPatterns, although the key itself is singular.
     */
    public static final String EXCLUSIVE_FILE_LOCK_PATTERN = "exclusiveFileLockPattern";
}
