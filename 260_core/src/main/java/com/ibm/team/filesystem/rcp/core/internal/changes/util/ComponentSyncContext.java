/*
 * Holds the synchronization state of one component, compared between a local connection and remote
 * incoming and outgoing collaborations, and runs checkin, change set creation, relocation, undo,
 * discard and comment operations against it. The static create factory builds the context with its
 * local change, conflict, unresolved and suspended sources, a CompareToNode root and a model
 * mutator rooted at that node. init then hooks the event listeners, and dispose unhooks them.
 * Operations reject a disposed context, bracket their work with acquire and release, and mark
 * mutator nodes dirty so that a later single or batched refresh reloads the model; events are
 * queued to announce progress. Conflict, unresolved and baseline queries read reports kept on
 * root, and a synchronized checkins map tracks checkins in flight so display code can flag the
 * affected items.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.operations.UndoChangesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IDiscardOperation;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentHierarchyVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.MutatorListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.RepositoryListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutatorFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.MutateException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IHierarchyNode;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Instances come only from create, because the constructor is private. A context can answer
 * queries as soon as create returns, but it registers with its event manager and listeners only
 * once init runs.
 */
public class ComponentSyncContext extends EventSource implements IComponentSyncContext {
    /**
     * Component, local connection and the two remote collaboration facades. setCollaboration
     * replaces this object with a new one rather than changing it, so a reader sees either the old
     * value or the new one.
     */
    public volatile ComponentSyncInfo info;
    /**
     * Owning model. It supplies the event manager returned by getEventManager and carries out
     * deliver.
     */
    final ComponentSyncModel componentSyncModel;
    /**
     * Multi-component context this one belongs to. getWorkspaceSyncContext exposes it only when it
     * is a workspace context.
     */
    public IMultiComponentSyncContext parent;
    /**
     * Compare root built in create. It holds the activity sources, connection descriptors,
     * baselines and the conflict and change history reports that the query methods read. Some
     * getters test it for null; others assume create has already set it.
     */
    public CompareToNode root;
    
    /**
     * Sources created in create. dispose releases the local change source and the local conflict
     * source.
     */
    volatile LocalChangeSource localChangeSource;
    volatile ILocalConflictSource localConflictSource;
    volatile UnresolvedSource unresolvedSource;
    /**
     * Mutator built by ModelMutatorFactory with root as its mutate root. Operations mark its nodes
     * dirty, and the refresh methods then reload those nodes.
     */
    volatile IModelMutator mutator;
    volatile SuspendedActivitySource suspendedActivitySource;
    /**
     * Event manager passed to create. hookEvents registers this context with it, and
     * setCollaboration takes the context out and puts it back around a change of info.
     */
    volatile EventManager eventManager;
    /**
     * Listeners created by hookEvents and detached by unhookEvents.
     */
    volatile RepositoryListener repositoryListener;
    volatile MutatorListener mutatorListener;
    /**
     * Set from outside through setInitialized. It is separate from init, which only guards
     * listener hooking.
     */
    volatile boolean isInitialized;
    /**
     * Follows the repository login state. Refreshes skip their work while it is false, and dispose
     * forces it to false.
     */
    volatile boolean loggedIn;
    volatile boolean isDisposed;
    /**
     * True from the start of a refresh until that refresh's finally block runs.
     */
    volatile boolean isRefreshing;
    /**
     * Repository of the local connection and of each remote collaboration. create and
     * setCollaboration fall back to the local repository when a remote one cannot be obtained.
     */
    volatile ITeamRepository localTeamRepository;
    volatile ITeamRepository remoteIncomingTeamRepository;
    volatile ITeamRepository remoteOutgoingTeamRepository;
    /**
     * Outcome of the last refresh. A success clears the error; a connection, login or permission
     * failure records it. Only refreshCompare and batchRefresh stamp the time.
     */
    volatile Throwable refreshLastError;
    volatile Date refreshLastTime;
    /**
     * Guards init so that listeners are hooked and the "created" event is queued at most once.
     */
    volatile boolean init;

	/**
	 * Maps a change set id (from commitLocalChanges) or a component id (from
	 * autoCommitLocalChanges) to a copy of the local changes being checked in. Every access
	 * synchronizes on the map itself, because checkins run on other threads while display code
	 * asks isCheckinIn.
	 */
	Map<UUID, Collection<? extends ILocalChange>> checkins = new HashMap<UUID, Collection<? extends ILocalChange>>();
    
    /**
     * The synchronization manager is cast to EventSource and passed to the superclass, so the
     * manager must also be an EventSource or construction fails.
     */
    private ComponentSyncContext(ComponentSyncModel model, ILocalSynchronizationManager manager) {
		super((EventSource)manager);
		this.componentSyncModel=model;
	}

	/**
	 * Narrows a connection to a workspace connection for operations that need one. A null
	 * connection also fails the instanceof test, so it too raises IllegalArgumentException.
	 */
	public static IWorkspaceConnection checkWorkspaceConnection(IConnection connection) {
		if (!(connection instanceof IWorkspaceConnection)) {
			throw new IllegalArgumentException("Workspace only operation");
		}
		return (IWorkspaceConnection)connection;
	}
	
    /**
     * An empty selection is accepted. Otherwise ComponentSyncUtil.getContexts must report exactly
     * one context, and that context must be this instance; a mixed selection or one from another
     * context raises IllegalArgumentException.
     */
    void checkContext(Collection selection) {
        if (selection.isEmpty())
            return;
        Set contexts = ComponentSyncUtil.getContexts(selection);
        if (contexts.size() == 1 && contexts.iterator().next()==this)
            return;
        throw new IllegalArgumentException("Selection does not exclusively belong to this context"); //$NON-NLS-1$
    }
    /**
     * Flow type bits from root, or 0 before root is set.
     */
    @Override
    public int getType() {
        return root!=null?root.componentFlowType:0;
    } 

	/**
	 * Type 0 matches only a context whose type is exactly 0; any other argument needs all of its
	 * bits set. For example, with getType() equal to 5, isOfType(4) is true because 5 & 4 is 4,
	 * isOfType(12) is false because 5 & 12 is 4, and isOfType(0) is false.
	 */
	@Override
	public boolean isOfType(int type)
	{
		if (type == 0) {
			return getType() == 0;
		}
		return (getType() & type) == type;
	}   
    
	@Override
	public IComponent getComponent() {
		return info!=null?info.getComponent():null;
	}

	/**
	 * Local when either bit 1 or bit 2 is set. For instance, a type of 2 satisfies isOfType(2)
	 * even though isOfType(1) fails.
	 */
	@Override
	public boolean isLocal()
	{
		return isOfType(1) || isOfType(2);
	}

	@Override
	public boolean isRemoteIncoming()
	{
		return isOfType(4);
	}

	@Override
	public boolean isRemoteOutgoing()
	{
		return isOfType(8);
	} 
	
    @Override
    public ComponentSyncInfo getComponentSyncInfo() {
        return info;
    }

	@Override
	public IComponentSyncModel getComponentSyncModel() {
		return componentSyncModel;
	}
	
	@Override
	public boolean isInitialized()
	{
		return isInitialized;
	}
	
	@Override
	public boolean getLoggedIn()
	{
		return loggedIn;
	} 
	
	/**
	 * Returns the set of activity sources associated with this model
	 * @return the list of activity sources
	 */
	@Override
	public List getActivitySources() {
		// Without a root there are no sources, and an immutable empty list is returned.
		if (root==null)
		    return Collections.EMPTY_LIST;
		List list = new ArrayList();
		// The root's source list is copied while holding its lock, so callers get a list of their
		// own that later changes to root do not disturb.
		synchronized (root.activitySources) {
		    list.addAll(root.activitySources);
		}
		// The suspended source is added only when the local side is a workspace connection.
		if (info.getLocal() instanceof IWorkspaceConnection) 
			list.add(suspendedActivitySource);
		return list;
	}
	
	@Override
	public IIncomingActivitySource getIncomingActivitySource()
	{
		return root!=null?root.toIncomingWorkspaceNode:null;
	}

	@Override
	public IOutgoingActivitySource getOutgoingActivitySource()
	{
		return root!=null?root.fromWorkspaceNode:null;
	}

	@Override
	public ISuspendedActivitySource getSuspendedActivitySource()
	{
		return suspendedActivitySource;
	}

	@Override
	public ConnectionFacade getRemoteIncomingConnection() {
		return root!=null?root.getIncomingConnectionDescriptor():null;
	}   

	@Override
	public ConnectionFacade getRemoteOutgoingConnection() {
		return root!=null?root.getOutgoingConnectionDescriptor():null;
	}   
	
	@Override
	public IConnection getOutgoingConnection() {
		return root!=null?root.getSourceConnection():null;
	}   
	
	/**
	 * Get the incoming team place.
	 * @return incoming team place, or null if it is not a workspace connection
	 */
	@Override
	public IWorkspaceConnection getRemoteIncomingTeamPlace() {
	    // Uses only the connection already cached in the descriptor and does not open one. The
	    // result is null when nothing is cached or the cached connection is not a workspace.
	    ConnectionFacade desc = root.getIncomingConnectionDescriptor();
	    IConnection connection = desc==null?null:desc.getCachedConnection();	    
		return connection instanceof IWorkspaceConnection?(IWorkspaceConnection)connection:null;
	}   

	/**
	 * Get the remote outgoing team place.
	 * @return outgoing team place, or null if it is not a workspace connection
	 */
	@Override
	public IWorkspaceConnection getRemoteOutgoingTeamPlace() {
	    ConnectionFacade desc = root.getOutgoingConnectionDescriptor();	    
	    IConnection connection = desc==null?null:desc.getCachedConnection();	    
		return connection instanceof IWorkspaceConnection?(IWorkspaceConnection)connection:null;
	}   

	/**
	 * Get the outgoing team place.
	 * @return outgoing team place, or null if it is not a workspace connection
	 */
	@Override
	public IWorkspaceConnection getOutgoingTeamPlace() {
		return root.getSourceConnection() instanceof IWorkspaceConnection?(IWorkspaceConnection) root.getSourceConnection():null;
	}   
	
	/**
	 * Get the workspace context that this compare context derives from
	 * @return the workspace context that this activity compare context derives from
	 */
	@Override
	public IWorkspaceSyncContext getWorkspaceSyncContext() {
		return parent instanceof IWorkspaceSyncContext?(IWorkspaceSyncContext)this.parent:null;
	}
		
	@Override
	public IMultiComponentSyncContext getParentContext() {
		return parent;
	}

	@Override
	public ILocalChangeSource getLocalChangeSource()
	{
		return localChangeSource;
	}

	@Override
	public IUnresolvedSource getUnresolvedSource()
	{
		return unresolvedSource;
	}
	 	
	/**
	 * Tests if an activity is active
	 * @param activity
	 * @return true if the changeset is active
	 */
	@Override
	public boolean isActive(IRemoteActivity activity) {
		// An activity whose change set is not available counts as inactive.
		IChangeSet changeSet = activity.getChangeSet();
		return changeSet!=null?changeSet.isActive():false;
	}
	
	/**
	 * Test if a checkin is in progress for an activity
	 * @param activity
	 * @return true if checking is in progress
	 */
	@Override
	public boolean isCheckinIn(IRemoteActivity activity)
	{
		// Only outgoing activities can be in a checkin. The activity is then assumed to be a
		// ChangeSetNode so that its change set id can be read.
		if (!(activity instanceof IOutgoingRemoteActivity))
			return false;
		// The change set id catches checkins started by commitLocalChanges. The component id found
		// below catches auto-checkins, which register under the component instead.
		UUID uuid = ((ChangeSetNode)activity).handle.getItemId();
		UUID uuid2=null;
		IActivitySource src = activity.getActivitySource();
		if (src!=null) {			
			IComponentSyncContext model = src.getModel();
			if (model!=null) {
				IComponentHandle component = model.getComponent();
				if (component!=null) {
					uuid2 = component.getItemId();
				}
			}
		}
		// A checkin under the change set id answers true at once; otherwise a checkin registered
		// under the component id decides.
		synchronized (checkins) {
		    if (checkins.containsKey(uuid)) {
		        return true;
		    } else if (uuid2!=null) {
		    	return checkins.containsKey(uuid2);
		    }		    		
		}
		return false;   
	}   

	/**
	 * Tests if the activity folder is in the middle of a checkin
	 * This check is currently not exact and will return true if any element in the activity folder is possibly in the middle of a checkin
	 * @param folder
	 * @return true if the checkin is in progress
	 */
	@Override
	public boolean isCheckinIn(IActivityFolder folder)
	{
		// Looks up the in-flight changes by change set id first and then by component id,
		// mirroring the two keys that the commit methods register under.
		if (!(folder instanceof IOutgoingActivityFolder))
			return false;	
		UUID uuid = folder.getActivity().getChangeSetHandle().getItemId();
		IComponentHandle component = folder.getModel().getComponent();
		Collection<? extends ILocalChange> localChanges;
		synchronized (checkins) {
		    localChanges = checkins.get(uuid);
		    if (localChanges==null && component!=null)
		    	localChanges = checkins.get(component.getItemId());		    	
		}
		
		// True as soon as any change in the folder has the same item id as the target of any
		// registered local change. Local changes without a target are skipped.
		if (localChanges!=null) {
		    List<IRemoteChangeSummary> changes = folder.getChanges();
		    for (IRemoteChangeSummary change : changes) {
		        IVersionableHandle handle = change.getItem();
		        for (ILocalChange local : localChanges) {
		            IVersionableHandle target = local.getTarget();
		            if (target!=null && target.sameItemId(handle))
		                return true;
		        }
		    }
		}
		return false;
	}   

	/**
	 * Tests if an element in the changeset is in the middle of a checkin
	 * Any ILocalChange is considered a match if it has the same item id and is part of the same change set or component
	 * @param change
	 * @return true if a checkin is in progress
	 */
	@Override
	public boolean isCheckinIn(IRemoteChangeSummary change)
	{
		// Resolves the entry as the activity overload does, then matches only this change
		// summary's item against the targets of the registered local changes.
		if (!(change instanceof IOutgoingRemoteChangeSummary))
			return false;
		
		UUID uuid = ((ChangeSetNode)change.getActivity()).handle.getItemId();
		UUID uuid2 = null;
		IActivitySource src = change.getActivity().getActivitySource();
		if (src!=null) {
			IComponentSyncContext model = src.getModel();
			if (model!=null) {
				IComponentHandle component = model.getComponent();
				if (component!=null) {
					uuid2 = component.getItemId();
				}
			}
		}
		IVersionableHandle handle = ((ChangeSummaryNode)change).handle;
		Collection<? extends ILocalChange> changes;
		// The map is read under its lock, but the collection found there is scanned after the lock
		// is released. This is workable because newCheckInOperationStart stores a private copy
		// that nothing else changes.
		synchronized (checkins) {
		    changes = checkins.get(uuid);
		    if (changes==null && uuid2!=null)
		    	changes = checkins.get(uuid2);
		}
		if (changes!=null) {
			for (ILocalChange local : changes) {
				IVersionableHandle target = local.getTarget();
				if (target!=null && target.sameItemId(handle))
					return true;
			}
		}
		return false;
	}   
	
	/**
	 * Returns the label for an activity
	 * @param activity
	 * @return label
	 */
	@Override
	public String getSummary(IRemoteActivity activity) {
		return getLabel(activity);
	}
	
	/**
	 * Prefers the change set comment. When that comment is empty, or the change set is
	 * unavailable, the summary of the first work item is used. With no work items the empty label
	 * is returned.
	 */
	public static String getLabel(IRemoteActivity activity) {
		IChangeSet changeSet = activity.getChangeSet();
		String label = changeSet!=null?changeSet.getComment():""; //$NON-NLS-1$
		// An activity with a comment never consults its work items, even when it has some.
		if ("".equals(label)) { //$NON-NLS-1$
			List workItems = activity.getWorkItems();
			if (workItems.size()>0) {
				IFileSystemWorkItem workItem = (IFileSystemWorkItem)workItems.get(0);			
				return workItem.getSummary();
			}
		}
		return label;
	}

	/**
	 * Test if the activity is the current activity for workspace based contexts
	 * @param activity
	 * @return true if the activity is the current change set of the component
	 */
	@Override
	public boolean isCurrent(IRemoteActivity activity) {
		// Type 0 contexts have no current change set. For the other types the team place for the
		// activity's source is asked for the component's current change set, and the result is
		// compared by item id.
		if (isOfType(0))
			return false;
		ChangeSetNode node = (ChangeSetNode)activity;
		// getTeamPlace throws IllegalArgumentException when the source's connection is not a
		// workspace, so this method can fail rather than return false.
		IWorkspaceConnection wc = getTeamPlace(activity.getActivitySource());
		IChangeSetHandle changeSet = wc.getCurrentChangeSet(getComponent());
		if (changeSet!=null)
			return changeSet.sameItemId(node.handle);
		return false;
	}   
	
	/**
	 * Commits the local changes (checkin)
	 * @param activity must be outgoing activity
	 * @param localChanges the selection of changes to be considered
	 * @param commitProblemHandler
	 * @param progress
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public void commitLocalChanges(IOutgoingRemoteActivity activity, Collection<? extends ILocalChange> localChanges, CommitDilemmaHandler commitProblemHandler, IProgressMonitor progress) throws FileSystemException, TeamRepositoryException  {
		// Fails with IllegalStateException once the context is disposed. The monitor is split into
		// 10 ticks: 1 for requesting the checkin and 9 for running it.
		checkDisposed();
		SubMonitor monitor = SubMonitor.convert(progress, 10);
		try {
			acquire();			
			// Only workspace connections accept checkins; any other local connection raises
			// IllegalArgumentException before any state changes.
			checkWorkspaceConnection(root.getSourceConnection());
			ChangeSetNode node = (ChangeSetNode)activity;
		    // The target node is marked dirty before the checkin, so a later refresh reloads it
		    // even if the checkin fails partway.
		    mutator.markDirty(node);
		    // The widened collection from ModelUtil.addCounterParts is both checked in and
		    // registered as in progress, so isCheckinIn also covers the added entries.
		    localChanges = ModelUtil.addCounterParts(localChanges);		    
		    ILocalChange[] toCommit = localChanges.toArray(new ILocalChange[localChanges.size()]);
		    try {
		        // Registered under the change set id, which isCheckinIn tests first. The inner
		        // finally removes the entry whether the checkin succeeds or throws.
		        newCheckInOperationStart(node.handle.getItemId(), localChanges);		    
		        ICheckinOperation ncio = IOperationFactory.instance.getCheckinOperation(commitProblemHandler,IRepositoryResolver.EXISTING_SHARED);
                ncio.requestCheckin(toCommit, node.handle, null, monitor.newChild(1));
		        ncio.run(monitor.newChild(9));   
                // A successful explicit checkin clears any earlier auto-checkin error and re-arms
                // auto-checkin that an earlier failure disarmed.
                localChangeSource.setAutoCheckinLastError(null);
                localChangeSource.setAutoCheckinArmed(true);
		    } finally {
	            newCheckInOperationEnd(node.handle.getItemId(), localChanges);
		    }
		} finally {
			release();
		}
	}

	/**
	 * Auto-commits the supplied changes as a user request
	 * @param localChanges the set of changes to be checked in
	 * @param close if the activity should be closed once checked in
	 * @param problemHandler
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public void autoCommitLocalChanges(Collection<? extends ILocalChange> localChanges, boolean close, CommitDilemmaHandler problemHandler, IProgressMonitor monitor
			) throws FileSystemException, TeamRepositoryException {
		autoCommitLocalChanges(localChanges, close, true, problemHandler, monitor);
	}

	/**
	 * Auto-commits the supplied changes
	 * On failure the auto-checkin is disarmed; the exception is only rethrown for user requests
	 * A failure possibly caused by a concurrent rename of a file is only logged
	 * @param localChanges the set of changes to be checked in
	 * @param close if the activity should be closed once checked in
	 * @param userRequest true if the checkin was requested by the user
	 * @param problemHandler
	 * @param progress
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void autoCommitLocalChanges(Collection localChanges, boolean close, boolean userRequest, CommitDilemmaHandler problemHandler, IProgressMonitor progress
			) throws FileSystemException, TeamRepositoryException {
		// Background callers pass userRequest false. They return early when auto-checkin is
		// disarmed, and their checked exceptions are recorded instead of thrown. Runtime
		// exceptions always propagate.
		checkDisposed();		
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		try {
			acquire();
			// The children below take 5 ticks for the request, 90 for the run and 5 for closing,
			// so the total is 100 when closing and 95 otherwise.
			monitor.beginTask(Messages.ComponentSyncContext_5, close?100:95);
			// This early return happens before the checkin is registered, so no
			// "autoSaveCompleted" event is queued. Only the outer finally runs.
			if (!userRequest && !getLocalChangeSource().isAutoCheckinArmed())
			{
				return;
			}
			IWorkspaceConnection teamPlace = info.getLocalWorkspaceConnection();
			ICheckinOperation commitOp;
			// Registered under the component id, because no target change set is known.
			// isCheckinIn falls back to this key.
			newCheckInOperationStart(getComponent().getItemId(), localChanges);
			try {

				commitOp = IOperationFactory.instance.getCheckinOperation(problemHandler,IRepositoryResolver.EXISTING_SHARED);

				// Passes a null change set handle and an empty comment, unlike commitLocalChanges,
				// which names a specific change set.
				commitOp.requestCheckin((ILocalChange[])localChanges.toArray(new ILocalChange[localChanges.size()]), null,"", //$NON-NLS-1$
				monitor.newChild(5));
				commitOp.run(monitor.newChild(90));

				// Each change set the operation committed to is found among the outgoing
				// activities and marked dirty so that the next refresh reloads it. Change sets not
				// yet shown as nodes are skipped.
				for (Iterator iterator = commitOp.getCommittedChangeSets().iterator(); iterator
						.hasNext();) {
					IChangeSetHandle changeSet = (IChangeSetHandle) iterator.next();
					ChangeSetNode node = findOutgoingActivity(changeSet);
					if (node!=null)
						mutator.markDirty(node);
				}

				// Closing uses the same committed change sets, on the local workspace connection
				// from info.
				if (close) 
					teamPlace.closeChangeSets(commitOp.getCommittedChangeSets(), monitor.newChild(5));
				// Only a user request resets the error, re-arms auto-checkin and notifies
				// AutoCommitManager. A successful background checkin leaves the armed state as it
				// was.
				if (userRequest) {
					localChangeSource.setAutoCheckinLastError(null);
					localChangeSource.setAutoCheckinArmed(true);
					AutoCommitManager.getInstance().userCommitted();
				}
			} catch (FileSystemException e) {
				// While armed, a failure that matches a possible rename is only logged. The method
				// returns without recording the error or disarming, and without rethrowing, even
				// for a user request.
				if (localChangeSource.isAutoCheckinArmed() && containsPossibleRename(localChanges,monitor.newChild(1)))
				{
					StatusUtil.log(this, "The auto-checkin of a file failed possibly due to a concurrent rename of the file.");
					return;
				}
				// The "disarmed" message is logged only on the transition from armed, so repeated
				// failures while already disarmed do not repeat it.
				if (localChangeSource.isAutoCheckinArmed())
				{
					StatusUtil.log(this, "Auto-checkin disarmed due to exception on check-in", e);
				}
				localChangeSource.setAutoCheckinLastError(e);
				localChangeSource.setAutoCheckinArmed(false);
				// A background failure ends here. The error stays in localChangeSource for
				// display, and auto-checkin stays disarmed until a successful explicit checkin.
				if (userRequest) {
					throw e;
				}
			} catch (TeamRepositoryException e) {
				if (localChangeSource.isAutoCheckinArmed())
				{
					StatusUtil.log(this, "Auto-checkin disarmed due to exception on check-in", e);
				}
				localChangeSource.setAutoCheckinLastError(e);
				localChangeSource.setAutoCheckinArmed(false);
				if (userRequest)
				{
					throw e;
				}
			} catch (RuntimeException e) {
				// Runtime failures are recorded and disarm auto-checkin like checked ones, but
				// they are rethrown for background calls as well.
				if (localChangeSource.isAutoCheckinArmed())
				{
					StatusUtil.log(this, "Auto-checkin disarmed due to exception on check-in", e);
				}
				localChangeSource.setAutoCheckinLastError(e);
				localChangeSource.setAutoCheckinArmed(false);
				throw e;
			} finally {
				// Runs after every path past registration, including the rename return, so the
				// in-progress entry is always removed and listeners always receive
				// "autoSaveCompleted".
				newCheckInOperationEnd(getComponent().getItemId(), localChanges);
				queueEvent(new Event(this, "autoSaveCompleted"));
			}
		} finally 
		{
			release();
			monitor.done();
		}
	}

	/**
	 * A change counts as a possible rename when it is canceled, is of type 2, and its shareable no
	 * longer exists. If exists throws FileSystemException, that change is treated as no match and
	 * the scan continues.
	 */
	private boolean containsPossibleRename(Collection localChanges, IProgressMonitor progress) {
		for (Iterator iterator = localChanges.iterator(); iterator.hasNext();) {
			ILocalChange lc = (ILocalChange) iterator.next();
			if (lc.isCanceled() && lc.isType(2)) {
				try {
					IShareable shareable = lc.getShareable();
					if (!shareable.exists(progress))
					{
						return true;
					}
				} catch (FileSystemException e2)
				{
					//ignore
				}
			}
		}
		return false;
	}

	/**
	 * Linear search of the outgoing source's activities by change set item id. Returns null when
	 * the change set is not shown, and assumes root is set.
	 */
	ChangeSetNode findOutgoingActivity(IChangeSetHandle changeSet) {
		List activities = getOutgoingActivitySource().getActivities();
		for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
			ChangeSetNode node = (ChangeSetNode) iActivities.next();
			if (changeSet.sameItemId(node.handle))
				return node;
		}
		return null;
	}

	/**
	 * Returns the first active outgoing change set that has a change to the local change's target
	 * item. Null input, a missing outgoing source or no match all give null.
	 */
	IChangeSetHandle findActiveLocalChangeSet(ILocalChange localChange) {
		if (localChange==null)
			return null;
		IOutgoingActivitySource source = getOutgoingActivitySource();
		if (source==null)
			return null;
		IVersionableHandle sharedItem = localChange.getTarget();
		List<IRemoteActivity> activities = source.getActivities();
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			IRemoteActivity activity = (IRemoteActivity) iterator.next();
			if (isActive(activity)) {
				IChangeSet changeSet = activity.getChangeSet();
				if (changeSet!=null) {
					List changes = changeSet.changes();
					for (Iterator changesIter = changes.iterator(); changesIter.hasNext();) {
						IChange change = (IChange) changesIter.next();
						IVersionableHandle item = change.item();
						if (sharedItem!=null && sharedItem.sameItemId(item)) {
							return changeSet;
						}
					}
				} else {
					// An active activity whose change set is unavailable ends the search with
					// null, instead of moving on to the next activity.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Creates a new activity with the selection local changes  
	 * @param localChanges
	 * @param setCurrent should the activity be made current following creation
	 * @param problemHandler 
	 * @param monitor
	 * @return the new activity
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges, boolean setCurrent, CommitDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		return createActivityLocalChanges(localChanges, "", setCurrent, problemHandler, monitor); //$NON-NLS-1$
	}
	
	/**
	 * Creates a new activity with the selection local changes
	 * @param localChanges
	 * @param comment
	 * @param setCurrent should the activity be made current following creation 
	 * @param problemHandler 
	 * @param monitor
	 * @return the new activity
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public IOutgoingRemoteActivity createActivityLocalChanges(Collection<? extends ILocalChange> localChanges, String comment, boolean setCurrent, CommitDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// The monitor has 100 units: 30 go to creating the change set, 2 to requesting the checkin
		// and 38 to running it. Raises IllegalArgumentException for a non-workspace local
		// connection.
		checkDisposed();		
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();		   
		    monitor.beginTask(Messages.ComponentSyncContext_6, 100);
			IWorkspaceConnection wc = checkWorkspaceConnection(root.getSourceConnection());
			IComponent component =  getComponent();
		    localChanges = ModelUtil.addCounterParts(localChanges);		    
		    ILocalChange[] toCommit = localChanges.toArray(new ILocalChange[localChanges.size()]);		    
		    IChangeSetHandle changeSet = null; 		    
	        // The change set is created, and made current when setCurrent is true, before any
	        // checkin. It therefore remains on the server even if the checkin below fails.
	        changeSet = wc.createChangeSet(component, comment, setCurrent, new SubProgressMonitor(monitor, 30));
		    // An empty selection creates an empty change set and leaves the auto-checkin state as
		    // it was; only a real checkin re-arms it.
		    if (toCommit.length!=0) {
		        ICheckinOperation ncio = IOperationFactory.instance.getCheckinOperation(problemHandler,IRepositoryResolver.EXISTING_SHARED); 
		        ncio.requestCheckin(toCommit, changeSet, null, new SubProgressMonitor(monitor,2));
		        ncio.run(new SubProgressMonitor(monitor,38));
	            localChangeSource.setAutoCheckinLastError(null);
	            localChangeSource.setAutoCheckinArmed(true);		        
		    }
            // The node is added to root at once rather than waiting for a refresh, and
            // "refreshedRemoteProgress" tells listeners the outgoing list has grown.
            OutgoingChangeSetNode node = root.addActivity(changeSet);
            queueEvent(new Event(this, "refreshedRemoteProgress"));
            return node;
		} finally
		{
			release();
		    monitor.done();
		}
	}

	/**
	 * Returns the team place to be used with this operation
	 *	 
	 * @param source Source of activities
	 * @return the workspace connection for the source
	 */
	@Override
	public IWorkspaceConnection getTeamPlace(IActivitySource source) {
		// Outgoing and suspended sources use the local connection. Incoming sources use the cached
		// remote connection, or the local one when none is cached. Any other source leaves the
		// connection null, and checkWorkspaceConnection then throws IllegalArgumentException.
		IConnection connection = null;
		if (source instanceof IOutgoingActivitySource || source instanceof ISuspendedActivitySource) {
			connection = root.getSourceConnection();
		} else if (source instanceof IIncomingActivitySource) {
			IConnection remote = root.getIncomingConnectionDescriptor().getCachedConnection();
			if (remote==null) {
				connection = root.getSourceConnection();
			} else {
				connection = remote;
			}
		}
		IWorkspaceConnection wc = checkWorkspaceConnection(connection);
		return wc;
	}
	
	/**
	 * Sets the comment for a changeset
	 * @param activity
	 * @param reason comment to be set
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	@Override
	public void setComment(IRemoteActivity activity, String reason, IProgressMonitor monitor) throws TeamRepositoryException {
		checkDisposed();		
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();		
		    ChangeSetNode node = (ChangeSetNode)activity;
		    // Marked dirty first so the next refresh shows the new comment.
		    mutator.markDirty(node);
		    ITeamRepository repo = localTeamRepository;
		    // Comments on incoming change sets are written through the incoming team place's
		    // repository; all other activities use the local repository.
		    if (activity instanceof IIncomingRemoteActivity) {
		    	repo = getTeamPlace(activity.getActivitySource()).teamRepository();
		    }
		    SCMPlatform.getWorkspaceManager(repo).setComment(activity.getChangeSetHandle(), reason, monitor);
		} finally
		{
			release();
		}
	}
	
	public IModelMutator getModelMutator() {
	    return mutator;
	}
	
	/**
	 * Relocates the changes to the specified activity 
	 * 
	 * If activity is null a new activity is generated
	 * 
	 * @param summaries
	 * @param activity
	 * @param problemHandler
	 * @param monitor
	 * @return the activity that has the changes of the selection
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public IOutgoingRemoteActivity relocate(Collection<? extends IRemoteChangeSummary> summaries, IRemoteActivity activity, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
	    // The activity is cast to the outgoing type before any check. The monitor has 100 units:
	    // 15 go to finding or creating the target, 40 to the relocation and 5 at the end.
	    IOutgoingRemoteActivity returnActivity = (IOutgoingRemoteActivity) activity;
		checkDisposed();	        
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();
			monitor.beginTask(Messages.ComponentSyncContext_8, 100);
			IWorkspaceConnection wc = checkWorkspaceConnection(root.getSourceConnection());
			IChangeSetHandle activeChangeSet = null;
			
			// Without a target, a new change set is created in the local workspace and added to
			// root. The new node is what the method returns.
			if (activity == null) {
			    activeChangeSet = wc.createChangeSet(getComponent(), new SubProgressMonitor(monitor,15));
	            returnActivity = root.addActivity(activeChangeSet);
			} else {
				IActivitySource targetSource = activity.getActivitySource();
				// A target outside the outgoing source makes the method return at once without
				// moving anything; the finally block still releases and ends the monitor.
				if (!(targetSource instanceof IOutgoingActivitySource)) 
					return returnActivity;				
				activeChangeSet = ((ChangeSetNode)activity).handle;
			    monitor.worked(15);
			}
			// sources, targets and items are parallel lists: index i describes one move, taking
			// items[i] from sources[i] to targets[i].
			Set relocations = new HashSet();
			List<IChangeSetHandle> sources = new ArrayList<IChangeSetHandle>();
			List<IChangeSetHandle> targets = new ArrayList<IChangeSetHandle>();
			List<IVersionableHandle> items = new ArrayList<IVersionableHandle>();
			for (IRemoteChangeSummary summary : summaries) {
				IRemoteActivity source = summary.getActivity();
				// Summaries that belong to another context are skipped, so a mixed selection moves
				// only this context's part.
				if (source.getActivitySource().getModel()!=this)
					continue;
				
				ChangeSetNode changeSetNode = (ChangeSetNode)summary.getActivity();
				IChangeSetHandle sourceChangeSet = changeSetNode.handle;
				IChangeSummary changeSummary = summary.getChangeSummary();

				// Deduplicated by item id, keeping the first summary. For example, item X from
				// cs1, item X from cs2 and item Y from cs1 produce the moves X from cs1 and Y from
				// cs1; the second X is dropped.
				if (relocations.add(changeSummary.item().getItemId())) {
					targets.add(activeChangeSet);
					sources.add(sourceChangeSet);
					items.add(changeSummary.item());
				}
			}
			wc.relocateChanges(targets, items, sources, new SubProgressMonitor(monitor,40));
		    // The whole mutator is marked dirty, because both the source and target change sets
		    // have changed.
		    mutator.markDirty();
			monitor.worked(5);
			return returnActivity;
		}
		finally
		{
			release();
			monitor.done();
		}
	}

	/**
	 * Perform the undo operation 
	 * 
	 * @param summaries
	 * @param problemHandler
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public void discardChanges(Collection<? extends IRemoteChangeSummary> summaries, UndoDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Groups the selected changes by the change set handle of each summary's activity, then
		// hands every group to a single UndoChangesOperation run on the local workspace.
		checkDisposed();	        
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();
			monitor.beginTask(Messages.ComponentSyncContext_9, 1000);
			IWorkspaceConnection wc = checkWorkspaceConnection(root.getSourceConnection());
			// Keys are change set handles, so summaries from the same activity share one list.
			Map<IChangeSetHandle, List<IChange>> changeSetToSummaries = new HashMap<IChangeSetHandle, List<IChange>>();
			for (IRemoteChangeSummary summary : summaries) {
				ChangeSetNode changeSetNode = (ChangeSetNode)summary.getActivity();
				IChangeSetHandle activeChangeSet = changeSetNode.handle;
				List<IChange> summariesToUndo = changeSetToSummaries.get(activeChangeSet);
				if (summariesToUndo == null) {
					summariesToUndo = new ArrayList<IChange>();
					changeSetToSummaries.put(activeChangeSet, summariesToUndo);
				}
				IChange change = summary.getChange();
				// A summary without an IChange still gives its change set an entry, possibly with
				// an empty list, but contributes no change to undo.
				if (change != null) {
					summariesToUndo.add(change);
				}
			}
			// One operation for all change sets lets the problem handler deal with every change
			// set in a single run, and the model is marked dirty only once.
			UndoChangesOperation undoOp = new UndoChangesOperation(wc, problemHandler);
			for (Iterator<Map.Entry<IChangeSetHandle, List<IChange>>> iterator = changeSetToSummaries.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<IChangeSetHandle, List<IChange>> entry = iterator.next();
				IChangeSetHandle activeChangeSet = entry.getKey();
				List<IChange> changesToUndo = entry.getValue();
				undoOp.addChangesToUndo(activeChangeSet, changesToUndo);		
			}
			undoOp.run(new SubProgressMonitor(monitor, 1000));
			mutator.markDirty();
		}
		finally
		{
			release();
			monitor.done();
		}
	}

	/**
	 * Undo these merges from the outgoing queue
	 * 
	 * @param outgoingChanges
	 * @param problemHandler
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	public void undoMerges(Collection<? extends IRemoteChangeSummary> outgoingChanges, UndoDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Same grouping as discardChanges, but each group is registered with
		// addChangesToUndoMerge, so the operation undoes merges in those change sets.
		checkDisposed();	        
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();
			monitor.beginTask(Messages.ComponentSyncContext_9, 1000);
			IWorkspaceConnection wc = checkWorkspaceConnection(root.getSourceConnection());
			Map<IChangeSetHandle, List<IChange>> changeSetToSummaries = new HashMap<IChangeSetHandle, List<IChange>>();
			for (IRemoteChangeSummary summary : outgoingChanges) {
				ChangeSetNode changeSetNode = (ChangeSetNode)summary.getActivity();
				IChangeSetHandle activeChangeSet = changeSetNode.handle;
				List<IChange> summariesToUndo = changeSetToSummaries.get(activeChangeSet);
				if (summariesToUndo == null) {
					summariesToUndo = new ArrayList<IChange>();
					changeSetToSummaries.put(activeChangeSet, summariesToUndo);
				}
				IChange change = summary.getChange();
				if (change != null) {
					summariesToUndo.add(change);
				}
			}
			UndoChangesOperation undoOp = new UndoChangesOperation(wc, problemHandler);
			for (Iterator<Map.Entry<IChangeSetHandle, List<IChange>>> iterator = changeSetToSummaries.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<IChangeSetHandle, List<IChange>> entry = iterator.next();
				IChangeSetHandle activeChangeSet = entry.getKey();
				List<IChange> changesToUndo = entry.getValue();
				undoOp.addChangesToUndoMerge(activeChangeSet, changesToUndo);				
			}
			undoOp.run(new SubProgressMonitor(monitor, 1000));
			mutator.markDirty();
		}
		finally
		{
			release();
			monitor.done();
		}
	}

	

	@Override
	public ITeamRepository localTeamRepository() {
		return localTeamRepository;
	}

	@Override
	public ITeamRepository getRemoteIncomingTeamRepository() {
		return remoteIncomingTeamRepository;
	}

	@Override
	public ITeamRepository getRemoteOutgoingTeamRepository() {
		return remoteOutgoingTeamRepository;
	}
	
	/**
	 * Type 0 contexts are described by their outgoing source name; every other type uses the
	 * component name, which assumes info has a component.
	 */
	public String getDescription() {
		if (!isOfType(0))
			return getComponent().getName();
		return getOutgoingActivitySource().getName();
	}
	
	/**
	 * Builds the trace text. For example, "(context C L-I-O type 5 repo: …)" lists the component
	 * and the three connection names, and the repository URI, user id, state and timeout when a
	 * local repository exists.
	 */
	private String getLogDescription() {
	        String description = "(context "; //$NON-NLS-1$
	        if (!isOfType(0)) {
	        	description += getComponent().getName() + " ";
	        	description += info.getLocal().getName() + "-";
	        	description += info.getRemoteIncoming().getName() + "-";
	        	description += info.getRemoteOutgoing().getName() + " ";
	        }
	        description += "type " + getType();
	        ITeamRepository repo = localTeamRepository();
	        if (repo!=null)
	        	description += " repo: " + repo.getRepositoryURI() + "," + repo.getUserId() + "," + repo.getState() + "," + repo.getConnectionTimeout();
	        description += ")";
	        return description;		
	}

	@Override
	public void refresh(boolean full, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Events are queued in order: "refreshedRemoteStarted", then either
		// "refreshedRemoteCompleted" or, for connection-type failures,
		// "refreshedRemoteConnectionError". Unlike refreshCompare, this method does not set
		// refreshLastTime.
		long traceBegin = 0;

		if (ModelUtil.TRACE_REFRESH) {
			traceBegin = ModelUtil.logBegin("ComponentSyncContext.refresh full " + full + " " + getLogDescription());
		}		
	    monitor = ModelUtil.monitorFor(monitor);
	    monitor.beginTask(full==true?NLS.bind(Messages.ComponentSyncContext_4, getDescription()):NLS.bind(Messages.ComponentSyncContext_3, getDescription()), 100);
		// Set before acquire, so isRefreshing already reports true while the caller waits for the
		// context.
		isRefreshing=true;
	    queueEvent(new Event(this, "refreshedRemoteStarted"));
	    try {
	    	acquire();
	    	// A logged-out or disposed context returns here. The start event has already been
	    	// queued, but no completed event follows; the finally block still clears the flag and
	    	// releases.
	    	if (!getLoggedIn()) return;
			if (isDisposed()) return;
			// A full refresh marks the whole mutator dirty; otherwise only nodes already marked
			// dirty are reloaded.
			if (full) mutator.markDirty();
			mutator.refresh(new SubProgressMonitor(monitor,100));
			isRefreshing=false;
			refreshLastError = null;
		    queueEvent(new Event(this, "refreshedRemoteCompleted"));
		} 
	    catch (MutateException e) {
	    	// The mutator wraps a TeamRepositoryException, so the cause is cast and rethrown as it
	    	// is. Only connection, login and permission causes are recorded and announced.
	    	TeamRepositoryException cause = (TeamRepositoryException) e.getCause(); 
	    	if (cause instanceof ConnectionException || cause instanceof NotLoggedInException || cause instanceof PermissionDeniedException)
			{
	    		refreshLastError = cause;
	    		queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	}
	    	throw cause;
	    } 
	    catch (ConnectionException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;             
	    } catch (NotLoggedInException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;             
	    } catch (PermissionDeniedException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;             
	    }	    
	    finally {
	    	// Cleared again here so that early returns and exceptions also leave the flag false.
	    	isRefreshing=false;
	    	release();
	    	monitor.done();
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("ComponentSyncContext.refresh", traceBegin); //$NON-NLS-1$
			}		
		}
	}
	
	/**
	 * Batch modes. REFRESH_COMPARE always marks each mutator dirty, while REFRESH marks it only
	 * when the boolean argument asks for a full refresh.
	 */
	private static int REFRESH = 1;
	private static int REFRESH_COMPARE = 2;
	
	public static void refreshCompare(Collection<IComponentSyncContext> contexts, boolean notifyAccept, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			batchRefresh(contexts, REFRESH_COMPARE, notifyAccept, monitor);
		} finally {
			// The model-level accept event is queued even if the batch failed or was canceled,
			// provided the caller asked for it and a model instance exists.
			if (notifyAccept && ComponentSyncModel.INSTANCE!=null) {
				ComponentSyncModel.INSTANCE.queueEvent(new Event(ComponentSyncModel.INSTANCE, "refreshedRemoteAcceptCompleted"));
			}
		}
	}
	
	public static void refresh(Collection<IComponentSyncContext> contexts, boolean full, IProgressMonitor monitor) throws TeamRepositoryException {
		batchRefresh(contexts, REFRESH, full, monitor);
	}
	/**
	 * Collects eligible contexts while holding the model, then refreshes all their mutators
	 * together outside that hold. Each eligible context stays acquired until the outer finally
	 * block.
	 */
	private static void batchRefresh(Collection<IComponentSyncContext> contexts, int type, boolean fullOrAccept, IProgressMonitor monitor) throws TeamRepositoryException {
		long traceBegin = System.currentTimeMillis();
	    monitor = ModelUtil.monitorFor(monitor);		
		List<ModelMutator> mutators = new ArrayList<ModelMutator>();
	    try {		
			ComponentSyncModel model = ComponentSyncModel.INSTANCE;	
			// With no model, or a disposed one, nothing is acquired or refreshed and the method
			// returns silently.
			if (model==null || model.isDisposed())
				return;
			try {
				model.acquire();
				for (IComponentSyncContext syncContext : contexts) {					
					// Cancellation is checked between contexts. The OperationCanceledException
					// still reaches the outer finally, which releases every context acquired so
					// far.
					if (model.isDisposed() || monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					ComponentSyncContext context = (ComponentSyncContext)syncContext;
	    			// The context is acquired before its state is tested. An ineligible one is
	    			// released at once; an eligible one's mutator is recorded, so the outer
	    			// finally releases exactly the contexts still held.
	    			context.acquire();	    			
			    	if (!context.getLoggedIn() || context.isDisposed()) {
			    		context.release();
			    	} else {
						ModelMutator mutator = (ModelMutator)context.getModelMutator();
						mutators.add(mutator);
						if (ModelUtil.TRACE_REFRESH) {					
							ModelUtil.logBegin("ComponentSyncContext.batchRefresh full " + fullOrAccept + " " + context.getLogDescription());
						}		
					    monitor.beginTask(fullOrAccept==true?NLS.bind(Messages.ComponentSyncContext_4, context.getDescription()):NLS.bind(Messages.ComponentSyncContext_3, context.getDescription()), 100);
					    context.isRefreshing=true;
					    context.queueEvent(new Event(context, "refreshedRemoteStarted"));
						// Dirty marking follows the REFRESH and REFRESH_COMPARE rule, decided per
						// batch rather than per context.
						if (type==REFRESH_COMPARE || (type==REFRESH && fullOrAccept)) {
							context.getModelMutator().markDirty();
						}
			    	}
				}
			} finally {
				// The model is released before the potentially long mutator refresh, so other
				// model users are not blocked during the network work.
				model.release();
			}
			// A single call refreshes every collected mutator, and a failure is raised as one
			// MutateException for the batch.
			ModelMutator.refresh(mutators, monitor);
			// Only reached when the whole batch succeeded, so every context is stamped and
			// announced together.
			for (ModelMutator mutator : mutators) {
				ComponentSyncContext context = (ComponentSyncContext)mutator.getParent();
				context.isRefreshing=false;
				context.refreshLastError = null;
				context.refreshLastTime = new Date();
			    context.queueEvent(new Event(context, "refreshedRemoteCompleted"));
			}
		} catch (MutateException e) {
	    	// Only the mutators named by the exception get the connection error event and the
	    	// recorded error. The other contexts in the batch are only released in the finally
	    	// block.
	    	TeamRepositoryException cause = (TeamRepositoryException) e.getCause();
	    	if (cause instanceof ConnectionException || cause instanceof NotLoggedInException || cause instanceof PermissionDeniedException) {
	    		for (IModelMutator mutator : e.getMutators()) {
	    			EventSource source = mutator.getParent();
	    			source.queueEvent(new Event(source, "refreshedRemoteConnectionError"));
	    			if (source instanceof ComponentSyncContext) {
	    				((ComponentSyncContext)source).refreshLastError = e;
	    			}
	    		}
			}
	    	throw cause;
	    } finally {
	    	for (ModelMutator mutator : mutators) {
				ComponentSyncContext context = (ComponentSyncContext)mutator.getParent();
				context.isRefreshing=false;
				context.release();
			}
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("ComponentSyncContext.batchRefresh", traceBegin); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Flags the baseline group nodes of each logged-in, non-disposed context to be resolved:
	 * incoming groups, outgoing groups, or both. No refresh runs here; the dirty nodes are
	 * reloaded by the next one.
	 */
	public static void setResolveBaselines(IComponentSyncContext[] contexts, final boolean resolveIncoming, final boolean resolveOutgoing) {
		if (!resolveIncoming && !resolveOutgoing)
			return;
		for (IComponentSyncContext syncContext : contexts) {					
			ComponentSyncContext context = (ComponentSyncContext)syncContext;
			if (context.getLoggedIn() && !context.isDisposed()) {
				try {
					context.acquire();
					ModelMutator modelMutator = (ModelMutator)context.getModelMutator();
					modelMutator.visit(m->{
						if ((resolveIncoming && m instanceof IncomingBaselineGroupNode) ||
							(resolveOutgoing && m instanceof OutgoingBaselineGroupNode)) {
							BaselineGroupNode baselineNode = (BaselineGroupNode)m;
							// Only nodes that change state are marked dirty, so calling this again
							// with the same flags adds no refresh work.
							if (!baselineNode.getResolve()) {
								baselineNode.setResolve(true);
								baselineNode.markDirty();
							}
						}
					});
				} finally {
					context.release();
				}
			}
		}
	}

	
	@Override
	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Gets the event manager to be used with this context
	 * @return event manager
	 */
	public EventManager getEventManager() {
		// Returns the model's event manager, not the eventManager field set by create.
		return componentSyncModel.eventManager;
	}

	/**
	 * Refreshes the comparison
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	public void refreshCompare(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		refreshCompare(false, monitor);
	}
	 	
	/**
	 * Refreshes the comparison
	 * @param notifyAccept true if accept completed event should also be fired
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	public void refreshCompare(boolean notifyAccept, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Unlike refresh(true, …), only root is marked dirty. On success refreshLastTime is set,
		// and the accept event, when requested, is queued before the completed event.
		long traceBegin = 0;

		if (ModelUtil.TRACE_REFRESH) {
			traceBegin = ModelUtil.logBegin("ComponentSyncContext.refreshCompare " + getLogDescription());
		}		
	    monitor = ModelUtil.monitorFor(monitor);
	    monitor.beginTask(NLS.bind(Messages.ComponentSyncContext_2, getDescription()), 100);
		isRefreshing=true;
	    queueEvent(new Event(this, "refreshedRemoteStarted"));
	    try {		   
	    	acquire();
	    	if (!getLoggedIn()) return;
			if (isDisposed()) return;
			// Marking root, rather than the whole mutator, asks the mutator to recompute the
			// comparison from the root node.
			mutator.markDirty(root);
			mutator.refresh(monitor);
			isRefreshing=false;
			if (notifyAccept)
				queueEvent(new Event(this, "refreshedRemoteAcceptCompleted"));
		    queueEvent(new Event(this, "refreshedRemoteCompleted"));
			refreshLastError = null;
			refreshLastTime = new Date();
		} 
	    catch (MutateException e) {
	    	TeamRepositoryException cause = (TeamRepositoryException) e.getCause(); 
	    	if (cause instanceof ConnectionException || cause instanceof NotLoggedInException || cause instanceof PermissionDeniedException)
			{
	    		refreshLastError = cause;
	    		queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	}
	    	throw cause;
	    } 
	    catch (ConnectionException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;         
	    } catch (NotLoggedInException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;      
	    } catch (PermissionDeniedException e) {
	    	refreshLastError = e;
	    	queueEvent(new Event(this, "refreshedRemoteConnectionError"));
	    	throw e;      	    
	    }	    
	    finally {
	    	isRefreshing=false;
	    	release();
	    	monitor.done();
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("ComponentSyncContext.refreshCompare", traceBegin); //$NON-NLS-1$
			}		
		}
	}
	
	@Override
	public Throwable getRefreshLastError() {
		return refreshLastError;
	}

	@Override
	public Date getRefreshLastTime() {
		return refreshLastTime;
	}
	
	/**
	 * Perform the discard operation
	 * @param selection
	 * @param problemHandler 
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void discardChangeSets(Collection selection, DiscardDilemmaHandler problemHandler,  IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// The monitor has 100 units. It needs a workspace local connection and a selection that
		// belongs only to this context, checked in that order, before anything is discarded.
		checkDisposed();
		monitor = ModelUtil.monitorFor(monitor);
		try {
			acquire();
		    monitor.beginTask(Messages.ComponentSyncContext_34, 100);
		    IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.getSourceConnection());
		    checkContext(selection);
	        // Splits the selection into outgoing activities and everything else. Any element of
	        // the second kind makes the whole call fail before a discard runs.
	        Set result[] = ComponentSyncUtil.filter(selection, new Class[] {IOutgoingRemoteActivity.class, Object.class});
	        if (!(result[1].isEmpty()))
	        	throw new IllegalArgumentException("Outgoing activities expected"); //$NON-NLS-1$
	        // The ticks are split 50 and 50 only when both groups are non-empty; a single group
	        // gets all 100.
	        int ticks = (result[0].size()>0 && result[1].size()>0)?50:100;
	        if (!result[0].isEmpty()) {
	        	IDiscardOperation op = IOperationFactory.instance.getDiscardOperation(problemHandler);
	            op.discard(wcFrom, ComponentSyncUtil.getChangeSetHandles(result[0]));
	            op.run(new SubProgressMonitor(monitor, ticks));
	        }
	        if (!result[1].isEmpty()) {
	        	IDiscardOperation op = IOperationFactory.instance.getDiscardOperation(problemHandler);
	            op.discard(wcFrom, ComponentSyncUtil.getChangeSetHandles(result[1]));
	            op.run(new SubProgressMonitor(monitor, ticks));
	        }
		} finally
		{
			release();
			monitor.done();
		}		
	}

	/**
	 * Sorts the lists 
	 * @param activities
	 * @param referenceHandles
	 */
	@SuppressWarnings("rawtypes")
	public static void sort(List activities, List referenceHandles) {
		// Orders change set nodes by their position in referenceHandles, later positions first;
		// nodes not in the list go to the end. For example, references [A, B, C] order the nodes
		// as C, B, A, followed by any unknown X.
		if (activities.isEmpty()) return;
		// Sized at count / 0.75 so the map can hold every handle without growing at HashMap's
		// default load factor.
		final Map referenceMap = new HashMap((int)(referenceHandles.size()/0.75));
		int index = 0;
		for (Iterator i = referenceHandles.iterator(); i.hasNext();) {
			IChangeSetHandle cs = (IChangeSetHandle) i.next();
			referenceMap.put(cs.getItemId(),index++);
		}
		Collections.sort(activities, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				ChangeSetNode node1 = (ChangeSetNode) o1;
				ChangeSetNode node2 = (ChangeSetNode) o2;
				Integer pos1 = (Integer) referenceMap.get(node1.handle.getItemId());
				Integer pos2 = (Integer) referenceMap.get(node2.handle.getItemId());
				// Unknown nodes compare equal to each other and greater than known ones, and
				// Collections.sort is stable, so unknown nodes keep their relative order at the
				// tail.
				if (pos1==null) {
				    if (pos2==null) {
				        return 0;
				    } else {
				        return 1;
				    }
				} else if (pos2==null) {
				    return -1;
				}
				// Negating the comparison reverses the reference order; the positions are small
				// indexes, so negation cannot overflow.
				return -pos1.compareTo(pos2);
			}
		});		
	}
	
	public static void update(List<ChangeSetNode> updateChangeSets, 
							  List<IChangeSetHandle> newChangeSets, 
							  IConnection teamPlace, 
							  IActivitySource activitySource, 
							  IQueryContext context) {
		// Reconciles the existing nodes with the latest handles. Nodes whose change set is gone
		// are removed; handles without a node get a new one; then the list is ordered and
		// numbered. For example, nodes [a, b] with handles [b, c] remove a, add c, sort to [c, b]
		// and number c=0, b=1.
		Map<UUID, ChangeSetNode> oldChangeSetsRemoved = new HashMap<UUID, ChangeSetNode>();
		Map<UUID, IChangeSetHandle> newChangeSetsCreated = new HashMap<UUID, IChangeSetHandle>();
		for (IChangeSetHandle changeSet : newChangeSets) {
			newChangeSetsCreated.put(changeSet.getItemId(), changeSet);
		}
		for (ChangeSetNode changeSetNode : updateChangeSets) {
			oldChangeSetsRemoved.put(changeSetNode.handle.getItemId(), changeSetNode);
		}
		// After these two passes, oldChangeSetsRemoved holds nodes with no matching handle and
		// newChangeSetsCreated holds handles with no node.
		for (IChangeSetHandle changeSet : newChangeSets) {
			oldChangeSetsRemoved.remove(changeSet.getItemId());
		}
		for (ChangeSetNode changeSetNode : updateChangeSets) {
			newChangeSetsCreated.remove(changeSetNode.handle.getItemId());
		}
		// The query context is told which nodes left and which arrived, and existing nodes for
		// surviving change sets are kept as they are.
		if (!oldChangeSetsRemoved.isEmpty()) {
			List<ChangeSetNode> removed = new ArrayList<ChangeSetNode>(oldChangeSetsRemoved.values());
			updateChangeSets.removeAll(removed);
			context.setRemoved(removed);
		}
		if (!newChangeSetsCreated.isEmpty()) {
			List<ChangeSetNode> added = new ArrayList<ChangeSetNode>();
			for (IChangeSetHandle newChangeSetHandle : newChangeSetsCreated.values()) {
				ChangeSetNode newChangeSetNode = null;
				// The node class follows the source kind. An unexpected source is logged and its
				// handles get no node, so they are missing from the list until a later update.
				if (activitySource instanceof IOutgoingActivitySource) {
					newChangeSetNode = new OutgoingChangeSetNode(teamPlace, newChangeSetHandle, (IOutgoingActivitySource)activitySource);
				} else if (activitySource instanceof IIncomingActivitySource) {
					newChangeSetNode = new IncomingChangeSetNode(teamPlace, newChangeSetHandle, (IIncomingActivitySource)activitySource);
				} else if (activitySource instanceof ISuspendedActivitySource) {
					newChangeSetNode = new SuspendedChangeSetNode(teamPlace, newChangeSetHandle, (ISuspendedActivitySource)activitySource);
				} else {
					StatusUtil.log(ComponentSyncContext.class, "Unexpected activity source: " + activitySource.toString()); //$NON-NLS-1$
				}
				if (newChangeSetNode != null) {
					added.add(newChangeSetNode);
				}
			}
			updateChangeSets.addAll(added);
			context.setAdded(added);
		}
		// New nodes come from a HashMap in no fixed order; sorting by newChangeSets puts every
		// node into the reversed reference order.
		sort(updateChangeSets, newChangeSets);
		// ids are renumbered from 0 after every update; compare depends on these ids.
		int id = 0;
		for (Iterator iActivities = updateChangeSets.iterator(); iActivities.hasNext();) {
			ChangeSetNode node = (ChangeSetNode) iActivities.next();
			node.id = id++;
		}
	}	
	
	@Override
	public int compare(IRemoteActivity activity1,
			IRemoteActivity activity2) {
		// Orders activities by the ids assigned in update, using comparisons rather than
		// subtraction.
		ChangeSetNode node1 = (ChangeSetNode)activity1;
		ChangeSetNode node2 = (ChangeSetNode)activity2;
		return node1.id < node2.id ? -1 : (node1.id == node2.id ? 0 : 1);
	}
	
	private void checkDisposed() {
		if (isDisposed) {
			throw new IllegalStateException("Context has been disposed"); //$NON-NLS-1$;
	    }
	}

	@Override
	public boolean isDisposed()
	{
		return isDisposed;
	}
	
	@Override
	public void dispose() {
		// A second call returns at once. The flag is set inside the acquired section before
		// teardown begins, so operations that call checkDisposed are rejected from then on.
		if (isDisposed) return;		
		try {
			acquire();
			isDisposed = true;
			unhookEvents();
			if (mutator!=null)
				mutator.dispose();
			if (localChangeSource!=null)
				localChangeSource.dispose();
			if (localConflictSource!=null)
				localConflictSource.dispose();
			// Forcing loggedIn false makes refresh and batchRefresh skip this context even if one
			// was already waiting to run.
			loggedIn = false;
			queueEvent(new Event(this, "disposed"));
		} 
		finally 
		{
			release();
		}
	}	
	
	@Override
	public boolean isUnresolved(IRemoteActivity activity) {
		// Only outgoing activities can be unresolved, and only after a refresh has set both
		// reports on root. The component is taken from the change set, so an unavailable change
		// set gives false.
		if (!(activity.getActivitySource() instanceof IOutgoingActivitySource))
			return false;		
		// Both reports are required even though only the logical report is consulted below.
		if (root==null || root.conflictReport==null || root.logicalConflictReport==null)
			return false;
		IChangeSet changeSet=activity.getChangeSet();
		IComponentHandle component = changeSet!=null?changeSet.getComponent():null; 
		if (component==null)
			return false;
		List changes = activity.getChanges();
		for (Iterator iter = changes.iterator(); iter.hasNext();) {
			IRemoteChangeSummary change = (IRemoteChangeSummary) iter.next();
			if (ModelUtil.isUnresolved(root.logicalConflictReport, component, change.getChangeSummary()))
				return true;
		}
		return false;
	}

	@Override
	public boolean isUnresolved(IRemoteChangeSummary change) {
		if (!(change.getActivity().getActivitySource() instanceof IOutgoingActivitySource))
			return false;		
		if (root==null || root.conflictReport==null || root.logicalConflictReport==null)
			return false;
		IChangeSet changeSet=change.getActivity().getChangeSet();
		IComponentHandle component = changeSet!=null?changeSet.getComponent():null; 
		if (component==null)
			return false;
		IChangeSummary changeSummary = change.getChangeSummary();
		return ModelUtil.isUnresolved(root.logicalConflictReport, component, changeSummary);
	}

	@Override
	public boolean isUnresolved(IActivitySource source) {
		// Outgoing and unresolved sources are unresolved when the conflict report lists any
		// conflict for this component; the logical report is not needed here.
		if (!(source instanceof IOutgoingActivitySource) && !(source instanceof IUnresolvedSource))
			return false;		
		if (root==null || root.conflictReport==null)
			return false;
		return !root.conflictReport.getConflictsForComponent(getComponent()).isEmpty();
	}

	@Override
	public boolean isUnresolved(IActivityFolder folder) {
		if (!(folder instanceof IOutgoingActivityFolder))
			return false;		
		if (root==null || root.conflictReport==null || root.logicalConflictReport==null)
			return false;
		IComponentHandle component = folder.getModel().getComponent(); 
		if (component==null)
			return false;
		List<IRemoteChangeSummary> changes = folder.getChanges();
		for (IRemoteChangeSummary changeSummary : changes) {
			if (ModelUtil.isUnresolved(root.logicalConflictReport, component, changeSummary.getChangeSummary()))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasConflict(IRemoteChangeSummary change) {
		// Incoming changes are checked against the free flight report's conflicts for the change.
		// Outgoing changes are checked against the conflicts with it, but only when incoming and
		// outgoing collaborations are the same. Either kind is also in conflict when root reports
		// an n-way conflict on its item.
		if (!(change instanceof IIncomingRemoteChangeSummary) && !(change instanceof IOutgoingRemoteChangeSummary))
			return false;		
		IChangeSummary changeSummary = change.getChangeSummary();
		if (root.freeFlightLogicalConflictReport==null)
			return false;
		IComponentHandle component = getComponent();
		if (change instanceof IIncomingRemoteChangeSummary) {
			if (!ModelUtil.getConflictFor(component, changeSummary, root.freeFlightLogicalConflictReport).isEmpty())
				return true;
		} else if (info.isIncomingAndOutgoingCollaborationSame() && !ModelUtil.getConflictsWith(component, changeSummary, root.freeFlightLogicalConflictReport).isEmpty()) {
			return true;
		}
		// The n-way check runs even when the report lookup above found nothing, including for
		// outgoing changes under a different collaboration.
		if (root.hasNWayConflict(component, changeSummary.item()))
			return true;		
		return false;
	}

	@Override
	public Collection<ILogicalChange> getConflicts(IRemoteChangeSummary change) {
		// Returns the same report entries that hasConflict tests, but not n-way conflicts.
		// Outgoing changes under a different collaboration get an empty list.
		if (!(change instanceof IIncomingRemoteChangeSummary) && !(change instanceof IOutgoingRemoteChangeSummary))
			return Collections.EMPTY_LIST;		
		IChangeSummary changeSummary = change.getChangeSummary();
		if (root.freeFlightLogicalConflictReport==null)
			return Collections.EMPTY_LIST;
		IComponentHandle component = getComponent();
		if (change instanceof IIncomingRemoteChangeSummary) {
			return ModelUtil.getConflictFor(component, changeSummary, root.freeFlightLogicalConflictReport);
		} else if (info.isIncomingAndOutgoingCollaborationSame()) {
			return ModelUtil.getConflictsWith(component, changeSummary, root.freeFlightLogicalConflictReport);		
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public boolean hasConflict(IRemoteActivity activity) {
		// Applies the hasConflict(IRemoteChangeSummary) rules to each change of the activity and
		// stops at the first conflict. The component comes from the change set rather than from
		// the context.
		if (!(activity instanceof IIncomingRemoteActivity) && !(activity instanceof IOutgoingRemoteActivity))
			return false;		
		IChangeSet changeSet=activity.getChangeSet();
		IComponentHandle component = changeSet!=null?changeSet.getComponent():null; 
		if (component==null)
			return false;
		if (root.freeFlightLogicalConflictReport==null)
			return false;
		boolean incoming = activity instanceof IIncomingRemoteActivity;
		for (Iterator iChanges = activity.getChanges().iterator(); iChanges.hasNext();) {
			IRemoteChangeSummary change = (IRemoteChangeSummary) iChanges.next();
			if (incoming) {
				if (!ModelUtil.getConflictFor(component, change.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty())
					return true;
			} else {			
				if (info.isIncomingAndOutgoingCollaborationSame() && !ModelUtil.getConflictsWith(component, change.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty())
					return true;
			}
			if (root.hasNWayConflict(component, change.getChangeSummary().item()))
				return true;		
		}			
		return false;
	}

	@Override
	public boolean hasCorrespondingActivity(IRemoteActivity activity) {
		// True when the activity's change set appears among the change set copies that root's
		// change history sync report lists for its component: the incoming report for incoming
		// activities and the outgoing report for outgoing ones.
		if (!(activity instanceof IIncomingRemoteActivity) && !(activity instanceof IOutgoingRemoteActivity)) {
			return false;
		}
		IChangeSet changeSet = activity.getChangeSet();
		IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
		if (component == null) {
			return false;
		}
		boolean incoming = activity instanceof IIncomingRemoteActivity;
		// A missing report for the activity's direction gives false rather than an error.
		if (incoming && root.incomingChangeHistorySyncReport != null) {
			List<IChangeSetHandle> ports = root.incomingChangeHistorySyncReport.getIncomingChangeSetCopies(component);
			for (Iterator<IChangeSetHandle> iterator = ports.iterator(); iterator.hasNext();) {
				IChangeSetHandle cs = (IChangeSetHandle) iterator.next();
				if (cs.sameItemId(changeSet))
					return true;
			}
		}
		if (!incoming && root.outgoingChangeHistorySyncReport != null) {
			List<IChangeSetHandle> ports = root.outgoingChangeHistorySyncReport.getOutgoingChangeSetCopies(component);
			for (Iterator<IChangeSetHandle> iterator = ports.iterator(); iterator.hasNext();) {
				IChangeSetHandle cs = (IChangeSetHandle) iterator.next();
				if (cs.sameItemId(changeSet))
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasConflict(IActivitySource source) {
		if (!(source instanceof IIncomingActivitySource)
				&& !(source instanceof IOutgoingActivitySource))
			return false;
		// Report conflicts count for incoming sources, and for outgoing ones only when both
		// collaborations are the same; an n-way conflict anywhere in the component counts for
		// both.
		if (source instanceof IIncomingActivitySource || info.isIncomingAndOutgoingCollaborationSame()) {
			ILogicalConflictReport report = root.freeFlightLogicalConflictReport;
			if (report != null
					&& !report.getConflictsForComponent(getComponent()).isEmpty())
				return true;
		}
		if (root.hasNWayConflict(getComponent()))
			return true;
		return false;
	}

	@Override
	public boolean hasConflict(IActivityFolder folder) {
		// Per-change rules match hasConflict(IRemoteChangeSummary), using the folder's model
		// component and stopping at the first conflicting change.
		if (!(folder instanceof IIncomingActivityFolder)
				&& !(folder instanceof IOutgoingActivityFolder))
			return false;
		if (root == null || root.freeFlightLogicalConflictReport == null)
			return false;
		IComponentHandle component = folder.getModel().getComponent();
		if (component == null)
			return false;
		List<IRemoteChangeSummary> changes = folder.getChanges();
		for (IRemoteChangeSummary changeSummary : changes) {
			if (folder instanceof IIncomingActivityFolder) {
				if (!ModelUtil.getConflictFor(component, changeSummary
						.getChangeSummary(),
						root.freeFlightLogicalConflictReport).isEmpty())
					return true;
			} else if (info.isIncomingAndOutgoingCollaborationSame() && !ModelUtil.getConflictsWith(component,
					changeSummary.getChangeSummary(),
					root.freeFlightLogicalConflictReport).isEmpty()) {
				return true;
			}
			if (root.hasNWayConflict(component, changeSummary
					.getChangeSummary().item()))
				return true;
		}
		return false;
	}

	public void setLoggedIn(boolean value) {
		// Queues "loggedIn" only when the value actually changes, so repeated notifications of the
		// same state stay silent.
		try {
			acquire();
			if (loggedIn==value) return;			
			loggedIn = value;
			queueEvent(new Event(this,"loggedIn"));		
		} finally {
			release();			
		}
	}

	public static ComponentSyncContext create(ComponentSyncInfo info, ComponentSyncModel componentSyncModel, EventManager eventManager, IItemCache itemCache, IMultiComponentSyncContext workspaceContext) {	
		// Requires a local connection and throws IllegalStateException without one. The remote
		// facades are used without a null check.
		ComponentSyncContext model = null;
		IConnection outgoingConnection = info.getLocal(); 
		ConnectionFacade remoteIncomingConnection = info.getRemoteIncoming();
		ConnectionFacade remoteOutgoingConnection = info.getRemoteOutgoing();		
	      if (outgoingConnection==null)
	           throw new IllegalStateException();
		ITeamRepository repo = outgoingConnection.teamRepository();
		model = new ComponentSyncContext(componentSyncModel, componentSyncModel.getLocalSynchronizationManager());
		// Called before info is set. The field starts false, so a logged-in repository queues a
		// "loggedIn" event on this new context.
		model.setLoggedIn(repo.loggedIn());
		model.info = info;
		model.localChangeSource = new LocalChangeSource(model, (EventSource)componentSyncModel.getLocalSynchronizationManager());
		model.localConflictSource = new LocalConflictSource(model, (EventSource)componentSyncModel.getLocalSynchronizationManager());
		model.unresolvedSource = new UnresolvedSource(model, componentSyncModel);
		model.localTeamRepository = repo;
		// When a remote repository cannot be obtained, the failure is logged and the local
		// repository is used instead, so both remote repository fields are non-null when create
		// returns.
		try {
			model.remoteIncomingTeamRepository = remoteIncomingConnection.getTeamRepository();
		} catch (TeamRepositoryException e) {		
			ModelUtil.log("Unable to obtain remote team repository " + remoteIncomingConnection.uri + " defaulting to " + repo.getRepositoryURI(), true);
			model.remoteIncomingTeamRepository = repo;
		}
		try {
			model.remoteOutgoingTeamRepository = remoteOutgoingConnection.getTeamRepository();
		} catch (TeamRepositoryException e) {		
			ModelUtil.log("Unable to obtain remote team repository " + remoteOutgoingConnection.uri + " defaulting to " + repo.getRepositoryURI(), true);
			model.remoteOutgoingTeamRepository = repo;
		}
		model.parent = workspaceContext;
		// A non-workspace local connection gives the suspended source a null workspace;
		// getActivitySources then leaves that source out.
		model.suspendedActivitySource = new SuspendedActivitySource(model,
		        outgoingConnection instanceof IWorkspaceConnection?(IWorkspaceConnection)outgoingConnection:null);
		model.root = new CompareToNode(model,outgoingConnection,remoteIncomingConnection,remoteOutgoingConnection,info.getComponent());									
		// The mutator is registered with root as its mutate root before being published, so
		// markDirty(root) and refresh work from the first call.
		IModelMutator mutator = ModelMutatorFactory.create(model, itemCache, eventManager);
		mutator.addMutateRoot(model.root);
		model.mutator = mutator;		
		model.eventManager = eventManager;
		return model;
	}

	public void init() {
		// Hooks listeners and queues "created" once; later calls do nothing.
		if (init)
			return;
		hookEvents();		
		init = true;
		queueEvent(new Event(this,"created"));
	}
		
	void hookEvents() {
		// Requires create to have set eventManager and mutator, and localTeamRepository for the
		// repository listener.
		this.eventManager.add(this);
		repositoryListener= new RepositoryListener(this, localTeamRepository());
		mutatorListener = new MutatorListener(this);
		mutator.addListener(mutatorListener);		
	}

	void unhookEvents() {
		// Reads each field into a local once so the null test and the use see the same value even
		// if another thread changes the field meanwhile.
		EventManager eventManager = this.eventManager;
		if (eventManager!=null)
			eventManager.remove(this);
		RepositoryListener repositoryListener = this.repositoryListener;
		if (repositoryListener!=null)
			repositoryListener.dispose();
		IModelMutator mutator = this.mutator;
		MutatorListener mutatorListener = this.mutatorListener;
		if (mutator!=null && mutatorListener!=null)
			mutator.removeListener(mutatorListener);
		eventManager = null;
		repositoryListener = null;
	}
	
	public void setInitialized() {
		isInitialized = true;
	}

	@Override
	public String getConflictType(IRemoteChangeSummary change, ILogicalChange logicalChange) {
		// Maps the kind of logicalChange and, for kind 1, the conflict type of the
		// ILogicalConflict to a message. Several conflict types use different wording for incoming
		// and outgoing changes. Any unmatched kind or type falls through to
		// ComponentSyncContext_57.
		if (logicalChange.kind()==2)
			return Messages.ComponentSyncContext_38;
		if (logicalChange.kind() == 3)
			return Messages.ComponentSyncContext_39;
		if (logicalChange.kind() == 1) {
			ILogicalConflict conflict = (ILogicalConflict)logicalChange; 
			switch (conflict.conflictType()) {
			case 1:
				return Messages.ComponentSyncContext_40;
			case 2:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_41:Messages.ComponentSyncContext_42;
			case 3:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_43:Messages.ComponentSyncContext_44;
			case 4: 
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_47:Messages.ComponentSyncContext_48;
			case 5:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_45:Messages.ComponentSyncContext_46;
			case 6:
				return Messages.ComponentSyncContext_56;
			case 7:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_52:Messages.ComponentSyncContext_53;
			case 8:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_54:Messages.ComponentSyncContext_55;
			case 9:
				return Messages.ComponentSyncContext_51;
			case 10:
				return change instanceof IIncomingRemoteChangeSummary?Messages.ComponentSyncContext_49:Messages.ComponentSyncContext_50;
			}
		}
		return Messages.ComponentSyncContext_57;
	}

	@Override
	public Collection<ILogicalChange> getMergeConflict(IRemoteChangeSummary change) {
		// Reads the logical conflict report rather than the free flight one. Incoming changes get
		// the conflicts for them, outgoing ones the conflicts with them, regardless of
		// collaboration.
		if (!(change instanceof IIncomingRemoteChangeSummary) && !(change instanceof IOutgoingRemoteChangeSummary))
			return Collections.EMPTY_LIST;		
		if (root.logicalConflictReport==null)
			return Collections.EMPTY_LIST;
		IComponentHandle component = getComponent();
		IChangeSummary changeSummary = change.getChangeSummary();		
		if (change instanceof IIncomingRemoteChangeSummary) {
			return ModelUtil.getConflictFor(component, changeSummary, root.logicalConflictReport);
		} else {			
			return ModelUtil.getConflictsWith(component, changeSummary, root.logicalConflictReport);
		}		
	}
	
	public boolean setCollaboration(ConnectionFacade remoteIncoming, ConnectionFacade remoteOutgoing) {
		// A null facade means "use the local connection" for that direction. The method always
		// returns true.
		try {
			acquire();
			if (remoteIncoming==null) {
				remoteIncoming = new ConnectionFacade(getOutgoingConnection());
			}
			try {
				remoteIncomingTeamRepository = remoteIncoming.getTeamRepository();						
			} catch (TeamRepositoryException e) {
				//ignore
			}
			// If getTeamRepository throws, the field keeps its previous value; only a null value
			// falls back to the local repository.
			if (remoteIncomingTeamRepository==null) {
				remoteIncomingTeamRepository = localTeamRepository;
			}
			if (remoteOutgoing==null) {
				remoteOutgoing = new ConnectionFacade(getOutgoingConnection());
			}
			try {
				remoteOutgoingTeamRepository = remoteOutgoing.getTeamRepository();						
			} catch (TeamRepositoryException e) {
				//ignore
			}
			if (remoteOutgoingTeamRepository==null) {
				remoteOutgoingTeamRepository = localTeamRepository;
			}
			// A new info object is built from the current component and local connection, so
			// concurrent readers of the volatile field see either the old or the new info, never a
			// mix.
			ComponentSyncInfo newInfo = new ComponentSyncInfo(getComponent(),info.getLocal(),remoteIncoming,remoteOutgoing);
		    // Registration with the event manager is dropped before info and the root's
		    // descriptors change and restored once both are updated.
		    if (eventManager!=null) eventManager.remove(this);
			info = newInfo;
			root.setRemoteConnectionDescriptor(remoteIncoming, remoteOutgoing);
		    if (eventManager!=null) eventManager.add(this);
		} finally {
			release();
		}
		return true;
	}

	@Override
	public boolean isDefaultIncomingCollaboration() {
		// Compares the root's incoming target with the flow node of the local workspace's default
		// accept flow. Both absent counts as the default. A non-workspace local connection raises
		// IllegalArgumentException.
		IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.getSourceConnection());		
	    IFlowEntry defaultAcceptFlow = wcFrom.getFlowTable().getDefaultAcceptFlow();
	    IFlowNodeHandle defaultFlowTarget = defaultAcceptFlow==null?null:defaultAcceptFlow.getFlowNode();
		return root.toIncoming==null?defaultFlowTarget==null:this.root.toIncoming.sameItemId(defaultFlowTarget);
	}

	@Override
	public boolean isDefaultOutgoingCollaboration() {
		IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.getSourceConnection());		
	    IFlowEntry defaultDeliverFlow = wcFrom.getFlowTable().getDefaultDeliverFlow();
	    IFlowNodeHandle defaultFlowTarget = defaultDeliverFlow==null?null:defaultDeliverFlow.getFlowNode();
		return root.toOutgoing==null?defaultFlowTarget==null:this.root.toOutgoing.sameItemId(defaultFlowTarget);
	}
	
	@Override
	public IBaseline getLocalBaseline() {
		return root.fromBasis;
	}

	@Override
	public boolean isAtLocalBaseline() {
		// Defaults to true when there is no workspace, no component, or the lookup fails.
		boolean isAtBaseline = true;
		IWorkspaceConnection wc = getOutgoingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo info = wc.getComponentInfo(componentHandle);
				
				isAtBaseline = !info.isHierarchyDivergedFromBasis();
			} catch (Exception e) {
				// Failures because the item or component is absent from the workspace are expected
				// and not logged; any other failure is logged, and the method still reports true.
				if(!(e instanceof ItemNotFoundException) && !(e instanceof ComponentNotInWorkspaceException)) {
					StatusUtil.log(ComponentSyncContext.class, e);
				}
			}
		}
		return isAtBaseline;
	}

	@Override
	public boolean isDivergedFromBasis() {
		// Unlike isAtLocalBaseline, this tests divergence of the component itself rather than its
		// hierarchy. Every failure is ignored and gives false.
		IWorkspaceConnection wc = getOutgoingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo info = wc.getComponentInfo(componentHandle);
				return info.isDivergedFromBasis();
			} catch (Exception e) {
				// ignore
			}
		}
		return false;		
	}
	
	@Override
	public IBaseline getRemoteIncomingBaseline() {
		return root.toIncomingBasis;
	}

	@Override
	public boolean isIncomingTargetAtIncomingBaseline() {
		// Same rules as isAtLocalBaseline but for the incoming team place, and every failure is
		// ignored rather than logged. The outgoing variants below follow the same pattern.
		boolean isAtBaseline = true;	
		IWorkspaceConnection wc = getRemoteIncomingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo componentInfo = wc.getComponentInfo(componentHandle);
				isAtBaseline = !componentInfo.isHierarchyDivergedFromBasis();
			} catch (Exception e) {
				// ignore
			}
		}
		return isAtBaseline;
		
	}

	@Override
	public boolean isIncomingTargetDivergedFromBasis() {
		IWorkspaceConnection wc = getRemoteIncomingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo componentInfo = wc.getComponentInfo(componentHandle);
				return componentInfo.isDivergedFromBasis();
			} catch (Exception e) {
				// ignore
			}
		}
		return false;
		
	}
		
	@Override
	public IBaseline getRemoteOutgoingBaseline() {
		return root.toOutgoingBasis;
	}

	@Override
	public boolean isOutgoingTargetAtOutgoingBaseline() {
		boolean isAtBaseline = true;	
		IWorkspaceConnection wc = getRemoteOutgoingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo componentInfo = wc.getComponentInfo(componentHandle);
				isAtBaseline = !componentInfo.isHierarchyDivergedFromBasis();
			} catch (Exception e) {
				// ignore
			}
		}
		return isAtBaseline;
		
	}

	@Override
	public boolean isOutgoingTargetDivergedFromBasis() {
		IWorkspaceConnection wc = getRemoteOutgoingTeamPlace();
		IComponentHandle componentHandle = getComponent();
		if (wc != null && componentHandle != null) {
			try {
				ICurrentComponentInfo componentInfo = wc.getComponentInfo(componentHandle);
				return componentInfo.isDivergedFromBasis();
			} catch (Exception e) {
				// ignore
			}
		}
		return false;
		
	}

	@Override
	public void addGenericListener(IListener listener) {
		// One listener is registered for five event names. removeGenericListener must list the
		// same names, or a listener remains attached to the missing ones.
		addGenericListener("autoSaveCompleted", listener);	
		addGenericListener("currentActivity", listener);	
		addGenericListener("loggedIn", listener);					
		addGenericListener("refreshedRemoteCompleted", listener);					
		addGenericListener("refreshedRemoteProgress", listener);
	}

	@Override
	public void removeGenericListener(IListener listener) {
		removeGenericListener("autoSaveCompleted", listener);	
		removeGenericListener("currentActivity", listener);	
		removeGenericListener("loggedIn", listener);					
		removeGenericListener("refreshedRemoteCompleted", listener);
		removeGenericListener("refreshedRemoteProgress", listener);
	}

	@Override
	public boolean hasChanges() {
		// 4369 is 0x1111, so every bit tested by hasChanges(int) is set.
		return hasChanges(4369);
	}

	@Override
	public boolean hasChanges(int consideredSourcesFilter) {
		boolean result = false;
		// Bit 0x1 covers local changes. A missing local change source counts as no changes rather
		// than an error.
		if ((consideredSourcesFilter & 1)!=0) {
			ILocalChangeSource source = getLocalChangeSource();
   		    result|=source!=null && source.size()!=0;
		}
		// Bit 0x100 selects both the outgoing source here and the incoming source below; bit
		// 0x1000 selects the suspended source.
		if ((consideredSourcesFilter & 0x100)!=0) {
			result|=getOutgoingActivitySource().size()!=0;
		}
		if ((consideredSourcesFilter & 0x100)!=0) {
			result|=getIncomingActivitySource().size()!=0;
		}
		if ((consideredSourcesFilter & 0x1000)!=0) {
			result|=getSuspendedActivitySource().size()!=0;
		}
   		return result;
	}
	
	@Override
	public boolean hasInheritedChanges() {
		return hasInheritedChanges(4369);
	}

	@Override
	public boolean hasInheritedChanges(int consideredSourcesFilter) {
		// Recursive over getChildren, so it is true when any descendant context shown under this
		// one has changes under the same filter.
		Iterator iterator = getChildren().iterator();
		while (iterator.hasNext()) {
			IComponentSyncContext child = (IComponentSyncContext) iterator.next();
			if (child.hasChanges(consideredSourcesFilter) || child.hasInheritedChanges(consideredSourcesFilter))
				return true;				
		}
		return false;
	}
	
	@Override
	public IUpdateReport getConflictReport() {
		// root is read into a local once so the null test and the field access use the same
		// object. The three report getters below do the same.
		CompareToNode root = this.root;
		return root!=null?root.conflictReport:null; 
	}
	
	@Override
	public ILogicalConflictReport getLogicalConflictReport() {
		CompareToNode root = this.root;
		return root!=null?root.logicalConflictReport:null; 
	}
	
	@Override
	public IChangeHistorySyncReport getIncomingChangeHistorySyncReport() {
		CompareToNode root = this.root;
		return root!=null?root.incomingChangeHistorySyncReport:null; 		
	}
	
	@Override
	public IChangeHistorySyncReport getOutgoingChangeHistorySyncReport() {
		CompareToNode root = this.root;
		return root!=null?root.outgoingChangeHistorySyncReport:null; 
	}
	
	private void newCheckInOperationStart(UUID checkin, Collection<? extends ILocalChange> changes) {
	    // The changes are copied so the caller can reuse its collection. A second checkin under
	    // the same id replaces the first entry, and a null id registers nothing and queues no
	    // event.
	    if (checkin==null) return;
	    changes = new ArrayList(changes);
	    synchronized (checkins) {
	        checkins.put(checkin, changes);
	    }
        queueEvent(new Event(this, "refreshedRemoteProgress"));
	}
	
	private void newCheckInOperationEnd(UUID checkin, Collection<? extends ILocalChange> changes) {
	    // Removes the entry whatever collection is passed, and queues the same progress event so
	    // that decorations showing the checkin are cleared.
	    if (checkin==null) return;
	    synchronized (checkins) {
	        checkins.remove(checkin);
	    }
        queueEvent(new Event(this, "refreshedRemoteProgress"));
	}

	@Override
	public void deliver(Collection outgoingActivities, DeliverDilemmaHandler handler, IProgressMonitor monitor)
			throws TeamRepositoryException, FileSystemException {
		// Delegates to the model, which handles delivery across contexts.
		getComponentSyncModel().deliver(outgoingActivities, handler, monitor);
	}

	@Override
	public ICurrentPatch getCurrentPatch() {
		return info.getCurrentPatch();
	}
	
	@Override
	public long getAcceptQueueSize() {
		return info.getAcceptQueueSize();
	}

	@Override
	public ILocalConflictSource getLocalConflictSource() {
		return localConflictSource;
	}

	@Override
	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	@Override
	public List<IComponentSyncContext> getChildren() {
		// Returns the sync contexts of this component's direct subcomponents. It is empty when
		// hierarchies are hidden, when there is no workspace context or component, or when the
		// hierarchy lists no children. At most one matching context per child component is
		// returned.
		if (!ComponentSyncUtil.shouldShowComponentHierarchies()) {
			return Collections.emptyList();
		}
		List<IComponentSyncContext> children = new ArrayList<IComponentSyncContext>();
		if (getWorkspaceSyncContext() == null || getComponent() == null) {
			return children;
		}
		IComponentHierarchyResult hierarchy =
				getWorkspaceSyncContext().getLocal().getComponentHierarchy(Collections.singletonList(this.getComponent()));
		Map<UUID, Collection<IComponentHandle>> parentToChildrenMap = hierarchy.getParentToChildrenMap();
		// Only the direct children recorded for this component in the local workspace hierarchy
		// are candidates.
		Collection<IComponentHandle> candidateChildren = parentToChildrenMap.get(this.getComponent().getItemId());
		if (candidateChildren == null) {
			return children;
		}
		
		// validateChild drops this component itself and any child that is also one of its
		// ancestors, so a cycle cannot list a component under itself.
		Collection<IComponentHandle> filteredChildren = new ArrayList<>(candidateChildren.size());
		for (IComponentHandle candidate : candidateChildren) {
			if (validateChild(candidate)) {
				filteredChildren.add(candidate);
			}
		}
		
		Map<UUID, List<IComponentSyncContext>> componentSyncContexts =
				getComponentSyncModel().getComponentSyncContexts(getWorkspaceSyncContext().getLocal(), filteredChildren);
		IWorkspace myIncomingWorkspace = getIncomingActivitySource().getWorkspace();
		IWorkspace myOutgoingWorkspace = getOutgoingActivitySource().getWorkspace();
		for (Collection<IComponentSyncContext> allContextsForComponent : componentSyncContexts.values()) {
			// Simplest matching case, they match by item ID
			for (IComponentSyncContext childContext : allContextsForComponent) {
				IWorkspace childIncomingWorkspace = childContext.getIncomingActivitySource().getWorkspace();
				IWorkspace childOutgoingWorkspace = childContext.getOutgoingActivitySource().getWorkspace();
				// When all flows are modeled, a child context must match both the incoming and the
				// outgoing workspace, and a null workspace matches only a null one. Otherwise
				// either workspace matching is enough. The first matching context ends the search
				// for that component.
				if (getComponentSyncModel().isModelingAllFlows()) {
					boolean incomingMatch =
							(childIncomingWorkspace != null) ? childIncomingWorkspace.sameItemId(myIncomingWorkspace) : myIncomingWorkspace == null;
					boolean outgoingMatch =
							(childOutgoingWorkspace != null) ? childOutgoingWorkspace.sameItemId(myOutgoingWorkspace) : myOutgoingWorkspace == null;
					if (incomingMatch && outgoingMatch) {
						children.add(childContext);
						break;
					}
				}
				else {
					if (childIncomingWorkspace != null
							&& childIncomingWorkspace.sameItemId(getIncomingActivitySource().getWorkspace())) {
						children.add(childContext);
						break;
					}
					if (childOutgoingWorkspace != null
							&& childOutgoingWorkspace.sameItemId(getOutgoingActivitySource().getWorkspace())) {
						children.add(childContext);
						break;
					}
				}
			}
		}
		return children;
	}

	@Override
	public void visitComponentHierarchy(IComponentHierarchyVisitor visitor) {		
		// The visitor receives this context first, even when hierarchies are hidden, and then one
		// matching context for each descendant component at any depth, using the same matching
		// rules as getChildren.
		visitor.visit(this);
		if (!ComponentSyncUtil.shouldShowComponentHierarchies()) {
			return;
		}
		if (getWorkspaceSyncContext() == null || getComponent() == null) {
			return;
		}
		// Unlike getChildren, the whole subtree is used, and candidates are not passed through
		// validateChild.
		Collection<IComponentHandle> componentsInHierarchy = getDescendantComponentsInHierarchy();
		if (componentsInHierarchy.isEmpty()) {
			return;
		}
		Map<UUID, List<IComponentSyncContext>> componentSyncContexts =
				getComponentSyncModel().getComponentSyncContexts(getWorkspaceSyncContext().getLocal(), componentsInHierarchy);
		IWorkspace myIncomingWorkspace = getIncomingActivitySource().getWorkspace();
		IWorkspace myOutgoingWorkspace = getOutgoingActivitySource().getWorkspace();
		for (List<IComponentSyncContext> allContextsForComponent : componentSyncContexts.values()) {
			// Simplest matching case, they match by item ID
			for (IComponentSyncContext childContext : allContextsForComponent) {
				IWorkspace childIncomingWorkspace = childContext.getIncomingActivitySource().getWorkspace();
				IWorkspace childOutgoingWorkspace = childContext.getOutgoingActivitySource().getWorkspace();
				if (getComponentSyncModel().isModelingAllFlows()) {
					boolean incomingMatch =
							(childIncomingWorkspace != null) ? childIncomingWorkspace.sameItemId(myIncomingWorkspace) : myIncomingWorkspace == null;
					boolean outgoingMatch =
							(childOutgoingWorkspace != null) ? childOutgoingWorkspace.sameItemId(myOutgoingWorkspace) : myOutgoingWorkspace == null;
					if (incomingMatch && outgoingMatch) {
						visitor.visit(childContext);
						break;
					}
				}
				else {
					if (childIncomingWorkspace != null
							&& childIncomingWorkspace.sameItemId(getIncomingActivitySource().getWorkspace())) {
						visitor.visit(childContext);
						break;
					}
					if (childOutgoingWorkspace != null
							&& childOutgoingWorkspace.sameItemId(getOutgoingActivitySource().getWorkspace())) {
						visitor.visit(childContext);
						break;
					}
				}
			}
		}
	}

	/**
	 * @return {@link Collection} of {@link IComponentHandle} representing the descendant Components of {@link #getComponent()}.
	 */
	private Collection<IComponentHandle> getDescendantComponentsInHierarchy() {
		// Collects the components below this one by walking the local workspace hierarchy.
		// Collection starts at the first node for this component, and the result is deduplicated
		// by item id. It is empty when this component has no direct children.
		IComponentHierarchyResult hierarchy = getWorkspaceSyncContext().getLocal().getComponentHierarchy(Collections.singletonList(this.getComponent()));
		Map<UUID, Collection<IComponentHandle>> parentToChildrenMap = hierarchy.getParentToChildrenMap();
		Collection<IComponentHandle> candidateChildren = parentToChildrenMap.get(this.getComponent().getItemId());
		if (candidateChildren == null) {
			return Collections.emptyList();
		}
		
		final UUID parentComponentId = getComponent().getItemId();
		final Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
		// Single-element array so the anonymous visitor can change the flag.
		final boolean[] visitStarted = {false};

		SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {

			@Override
			public boolean stopAllVisiting() {
				return false;
			}

			@Override
			public boolean visit(IHierarchyNode node) {
				// A second visit to this component's node is not descended into, which stops a
				// cycle through it from repeating the subtree.
				if (node.getComponentHandle().getItemId().equals(parentComponentId)) {
					if (visitStarted[0]) {
						return false;
					}
					visitStarted[0] = true;
				}
				else if (visitStarted[0] && node.getAncestorPath().contains(parentComponentId)) {
					// A node whose own id is already in its ancestor path lies on a cycle; it is
					// neither collected nor descended into.
					if (node.getAncestorPath().contains(node.getComponentHandle().getItemId())) {
						return false;						
					}
					
					result.put(node.getComponentHandle().getItemId(), node.getComponentHandle());
				}
				else if (visitStarted[0]) {
					// Once collection has started, nodes outside this component's subtree are not
					// descended into.
					return false;
				}
				
				return true;
			}
		});
		
		return result.values();
	}
	
	@Override
	public boolean detectCycle() {
		// Walks the whole local hierarchy. The first node found for this component records its
		// cycle flag; nodes for it are not descended into.
		if (getWorkspaceSyncContext() == null) {
			return false;
		}
		IWorkspaceConnection connection = getWorkspaceSyncContext().getLocal();
		// A null argument asks for the hierarchy of every component in the workspace, not just
		// this one.
		IComponentHierarchyResult hierarchy = connection.getComponentHierarchy(null);
		final boolean[] cycleDetected = { false };
		SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
			@Override
			public boolean stopAllVisiting() {
				return cycleDetected[0];
			}
			@Override
			public boolean visit(IHierarchyNode node) {
				// stopAllVisiting reports true once a cycle is found, so a later node for this
				// component that is not in a cycle cannot reset the result to false.
				if (node.getComponentHandle().sameItemId(ComponentSyncContext.this.getComponent())) {
					cycleDetected[0] = node.isInCycle();
					return false;
				}
				return true;
			}
		});
		
		return cycleDetected[0];
	}
	
	private boolean validateChild(final IComponentHandle child) {
		// Rejects this component itself and any child that appears in the ancestor path of a node
		// for this component, because listing such a child would form a cycle.
		if (child.sameItemId(getComponent())) {
			// Prevent from self-comparison
			return false;
		}
		
		// Uses the full workspace hierarchy, because the child may be an ancestor through any
		// path.
		IComponentHierarchyResult hierarchy = getWorkspaceSyncContext().getLocal().getComponentHierarchy(null);
		final boolean[] childSeen = { false };
		SubcomponentCommonUtils.visitHierarchy(hierarchy, new SubcomponentCommonUtils.IHierarchyVisitor() {
			@Override public boolean stopAllVisiting() { 
				return childSeen[0]; 
			};

			@Override public boolean visit(IHierarchyNode node) {
				if (node.getComponentHandle().sameItemId(ComponentSyncContext.this.getComponent())) {
					// found the current node, see if it has the child as an ancestor
					if (node.getAncestorPath().contains(child.getItemId())) {
						// Setting the flag ends the walk through stopAllVisiting. Nodes for this
						// component are not descended into, whether or not they match.
						childSeen[0] = true;
					}
					return false;
				}
				return true;
			}
		});
		
		return !childSeen[0];
	}
}
