/*
 * Holds the synchronization state of one component between a local ("from") connection and a
 * remote ("to") connection, and runs the SCM operations that change that state. The static create
 * method wires the pieces: a CompareToNode root, an optional SuspendedNode, local-change and
 * unresolved sources, and a model mutator that recomputes those nodes once they are marked dirty;
 * the repository and mutator listeners are hooked last. Most operations check disposal, bracket
 * their work with acquire and release, mark the affected nodes dirty, and queue named events such
 * as "refreshedRemoteCompleted" for listeners. A synchronized checkins map records check-ins in
 * flight, so the isCheckinIn queries can report them while they run.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.MutatorListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.RepositoryListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutatorFactory;
import com.ibm.team.filesystem.rcp.core.operations.DiscardDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.DiscardOperation;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.filesystem.rcp.core.operations.UndoChangesOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Events are queued through the inherited EventSource, whose parent is the local synchronization
 * manager passed to the private constructor.
 */
public class ComponentSyncContext extends EventSource implements IComponentSyncContext {
	/**
	 * Component associated with this context
	 */
	ComponentSyncInfo info;

    
	/**
	 * The flow model associated with ALL components
	 */
	ComponentSyncModel componentSyncModel;
    
	/**
	 * Container workspace context
	 */
	IMultiComponentSyncContext parent;
    
    /**
     * Root of current changes
     */
    CompareToNode root;
    
    /**
     * Second mutate root. It exists only when the from connection is a workspace connection that
     * holds the component, and is null otherwise; a null value also keeps the suspended source out
     * of getActivitySources.
     */
    SuspendedNode suspendedNode;
    
    /**
     * Holds local changes plus the auto check-in armed flag and last error. The commit methods
     * update those two: success clears the error and arms, and a failure in autoCommitLocalChanges
     * records the error and disarms.
     */
    LocalChangeSource localChangeSource;
    
    /**
     * Walked folder by folder by isUnresolved(IUnresolvedSource).
     */
    UnresolvedSource unresolvedSource;
    
    /**
     * Internal change Model
     */
    IModelMutator mutator;
    
    /**
     * Created by create for every context, even when no SuspendedNode exists, so
     * getSuspendedActivitySource returns it regardless.
     */
    SuspendedActivitySource suspendedActivitySource;
    
    /**
     * Events
     */
    EventManager eventManager;
    
    /**
     * Listeners
     */
    RepositoryListener repositoryListener;
    
    /**
     * Kept so unhookEvents can remove the same listener it added to the mutator.
     */
    MutatorListener mutatorListener;
    
    /**
     * State
     */
    volatile boolean isInitialized;
    /**
     * While false, refresh, refreshCompare, refreshSuspendedActivities and markDirty return
     * without touching the mutator. It changes through setLoggedIn and is cleared by dispose.
     */
    volatile boolean loggedIn;
    
    /**
     * Set under the lock by dispose and read by checkDisposed at the start of the guarded
     * operations.
     */
    volatile boolean isDisposed;
    /**
     * Raised at the start of refresh and refreshCompare and lowered in their finally blocks; it is
     * volatile because isRefreshing reads it without the lock.
     */
    volatile boolean isRefreshing;
    
    /**
     * Repository of the from connection, which falls back to the to connection when there is no
     * from side; set in create.
     */
    ITeamRepository teamRepository;
    
    /**
     * Only ConnectionException and NotLoggedInException are stored here, and a successful refresh
     * or refreshCompare clears it.
     */
    volatile Throwable refreshLastError;
    
    /**
     * Set only by a successful refreshCompare, so it stays null until the first one.
     */
    volatile Date refreshLastTime;

    /**
     * Maps an item id to a copy of the local changes being checked in under it. The key is a
     * change set id for commitLocalChanges and a component id for autoCommitLocalChanges, which is
     * why the isCheckinIn methods look up both. Every access synchronizes on the map itself.
     */
    HashMap<UUID, Collection<ILocalChange>> checkins = new HashMap<UUID, Collection<ILocalChange>>();
    
    /**
     * Private, so instances come only from create, which fills in every field after construction.
     * The manager is cast to EventSource and becomes the parent, and "created" is queued before
     * any field is set.
     */
    private ComponentSyncContext(ILocalSynchronizationManager manager) {
        super((EventSource)manager);
    	queueEvent(new Event(this, "created")); //$NON-NLS-1$
    }

    /**
     * Narrows a connection for operations that need a workspace. Any other connection, including
     * null, raises IllegalArgumentException.
     */
    static IWorkspaceConnection checkWorkspaceConnection(IConnection connection) {
        if (!(connection instanceof IWorkspaceConnection)) {
            throw new IllegalArgumentException("Workspace only operation"); //$NON-NLS-1$
        }
        return (IWorkspaceConnection) connection;
    }
    
    /**
     * An empty selection passes. Otherwise ComponentSyncUtil.getContexts must yield exactly one
     * context, and that context must be this instance by identity. A selection that spans two
     * contexts, or that belongs to one foreign context, throws IllegalArgumentException.
     */
    void checkContext(Collection selection) {
        if (selection.isEmpty()) {
            return;
        }
        Set contexts = ComponentSyncUtil.getContexts(selection);
        if (contexts.size() == 1 && contexts.iterator().next() == this) {
            return;
        }
        throw new IllegalArgumentException("Selection does not exclusively belong to this context"); //$NON-NLS-1$
    }

    /**
     * Returns 0 when there is no root; several methods treat 0 as having no component.
     */
    public int getType() {
    	return root != null ? root.componentFlowType : 0;
    }
    
    public IComponent getComponent() {
    	return info != null ? info.getComponent() : null;
    }
    
    /**
     * Type values 1, 2, 3 and 6 answer true. Every other value answers false, including 0 for a
     * context without a root.
     */
    public boolean isLocal() {
        switch(getType()) {
        case 1:
        case 2:
        case 3:
        case 6:
            return true;
        }
        return false;
    }
    
    public ComponentSyncInfo getComponentSyncInfo() {
    	return info;
    }
    
    public IComponentSyncModel getComponentSyncModel() {
    	return componentSyncModel;
    }
    
    public boolean isInitialized() {
        return isInitialized;
    }
    
    public boolean getLoggedIn() {
        return loggedIn;
    }

    /**
     * Returns a fresh list that callers may change. The root's sources come first, and the
     * suspended source is appended only when a SuspendedNode exists and the type is not 1. Without
     * a root the shared immutable empty list comes back.
     */
    public List getActivitySources() {
        if (root == null) {
            return Collections.EMPTY_LIST;
        }
        List list = new ArrayList();
        list.addAll(root.activitySources);
        if (getType() != 1 && 
        		suspendedNode != null) {
            list.add(suspendedActivitySource);
        }
        return list;
    }
    
    public IIncomingActivitySource getIncomingActivitySource() {
        return root != null ? root.toWorkspaceNode : null;
    }
    
    public IOutgoingActivitySource getOutgoingActivitySource() {
        return root != null ? root.fromWorkspaceNode : null;
    }
    
    public ISuspendedActivitySource getSuspendedActivitySource() { 
        return this.suspendedActivitySource;
    }
    
    /**
     * Unlike the activity-source getters, this method and the next three read root without a null
     * check, so they require a context built by create.
     */
    public IConnection getIncomingConnection() {
    	return root.teamPlaceTo;
    }
    
    public IConnection getOutgoingConnection() {
    	return root.teamPlaceFrom;
    }
    
    
    /**
     * Returns null instead of throwing when the incoming connection is not a workspace connection;
     * checkWorkspaceConnection is the throwing form.
     */
    public IWorkspaceConnection getIncomingTeamPlace() {
        return root.teamPlaceTo instanceof IWorkspaceConnection ? (IWorkspaceConnection)root.teamPlaceTo : null;
    }
    
    public IWorkspaceConnection getOutgoingTeamPlace() {
    	return root.teamPlaceFrom instanceof IWorkspaceConnection ? (IWorkspaceConnection)root.teamPlaceFrom : null;
    }
    
    public IWorkspaceSyncContext getWorkspaceSyncContext() {
    	return parent instanceof IWorkspaceSyncContext ? (IWorkspaceSyncContext) parent : null;
    }

    public IMultiComponentSyncContext getParentContext() {
    	return parent;
    }
    
    public ILocalChangeSource getLocalChangeSource() {
    	return localChangeSource;
    }
    
    public IUnresolvedSource getUnresolvedSource() {
    	return unresolvedSource;
    }
    
    /**
     * A null change set counts as inactive.
     */
    public boolean isActive(IRemoteActivity activity) {
    	IChangeSet changeSet = activity.getChangeSet();
    	return changeSet != null ? changeSet.isActive() : false;
    }
    
    /**
     * True while a check-in is running into this activity's change set or, through auto check-in,
     * into its component. The activity must be a ChangeSetNode because its handle field is read
     * directly. Both keys are looked up inside one synchronized block, so the answer reflects a
     * single state of the map.
     */
    public boolean isCheckinIn(IRemoteActivity activity) {
    	if (! (activity instanceof IOutgoingRemoteActivity)) {
    		return false;
    	}
    	UUID uuid = ((ChangeSetNode)activity).handle.getItemId();
    	UUID uuid2 = null;
    	IActivitySource src = activity.getActivitySource();
    	if (src != null) {
	    	IComponentSyncContext model = src.getModel();
	    	if (model != null) {
	        	IComponentHandle component = model.getComponent();
	        	if (component != null) {
	        		uuid2 = component.getItemId();
	        	}
	    	}
    	}
    	
		synchronized (checkins) {
	    	if (checkins.containsKey(uuid)) {
	    		return true;
	    	}
	    	if (uuid2 != null) {
	    		return checkins.containsKey(uuid2);
	    	}
		}
    	return false;
    }
    
    /**
     * Narrower than the activity form. The folder counts only if a local change checked in under
     * the change set id, or else under the component id, targets the same item as one of the
     * folder's summaries. Example: a pending check-in of file F into change set C makes the folder
     * of C that lists F answer true, and a sibling folder without F answer false.
     */
    public boolean isCheckinIn(IActivityFolder folder) {
    	if (! (folder instanceof IOutgoingActivityFolder)) {
    		return false;
    	}
    	IRemoteActivity activity = folder.getActivity();
    	List<IRemoteChangeSummary> changes = activity.getChanges(folder);
    	UUID uuid = ((ChangeSetNode)activity).handle.getItemId();
    	IComponentHandle cHandle = null;
    	IActivitySource src = activity.getActivitySource();
    	if (src != null) {
	    	IComponentSyncContext model = src.getModel();
	    	if (model != null) {
	    		cHandle = model.getComponent();
	    	}
    	}
		// The list is fetched under the lock and scanned after it. It is the private copy that
		// NewCheckInOperationStart stored, and no code here modifies it after storing.
		Collection<ILocalChange> localChanges; 
		synchronized (checkins) {
			localChanges = checkins.get(uuid);
	    	if (localChanges == null && cHandle != null) {
	    		localChanges = checkins.get(cHandle.getItemId());
	    	}
		}
		
    	if (localChanges != null) {
    		for (Iterator<IRemoteChangeSummary> i = changes.iterator(); i.hasNext();) {
	    		IRemoteChangeSummary change = i.next();
	    		IVersionableHandle handle = ((ChangeSummaryNode) change).handle;
    			for (Iterator iterator = localChanges.iterator(); iterator.hasNext();) {
					ILocalChange local = (ILocalChange) iterator.next();
					IVersionableHandle target = local.getTarget();
					if (target != null && target.sameItemId(handle)) {
						return true;
					}
				}
			}
    	}
    	return false;
    }
    
    /**
     * Single-summary form of the same lookup: true when a pending local change targets the
     * summary's item. The change set id key wins, and the component id is consulted only when that
     * key has no entry.
     */
    public boolean isCheckinIn(IRemoteChangeSummary change) {
    	if (! (change instanceof IOutgoingRemoteChangeSummary)) {
    		return false;
    	}
    	UUID uuid = ((ChangeSetNode)change.getActivity()).handle.getItemId();
    	UUID uuid2 = null;
    	IActivitySource src = change.getActivity().getActivitySource();
    	if (src != null) {
	    	IComponentSyncContext model = src.getModel();
	    	if (model != null) {
	        	IComponentHandle component = model.getComponent();
	        	if (component != null) {
	        		uuid2 = component.getItemId();
	        	}
	    	}
    	}

    	IVersionableHandle handle = ((ChangeSummaryNode)change).handle;
		Collection<ILocalChange> changes; 
		synchronized (checkins) {
	    	changes = checkins.get(uuid);
	    	if (changes == null && uuid2 != null) {
	    		changes = checkins.get(uuid2);
	    	}
		}
    	if (changes != null) {
			for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
				ILocalChange local = (ILocalChange) iterator.next();
				IVersionableHandle target = local.getTarget();
				if (target != null && target.sameItemId(handle)) {
					return true;
				}
			}
    	}
    	return false;
    }
    
    public String getSummary(IRemoteActivity activity) {
    	return getLabel(activity);
    }
    
    /**
     * Uses the change set comment. When the comment is empty, or the change set is null, the first
     * work item's summary stands in. Example: comment "" with work items [W1, W2] yields W1's
     * summary, and comment "" with no work items yields "".
     */
    public static String getLabel(IRemoteActivity activity) {
    	IChangeSet changeSet = activity.getChangeSet();
    	String label = changeSet != null ? changeSet.getComment() : "";
    	if ("".equals(label)) { //$NON-NLS-1$
    		List workItems = activity.getWorkItems();
    		if (workItems.size() > 0) {
    			IFileSystemWorkItem workItem = (IFileSystemWorkItem) workItems.get(0);
    			return workItem.getSummary();
    		}
    	}
    	return label;
    }
    
    /**
     * Compares against the workspace's current change set for this component. Activities of an
     * OutgoingWorkspaceNode are checked on the from connection and all others on the to
     * connection; that connection must be a workspace connection, or IllegalArgumentException
     * follows.
     */
    public boolean isCurrent(IRemoteActivity activity) {
    	if (getType() == 0) {
    		return false;
    	}
    	ChangeSetNode node = (ChangeSetNode)activity;
    	IWorkspaceConnection wc = checkWorkspaceConnection(activity.getActivitySource() instanceof OutgoingWorkspaceNode ? root.teamPlaceFrom : root.teamPlaceTo);
    	IChangeSetHandle changeSet = wc.getCurrentChangeSet(getComponent());
    	if (changeSet != null) {
    		return changeSet.sameItemId(node.handle);
    	}
    	return false;
   }
    
    public void commitLocalChanges(IOutgoingRemoteActivity activity, Collection localChanges, CommitDilemmaHandler commitProblemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
            acquire();
            IWorkspaceConnection wc = checkWorkspaceConnection(root.teamPlaceFrom);
            
            ChangeSetNode node = (ChangeSetNode) activity;
            // Marked dirty before the check-in, so the node stays dirty for the next refresh even
            // when the operation throws.
            mutator.markDirty(node);
        
            // addCounterParts widens the selection, and the widened collection is both checked in
            // and recorded in checkins.
            localChanges = ModelUtil.addCounterParts(localChanges);
            ILocalChange[] toCommit = (ILocalChange[]) localChanges.toArray(new ILocalChange[localChanges.size()]);
            try {
            	// Registers the check-in under the change set id so that isCheckinIn reports it
            	// while the operation runs. The finally block removes the entry whether or not the
            	// operation succeeds.
            	NewCheckInOperationStart(node.handle.getItemId(), localChanges);
            	new NewCheckInOperation(wc, getComponent(), node.handle, toCommit, commitProblemHandler).run(monitor);
            	// Reached only after a successful check-in; it clears any auto check-in error and
            	// re-arms auto check-in.
            	localChangeSource.setAutoCheckinLastError(null);
        		localChangeSource.setAutoCheckinArmed(true);
            } finally {
            	NewCheckInOperationEnd(node.handle.getItemId(), localChanges);
            }
        } finally {
            release();
        }
    }
    
    /**
     * Delegates with userRequest true, so failures propagate and success re-arms auto check-in.
     */
    public void autoCommitLocalChanges(Collection localChanges, boolean close, CommitDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	autoCommitLocalChanges(localChanges, close, true, problemHandler, monitor);
    }

    /**
     * Checks local changes in without naming a target change set, optionally closes the change
     * sets the operation committed to, and marks their outgoing nodes dirty. With userRequest
     * false the run is automatic: it is skipped while auto check-in is disarmed, and checked
     * failures are recorded rather than thrown.
     */
    public void autoCommitLocalChanges(Collection localChanges, boolean close, boolean userRequest, CommitDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
            acquire();
            // Work is 10 ticks per local change plus 10 for closing. Example: 3 changes with close
            // set give 40 ticks, 30 for the check-in and 10 for closing.
            int closeChangeSetsTicks = close ? 10 : 0;
            monitor.beginTask(Messages.ComponentSyncContext_5, localChanges.size() * 10 + closeChangeSetsTicks);
            // The early return happens inside the outer try, so the lock is still released and the
            // monitor closed, and no checkins entry has been made yet.
            if (!userRequest && !getLocalChangeSource().isAutoCheckinArmed()) {
            	return;
            }
            // The workspace comes from the sync info, not from the root's from connection, and the
            // checkins entry is keyed by component id instead of change set id.
            IWorkspaceConnection teamPlace = info.getLocal();
            NewCheckInOperationStart(getComponent().getItemId(), localChanges);
            try {
                NewCheckInOperation commitOp = new NewCheckInOperation(teamPlace, getComponent(), (ILocalChange[]) localChanges.toArray(new ILocalChange[localChanges.size()]), "", problemHandler); //$NON-NLS-1$
                commitOp.run(new SubProgressMonitor(monitor, localChanges.size() * 10));
                // Only committed change sets that already appear as outgoing activities are marked
                // dirty. A change set with no node yet is skipped here.
                for (Iterator iterator = commitOp.getCommittedChangeSets().iterator(); iterator.hasNext();) {
                    IChangeSetHandle changeSet = (IChangeSetHandle) iterator.next();
                	ChangeSetNode node = findOutgoingActivity(changeSet);
                	if (node != null) {
                		mutator.markDirty(node);
                	}
                }
                if (close) {
                    teamPlace.closeChangeSets(commitOp.getCommittedChangeSets(), new SubProgressMonitor(monitor, closeChangeSetsTicks));
                }
                if (userRequest) {
                	localChangeSource.setAutoCheckinLastError(null);
                	localChangeSource.setAutoCheckinArmed(true);
                	// notify the auto commit listeners that the user has done something
                	AutoCommitManager.getInstance().userCommitted();
                }
            } catch (FileSystemClientException e) {
            	// Any failure disarms auto check-in, so later automatic runs return early until a
            	// user-requested check-in succeeds. Checked exceptions are swallowed for automatic
            	// runs, while runtime exceptions are always rethrown.
            	localChangeSource.setAutoCheckinLastError(e);
            	localChangeSource.setAutoCheckinArmed(false);
            	if (userRequest) throw e;
            } catch (TeamRepositoryException e) {
            	localChangeSource.setAutoCheckinLastError(e);
            	localChangeSource.setAutoCheckinArmed(false);
            	if (userRequest) throw e;
            } catch (RuntimeException e) {
            	localChangeSource.setAutoCheckinLastError(e);
            	localChangeSource.setAutoCheckinArmed(false);
            	throw e;
            } finally {
            	// Clears the check-in entry and queues "autoSaveCompleted" after success and after
            	// failure alike. The disarmed early return exits before this try and queues
            	// nothing.
            	NewCheckInOperationEnd(getComponent().getItemId(), localChanges);
    			queueEvent(new Event(this, "autoSaveCompleted")); //$NON-NLS-1$
            }
        } finally {
            release();
            monitor.done();
        }
    }

    /**
     * Linear search of the outgoing source by change set item id, returning null when nothing
     * matches. It requires a root, since getOutgoingActivitySource returns null without one.
     */
    ChangeSetNode findOutgoingActivity(IChangeSetHandle changeSet) {
    	List activities = getOutgoingActivitySource().getActivities();
        for (Iterator iActivities = activities.iterator(); iActivities.hasNext();) {
            ChangeSetNode node = (ChangeSetNode) iActivities.next();
            if (changeSet.sameItemId(node.handle)) {
            	return node;
            }
        }
        return null;
    }
    
    /**
     * Returns the first active outgoing change set that already contains a change to the local
     * change's target item. A null input, a missing outgoing source or no match gives null, and a
     * local change without a target never matches.
     */
    IChangeSetHandle findActiveLocalChangeSet(ILocalChange localChange) {
    	if (localChange == null) return null;
    	IOutgoingActivitySource source = getOutgoingActivitySource();
    	if (source == null) return null;
		IVersionableHandle sharedItem = localChange.getTarget();
        for (Iterator iActivities = source.getActivities().iterator(); iActivities.hasNext();) {
        	IRemoteActivity activity = (IRemoteActivity) iActivities.next();
			if (! isActive(activity)) continue;
			IChangeSet changeSet = activity.getChangeSet();
			if (changeSet == null) return null;
			List changes = changeSet.changes();
			for (Iterator changesIter = changes.iterator(); changesIter.hasNext();) {
				IChange change = (IChange) changesIter.next();
				IVersionableHandle item = change.item();
				if (sharedItem != null && sharedItem.sameItemId(item)) {
					return changeSet;
				}
			}
        }
    	return null;
    }
    
    /**
     * Creates a new change set on the from workspace, checks the widened local changes into it,
     * and adds an outgoing node for it directly to the root. Of 100 ticks, 30 go to creation and
     * 40 to the check-in. With no local changes only an empty change set is created and the auto
     * check-in state is left alone. Unlike commitLocalChanges, it makes no checkins entry.
     */
    public IOutgoingRemoteActivity createActivityLocalChanges(Collection localChanges, boolean setCurrent, CommitDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
        	acquire();
        	monitor.beginTask(Messages.ComponentSyncContext_6, 100);
    		IWorkspaceConnection wc = checkWorkspaceConnection(root.teamPlaceFrom);
    		IComponent component = getComponent();
            localChanges = ModelUtil.addCounterParts(localChanges);
            ILocalChange[] toCommit = (ILocalChange[]) localChanges.toArray(new ILocalChange[localChanges.size()]);
            IChangeSetHandle changeSet = null;
            changeSet= wc.createChangeSet(component, "", setCurrent, new SubProgressMonitor(monitor, 30)); //$NON-NLS-1$
            if (toCommit.length != 0) {
            	new NewCheckInOperation(wc, component, changeSet, toCommit, problemHandler).run(new SubProgressMonitor(monitor, 40));
            	localChangeSource.setAutoCheckinLastError(null);
            	localChangeSource.setAutoCheckinArmed(true);
            }
            OutgoingChangeSetNode node = root.addActivity(changeSet);
    		// The same event that marks the start and end of a check-in tells listeners the tree
    		// has gained a node.
    		queueEvent(new Event(this, "refreshedRemoteProgress")); //$NON-NLS-1$
    		return node;
        } finally {
        	release();
        	monitor.done();
        }
    }
    
    /**
     * Outgoing and suspended sources map to the from connection, and incoming sources to the to
     * connection. Any other source leaves the connection null, and checkWorkspaceConnection then
     * throws IllegalArgumentException.
     */
    public IWorkspaceConnection getTeamPlace(IActivitySource source) {
    	IConnection connection = null;
    	if (source instanceof IOutgoingActivitySource || source instanceof ISuspendedActivitySource) { 
    		connection = root.teamPlaceFrom;
    	} else if (source instanceof IIncomingActivitySource){
    		connection = root.teamPlaceTo;
    	}
    	IWorkspaceConnection wc = checkWorkspaceConnection(connection);
    	return wc;
    }
    
    /**
     * Marks the node dirty before writing so the next refresh reloads the comment. The activity
     * must be a ChangeSetNode, and the comment is written through the workspace manager of this
     * context's repository.
     */
    public void setComment(final IRemoteActivity activity, final String reason, IProgressMonitor monitor) throws TeamRepositoryException {
    	checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
        	acquire();
        	ChangeSetNode node = (ChangeSetNode)activity;
            mutator.markDirty(node);
    		SCMPlatform.getWorkspaceManager(teamRepository).setComment(activity.getChangeSetHandle(), reason, monitor);
        } finally {
        	release();
        }
    }
    
    /**
     * Moves the selected change summaries into a single outgoing change set. That is a new change
     * set when activity is null, or otherwise the given activity's change set. A target that is
     * not outgoing returns without doing anything, summaries from other contexts are skipped, and
     * each item id is moved only once.
     */
    public void relocate(Collection summaries, IRemoteActivity activity, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
        	acquire();
        	monitor.beginTask(Messages.ComponentSyncContext_8, 100);
    		IWorkspaceConnection wc = checkWorkspaceConnection(root.teamPlaceFrom);
    		IChangeSetHandle activeChangeSet = null;
    		if (activity == null) {
    			activeChangeSet= wc.createChangeSet(getComponent(), new SubProgressMonitor(monitor, 15));
    		} else {
    			IActivitySource targetSource = activity.getActivitySource();
    			if (!(targetSource instanceof IOutgoingActivitySource))
    				return;
    			activeChangeSet = ((ChangeSetNode)activity).handle;
    			monitor.worked(15);
    		}
    		// relocateChanges takes three parallel lists, so each accepted summary adds one entry
    		// to targets, sources and items, keeping them aligned by index. Example: items I1 from
    		// C1, I2 from C2 and I1 again from C3 yield targets [T, T], items [I1, I2] and sources
    		// [C1, C2]; the set drops the second I1.
    		HashSet relocations = new HashSet();
    		List<IChangeSetHandle> sources = new ArrayList<IChangeSetHandle>();
    		List<IChangeSetHandle> targets = new ArrayList<IChangeSetHandle>();
    		List<IVersionableHandle> items = new ArrayList<IVersionableHandle>();
    		
    		for (
    			Iterator iter = summaries.iterator(); iter.hasNext();)
    		{
    			IRemoteChangeSummary summary = (IRemoteChangeSummary) iter.next();
    			IRemoteActivity source = summary.getActivity();
    			if (source.getActivitySource().getModel() != this) {
    				continue;
    		    }
    			ChangeSetNode changeSetNode = (ChangeSetNode) summary.getActivity();
    			IChangeSetHandle sourceChangeSet = changeSetNode.handle;
    			IChangeSummary changeSummary = summary.getChangeSummary();
    			if (relocations.add(changeSummary.item().getItemId())) {
    				targets.add(activeChangeSet);
    				sources.add(sourceChangeSet);
    				items.add(changeSummary.item());
    			}
    		}
    		// The whole model is marked dirty because both the source and target change sets
    		// changed. Progress reports 15, 40 and 5 of the 100 ticks, and done() closes the rest.
    		wc.relocateChanges(targets, items, sources, new SubProgressMonitor(monitor, 40));
            mutator.markDirty();
            monitor.worked(5);
        } finally {
        	release();
        	monitor.done();
        }    	
    }
    
    /**
     * Undoes the selected change summaries within their change sets on the from workspace. They
     * are grouped so that one UndoChangesOperation covers every change set.
     */
    public void discardChanges(Collection summaries, UndoDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
        	acquire();
        	monitor.beginTask(Messages.ComponentSyncContext_9, 1000);
    		IWorkspaceConnection wc = checkWorkspaceConnection(root.teamPlaceFrom);
    		// Groups IChange values by the change set handle of their activity, so handles that
    		// are equal keys share one list. Example: S1 and S2 from C1 plus S3 from C2 give {C1:
    		// [S1, S2], C2: [S3]}.
    		Hashtable<IChangeSetHandle, List<IChange>> changeSetToSummaries = new Hashtable<IChangeSetHandle, List<IChange>>();
    		
    		for (
    			Iterator iter = summaries.iterator(); iter.hasNext();)
    		{
    			IRemoteChangeSummary summary = (IRemoteChangeSummary) iter.next();
    			ChangeSetNode changeSetNode = (ChangeSetNode) summary.getActivity();
    			IChangeSetHandle activeChangeSet = changeSetNode.handle;
    			List<IChange> summariesToUndo = changeSetToSummaries.get(activeChangeSet); 
    			if (summariesToUndo == null) {
    				summariesToUndo = new ArrayList<IChange>();
    		    	changeSetToSummaries.put(activeChangeSet, summariesToUndo);
    			}
		   		summariesToUndo.add(summary.getChange());
    		}
    		
    		UndoChangesOperation undoOp= new UndoChangesOperation(wc, problemHandler);
	    	for (java.util.Iterator<Map.Entry<IChangeSetHandle, List<IChange>>> i = changeSetToSummaries.entrySet().iterator(); i.hasNext();) {
	    		Map.Entry<IChangeSetHandle, List<IChange>> entry = i.next();
    			IChangeSetHandle activeChangeSet = entry.getKey();
    			List<IChange> changesToUndo = entry.getValue();
	    		undoOp.addChangesToUndo(activeChangeSet, changesToUndo);               
	    	}
    		undoOp.run(new SubProgressMonitor(monitor, 1000));
            // The whole model is marked dirty after the undo, since changes may have left several
            // change sets.
            mutator.markDirty();
        } finally {
        	release();
        	monitor.done();
        }    	
    }
    
    public ITeamRepository teamRepository() {
    	return teamRepository;
    }
    
    /**
     * With a flow type the component name is used. Without one the outgoing source's name is used,
     * which requires that source to exist.
     */
    public String getDescription() {
    	if (getType() != 0) {
    		return getComponent().getName();
    	}
    	else {
    		return getOutgoingActivitySource().getName();
    	}
    }
    
    /**
     * Builds a trace label such as "(context Comp Local-Remote type 3 repo:
     * uri,user,state,timeout)". The component and connection parts appear only when the type is
     * not 0, and the repository part only when a repository is set.
     */
    private String getLogDescription() {
    	String description = "(context "; //$NON-NLS-1$
    	if (getType() != 0) {
    		description+= getComponent().getName() + " "; //$NON-NLS-1$
    		if (info.getLocalConnection() != null) {
    			description+= info.getLocalConnection().getName() + "-"; //$NON-NLS-1$
    		}
    		if (info.getRemote() != null) {
    			description+= info.getRemote().getName() + " "; //$NON-NLS-1$
    		}
    	}
    	description+= "type " + getType(); //$NON-NLS-1$
    	ITeamRepository repo = teamRepository();
    	if (repo != null) {
    		description+= " repo: " + repo.getRepositoryURI() + "," + repo.getUserId() + "," + repo.getState() + "," + repo.getConnectionTimeout();  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    	}
    	description+= ")"; //$NON-NLS-1$
    	return description;
    }
    
    /**
     * Recomputes the context through the mutator. A full refresh first calls the argument-less
     * markDirty, as relocate and discardChanges do; otherwise the refresh covers whatever was
     * already marked. Connection and login failures are stored, announced with
     * "refreshedRemoteConnectionError" and rethrown, while other exceptions pass through
     * unrecorded.
     */
    public void refresh(boolean full, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	long traceBegin = 0;
    	if (ModelUtil.TRACE_REFRESH) {
    		traceBegin = ModelUtil.logBegin("ComponentSyncContext.refresh full " + full + " " + getLogDescription());  //$NON-NLS-1$//$NON-NLS-2$
    	}
        monitor= ModelUtil.monitorFor(monitor);
    	monitor.beginTask(full ? NLS.bind(Messages.ComponentSyncContext_4, getDescription()) : NLS.bind(Messages.ComponentSyncContext_3, getDescription()), 100);
    	// The flag is raised and the start event queued before the lock is taken, so listeners see
    	// the refresh as started even while it waits on another operation.
    	isRefreshing = true;
		queueEvent(new Event(this, "refreshedRemoteStarted")); //$NON-NLS-1$
        try {
	        acquire();
	        // Checked only after the lock is held, so a dispose that ran while this call waited is
	        // seen here.
	        if(! getLoggedIn() || isDisposed()) {
	            return;
	        }
	        if (full) {
		        mutator.markDirty();
	        }
	        mutator.refresh(new SubProgressMonitor(monitor, 100));
	    	isRefreshing = false;
			refreshLastError = null;
			queueEvent(new Event(this, "refreshedRemoteCompleted")); //$NON-NLS-1$
        } catch (ConnectionException e) {
        	refreshLastError = e;
    		queueEvent(new Event(this, "refreshedRemoteConnectionError")); //$NON-NLS-1$
        	throw e;
        } catch (NotLoggedInException e) {
        	refreshLastError = e;
    		queueEvent(new Event(this, "refreshedRemoteConnectionError")); //$NON-NLS-1$
        	throw e;
        } finally {
        	isRefreshing = false;
	        release();
	        monitor.done();
	    	if (ModelUtil.TRACE_REFRESH) {
	    		ModelUtil.logEnd("ComponentSyncContext.refresh", traceBegin);  //$NON-NLS-1$
	    	}
        }
    }
    
    public boolean isRefreshing() {
    	return isRefreshing;
    }
    
    /**
     * Marks one element dirty without refreshing; the mark takes effect at the next refresh. It
     * throws when disposed and does nothing while logged out.
     */
    public void markDirty(IMutate element) {
    	long traceBegin = 0;
    	if (ModelUtil.TRACE_REFRESH) {
    		traceBegin = ModelUtil.logBegin("ComponentSyncContext " + getLogDescription() + " setDirty : " + element); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	checkDisposed();
        try {
	        acquire();
	        if(! getLoggedIn()) {
	            return;
	        }
    		mutator.markDirty(element);
        } finally {
	        release();
	    	if (ModelUtil.TRACE_REFRESH) {
	    		ModelUtil.logEnd("ComponentSyncContext.setDirty", traceBegin); //$NON-NLS-1$
	    	}
       }
    }

    /**
     * Returns the shared model's event manager, not the eventManager field that hookEvents stores.
     */
    public EventManager getEventManager() {
        return componentSyncModel.eventManager;
    }

    public void refreshCompare(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	refreshCompare(false, monitor);
    }
    
    /**
     * Works like a non-full refresh but always marks the root dirty, leaving the suspended node
     * alone, and on success also records refreshLastTime. notifyAccept adds a
     * "refreshedRemoteAcceptCompleted" event ahead of "refreshedRemoteCompleted".
     */
    public void refreshCompare(boolean notifyAccept, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	long traceBegin = 0;
    	if (ModelUtil.TRACE_REFRESH) {
    		traceBegin = ModelUtil.logBegin("ComponentSyncContext.refreshCompare " + getLogDescription());  //$NON-NLS-1$
    	}
        monitor= ModelUtil.monitorFor(monitor);
    	monitor.beginTask(NLS.bind(Messages.ComponentSyncContext_2, getDescription()), 100);
    	isRefreshing = true;
		queueEvent(new Event(this, "refreshedRemoteStarted")); //$NON-NLS-1$
        try {
	        acquire();
	        if(! getLoggedIn() || isDisposed()) {
	            return;
	        }
    		mutator.markDirty(root);
            mutator.refresh(monitor);
	    	isRefreshing = false;
	    	if (notifyAccept) {
	    		queueEvent(new Event(this, "refreshedRemoteAcceptCompleted")); //$NON-NLS-1$
	    	}
			queueEvent(new Event(this, "refreshedRemoteCompleted")); //$NON-NLS-1$
			refreshLastError = null;
			refreshLastTime = new Date();
        } catch (ConnectionException e) {
        	refreshLastError = e;
    		queueEvent(new Event(this, "refreshedRemoteConnectionError")); //$NON-NLS-1$
        	throw e;
        } catch (NotLoggedInException e) {
        	refreshLastError = e;
    		queueEvent(new Event(this, "refreshedRemoteConnectionError")); //$NON-NLS-1$
        	throw e;
        } finally {
        	isRefreshing = false;
	        release();
	        monitor.done();
	    	if (ModelUtil.TRACE_REFRESH) {
	    		ModelUtil.logEnd("ComponentSyncContext.refreshCompare", traceBegin);  //$NON-NLS-1$
	    	}
        }
    }
    
    public Throwable getRefreshLastError() {
    	return refreshLastError;
    }
    
    public Date getRefreshLastTime() {
    	return refreshLastTime;
    }
    
    /**
     * Adds the selected incoming change sets to an accept operation without running it; the caller
     * runs it. Both connections must be workspace connections, the type must not be 1, and the
     * selection must belong to this context and contain only incoming activities.
     */
    public void prepareAcceptOperation(IAcceptOperation acceptOperation, Collection selection, IProgressMonitor monitor) throws FileSystemClientException {
        checkDisposed();
        checkNonPrivate();
    	monitor= ModelUtil.monitorFor(monitor);
        try {
        	acquire();
            monitor.beginTask(Messages.ComponentSyncContext_31, 100);
            IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.teamPlaceFrom);
            checkWorkspaceConnection(root.teamPlaceTo);
            checkContext(selection);
            // Anything that lands in the second set, that is anything not matched as an incoming
            // activity, causes rejection.
            Set[] result = ComponentSyncUtil.filter(selection, new Class[]{IIncomingRemoteActivity.class, Object.class});
            if (!result[1].isEmpty()) {
                throw new IllegalArgumentException("Incoming activities expected"); //$NON-NLS-1$
            }
            // ModelUtil.sort receives the selected handles and a reference list. The reference is
            // the root's incomingChangeSetHandles when there is no sync info, and otherwise the
            // component's incoming change sets from the change history report.
            List changeSetHandles = ComponentSyncUtil.getChangeSetHandles(result[0]);
            List reference;
            if (info == null) {
            	reference = root.incomingChangeSetHandles;
            } else {
            	reference = root.changeHistorySyncReport.incomingChangeSets(getComponent());
            }
            List incoming = ModelUtil.sort(changeSetHandles, reference);
            monitor.worked(10);
            acceptOperation.acceptCombined(wcFrom, root.changeHistorySyncReport, Collections.EMPTY_LIST, incoming);
        } finally {
           release();
           monitor.done();
        }
    }
    
    /**
     * Accepts the given change sets into the from workspace and runs the operation immediately,
     * announcing 125 ticks.
     */
    public void acceptPatch(List changeSets, AcceptDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
            monitor.beginTask(Messages.ComponentSyncContext_33, 125);
            IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.teamPlaceFrom);
            IAcceptOperation acceptOperation = IEclipseFileSystemManager.instance.getAcceptOperation(problemHandler);
            acceptOperation.acceptChangeSets(wcFrom, changeSets);
            acceptOperation.run(monitor);
        } finally {
            monitor.done();
        }
   }
    
    /**
     * Discards the selected outgoing change sets from the from workspace. Every selected element
     * must be an outgoing activity of this context, or IllegalArgumentException is thrown.
     */
    public void discardChangeSets(Collection selection, DiscardDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        checkDisposed();
        monitor= ModelUtil.monitorFor(monitor);
        try {
            acquire();
            monitor.beginTask(Messages.ComponentSyncContext_34, 100);
            IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.teamPlaceFrom);
            checkContext(selection);
            Set[] result = ComponentSyncUtil.filter(selection, new Class[]{IOutgoingRemoteActivity.class, Object.class});
            if (!result[1].isEmpty()) {
                throw new IllegalArgumentException("Outgoing activities expected"); //$NON-NLS-1$
            }
            // Uses 50 ticks for each set when both are non-empty, and 100 for the single set that
            // runs otherwise.
            int ticks = result[0].size() > 0 && result[1].size() > 0 ? 50 : 100;
            if (!result[0].isEmpty()) {
                new DiscardOperation(wcFrom, ComponentSyncUtil.getChangeSetHandles(result[0]), problemHandler).run(new SubProgressMonitor(monitor, ticks));
            }
            if (!result[1].isEmpty()) {
                new DiscardOperation(wcFrom, ComponentSyncUtil.getChangeSetHandles(result[1]), problemHandler).run(new SubProgressMonitor(monitor, ticks));
            }
        } finally {
            release();
            monitor.done();
        }
    }
    
    /**
     * Orders activities by the change history report's incoming or outgoing change sets for this
     * component. With no activities, or no report, the list is left untouched.
     */
    public void sort(List activities, boolean isIncoming) {
        if (activities.isEmpty()) {
            return;
        }
        IChangeHistorySyncReport report = root.changeHistorySyncReport;
        if (report == null) {
        	return;
        }
        List reference;
        if (isIncoming) {
        	reference = report.incomingChangeSets(getComponent());
        } else {
        	reference = report.outgoingChangeSets(getComponent());
        }
        sort(activities, reference);
    }
    
    /**
     * Sorts in place so that activities at later positions in referenceHandles come first.
     * Activities missing from the reference go last and keep their relative order, because
     * Collections.sort is stable. Example: reference [A, B, C] gives A=0, B=1, C=2, so activities
     * [A, X, C] become [C, A, X].
     */
    public void sort(List activities, List referenceHandles) {
        if (activities.isEmpty()) {
            return;
        }
        // The capacity is size / 0.75 so the map does not grow while filling; for example, 12
        // handles give an initial capacity of 16.
        final Map referenceMap = new HashMap((int) (referenceHandles.size() / 0.75)); //sized for the default load factor
        int index = 0;
        for (Iterator i = referenceHandles.iterator(); i.hasNext();) {
            IChangeSetHandle cs = (IChangeSetHandle) i.next();
            referenceMap.put(cs.getItemId(), index++);
        }   
        Collections.sort(activities, new Comparator() {
            public int compare(Object o1, Object o2) {
                ChangeSetNode node1 = (ChangeSetNode) o1;
                ChangeSetNode node2 = (ChangeSetNode) o2;
                // Both nodes must be ChangeSetNode instances. Lookup is by item id, so a handle
                // need not be the same object as the one in the reference list.
                Integer pos1 = (Integer) referenceMap.get(node1.handle.getItemId());
                Integer pos2 = (Integer) referenceMap.get(node2.handle.getItemId());
                if (pos1 == null) {
                    return pos2 == null ? 0 : 1;
                }
                if (pos2 == null) {
                    return -1;
                }
                //descending order
                return -pos1.compareTo(pos2);
            }
        });
    }

	/**
	 * Orders nodes by their numeric id, ascending, using comparisons rather than subtraction, so
	 * large ids cannot overflow the result.
	 */
	public int compare(IRemoteActivity activity1, IRemoteActivity activity2) {
		ChangeSetNode node1 = (ChangeSetNode) activity1;
		ChangeSetNode node2 = (ChangeSetNode) activity2;
		return node1.id < node2.id ? -1 : node1.id == node2.id ? 0 : 1;
	}
    
    private void checkDisposed() {  	
        if(isDisposed) {
            throw new IllegalStateException("Context has been disposed"); //$NON-NLS-1$
        }
    }
    
    /**
     * Rejects contexts whose flow type is 1; prepareAcceptOperation calls it.
     */
    private void checkNonPrivate() {
    	if (getType() == 1) {
            throw new IllegalStateException("Context is private"); //$NON-NLS-1$
    	}
    }

    public boolean isDisposed() {
        return isDisposed;
    }
    
    /**
     * A second call returns at once. The flag is set first, under the lock, so later calls to
     * checkDisposed fail. Listeners are unhooked before the mutator and the local change source
     * are disposed.
     */
    public void dispose() {
        if(isDisposed) {
            return;
        }
        try {
            acquire();
            isDisposed = true;
            unhookEvents();
            if(mutator != null) {
                mutator.dispose();
            }
            if (localChangeSource != null) {
            	localChangeSource.dispose();
            }
            loggedIn = false; // stop further refresh attempts
            queueEvent(new Event(this, "disposed")); //$NON-NLS-1$
        } finally {
            release();
        }
    }
    
    /**
     * True when any change of an outgoing activity is unresolved in the logical conflict report
     * for the change set's component. Incoming activities, missing reports, and activities without
     * a change set or component answer false.
     */
    public boolean isUnresolved(IRemoteActivity activity) {
        if (!(activity.getActivitySource() instanceof IOutgoingActivitySource)) {
            return false;
        }
        if (root == null || root.conflictReport == null || root.logicalConflictReport == null) {
            return false;
        }
    	IChangeSet changeSet = activity.getChangeSet();
    	IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
        if (component == null) {
            return false;
        }
    	List changes = activity.getChanges();
        for (Iterator iter = changes.iterator(); iter.hasNext();) {
        	IRemoteChangeSummary change = (IRemoteChangeSummary) iter.next();
        	if (ModelUtil.isUnresolved(root.logicalConflictReport, component, change.getChangeSummary())) {
                return true;
        	}
        }
        return false;
    }
    
    public boolean isUnresolved(IRemoteChangeSummary change) {
        if (! (change.getActivity().getActivitySource() instanceof IOutgoingActivitySource)) {
            return false;
        }
        if (root == null || root.conflictReport == null || root.logicalConflictReport == null) {
            return false;
        }
    	IChangeSet changeSet = change.getActivity().getChangeSet();
    	IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
        if (component == null) {
            return false;
        }
        IChangeSummary changeSummary = change.getChangeSummary();
    	return ModelUtil.isUnresolved(root.logicalConflictReport, component, changeSummary);
    }
    
    /**
     * Walks the folders and answers true at the first one whose items carry conflict items or
     * patches.
     */
    public boolean isUnresolved(IUnresolvedSource source) {
    	if (source instanceof IUnresolvedSource) {
    		IUnresolvedSource unresolved = source;
        	Collection<IUnresolvedFolder> folders = unresolved.getFolders();
        	for (Iterator iterator = folders.iterator(); iterator.hasNext();) {
    			IUnresolvedFolder folder = (IUnresolvedFolder) iterator.next();
    			if (isUnresolved(folder)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Coarser than the other forms: for outgoing or unresolved sources only, true when the update
     * conflict report lists any conflict for this component.
     */
    public boolean isUnresolved(IActivitySource source) {
        if (! (source instanceof IOutgoingActivitySource) && !(source instanceof IUnresolvedSource)) {
            return false;
        }
        if (root == null || root.conflictReport == null) {
            return false;
        }
        return !root.conflictReport.getConflictsForComponent(getComponent()).isEmpty();
    }

    public boolean isUnresolved(IActivityFolder folder) {
        if (! (folder instanceof IOutgoingActivityFolder)) {
            return false;
        }
        if (root == null || root.conflictReport == null || root.logicalConflictReport == null) {
            return false;
        }
    	IChangeSet changeSet = folder.getActivity().getChangeSet();
    	IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
        if (component == null) {
            return false;
        }
    	List changes = folder.getActivity().getChanges(folder);
        for (java.util.Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IRemoteChangeSummary changeSummary = (IRemoteChangeSummary) iChanges.next();
            if (ModelUtil.isUnresolved(root.logicalConflictReport, component, changeSummary.getChangeSummary())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Looks up free-flight logical conflicts for one summary, on this context's component.
     * Incoming summaries use getConflictFor and outgoing ones getConflictsWith. Other summary
     * kinds, or a missing report, give the shared empty list; a root is required.
     */
    public Collection<ILogicalChange> hasConflict(IRemoteChangeSummary change) {
        if (! (change instanceof IIncomingRemoteChangeSummary) && !(change instanceof IOutgoingRemoteChangeSummary)) {
            return Collections.EMPTY_LIST;
        }
        IChangeSummary changeSummary = change.getChangeSummary();
    	
    	if (root.freeFlightLogicalConflictReport == null) return Collections.EMPTY_LIST;
    	
    	IComponentHandle component = getComponent();
    	if (change instanceof IIncomingRemoteChangeSummary) {
    		return ModelUtil.getConflictFor(component, changeSummary, root.freeFlightLogicalConflictReport);
    	} else {
    		return ModelUtil.getConflictsWith(component, changeSummary, root.freeFlightLogicalConflictReport);
    	}
    }
    
    /**
     * Applies the same incoming/outgoing split across every change of the activity, taking the
     * component from the change set. It stops at the first change that has a conflict.
     */
    public boolean hasConflict(IRemoteActivity activity) {
        if (!(activity instanceof IIncomingRemoteActivity) && !(activity instanceof IOutgoingRemoteActivity)) {
            return false;
        }
    	IChangeSet changeSet = activity.getChangeSet();
    	IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
        if (component == null) {
            return false;
        }
    	if (root.freeFlightLogicalConflictReport == null) return false;
    	boolean incoming = activity instanceof IIncomingRemoteActivity;
    	List changes = activity.getChanges();
        for (java.util.Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IRemoteChangeSummary change = (IRemoteChangeSummary) iChanges.next();
            if (incoming) {
            	if (!ModelUtil.getConflictFor(component, change.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty()){
                    return true;
            	}
            } else {
            	if (!ModelUtil.getConflictsWith(component, change.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For incoming and outgoing sources only, true when the free-flight report lists any conflict
     * for this component.
     */
    public boolean hasConflict(IActivitySource source) {
        if (! (source instanceof IIncomingActivitySource) && !(source instanceof IOutgoingActivitySource)) {
            return false;
        }
    	ILogicalConflictReport report = root.freeFlightLogicalConflictReport;
        if (report != null && !report.getConflictsForComponent(getComponent()).isEmpty()) {
    		return true;
    	}
        return false;
    }

    /**
     * An item is unresolved when it has conflict items or patches, and the folder is unresolved
     * when any of its items is. An empty folder answers false.
     */
    public boolean isUnresolved(IUnresolvedFolder folder) {
    	Collection<IUnresolvedItem> items = folder.getItems();
    	for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			IUnresolvedItem item = (IUnresolvedItem) iterator.next();
			if (!item.getConflictItems().isEmpty() || !item.getPatches().isEmpty()) {
				return true;
			}
		}
    	return false;
    }

    /**
     * Folder form of hasConflict: only the folder's own changes are checked, and the folder's kind
     * chooses between getConflictFor and getConflictsWith.
     */
    public boolean hasConflict(IActivityFolder folder) {
        if (! (folder instanceof IIncomingActivityFolder) && !(folder instanceof IOutgoingActivityFolder)) {
            return false;
        }
        if (root == null || root.freeFlightLogicalConflictReport == null) {
            return false;
        }
    	IChangeSet changeSet = folder.getActivity().getChangeSet();
    	IComponentHandle component = changeSet != null ? changeSet.getComponent() : null;
        if (component == null) {
            return false;
        }
    	List changes = folder.getActivity().getChanges(folder);
        for (java.util.Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IRemoteChangeSummary changeSummary = (IRemoteChangeSummary) iChanges.next();
            if (folder instanceof IIncomingActivityFolder) {
            	if (!ModelUtil.getConflictFor(component, changeSummary.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty()) {
                    return true;
            	}
            } else {
            	if (!ModelUtil.getConflictsWith(component, changeSummary.getChangeSummary(), root.freeFlightLogicalConflictReport).isEmpty()){
                    return true;
            	}
            }
        }
        return false;
    }

	/**
	 * Queues "loggedIn" only when the value actually changes, so repeated calls with the same
	 * value stay silent.
	 */
	public void setLoggedIn(boolean value) {
        try {
            acquire();
	        if (loggedIn == value) {
	        	return;
	        }
	        loggedIn = value;
	        queueEvent(new Event(this, "loggedIn")); //$NON-NLS-1$
        } finally {
            release();
        }
	}

    /**
     * Builds and wires a context. A missing side falls back to the other, so a context with only a
     * remote has the same connection on both sides; both missing throws IllegalStateException. The
     * repository is taken from the from side after that fallback.
     */
    public static ComponentSyncContext create(ComponentSyncInfo info, ComponentSyncModel componentSyncModel, EventManager eventManager, IItemCache itemCache,IMultiComponentSyncContext workspaceContext) {
        ComponentSyncContext model = null;
        IConnection teamPlaceFrom = info.getLocalConnection();
        IConnection teamPlaceTo = info.getRemote();
        if (teamPlaceFrom == null && teamPlaceTo == null) {
        	throw new IllegalStateException();
        }
        if (teamPlaceFrom == null) {
        	teamPlaceFrom = teamPlaceTo;
        }
        if (teamPlaceTo == null) {
        	teamPlaceTo = teamPlaceFrom;
        }
        ITeamRepository repo = teamPlaceFrom.teamRepository();
	    model = new ComponentSyncContext(componentSyncModel.getLocalSynchronizationManager());
	    // Runs before the sources exist. loggedIn starts false, so a "loggedIn" event is queued
	    // here only when the repository is already logged in.
	    model.setLoggedIn(repo.loggedIn());
	    model.info = info;
	    model.localChangeSource = new LocalChangeSource(model, (EventSource) componentSyncModel.getLocalSynchronizationManager());
	    model.unresolvedSource = new UnresolvedSource(model, componentSyncModel);
	    model.teamRepository = repo;
	    model.componentSyncModel = componentSyncModel;
	    model.parent = workspaceContext;
	    model.suspendedActivitySource = new SuspendedActivitySource(model, teamPlaceFrom instanceof IWorkspaceConnection ? (IWorkspaceConnection)teamPlaceFrom : null);
        model.root = new CompareToNode(model, teamPlaceFrom, teamPlaceTo, info.getComponent());
        // The mutator stays in a local variable until every root is added. It is stored in the
        // field just before hookEvents, which needs it to attach the mutator listener.
        IModelMutator mutator = ModelMutatorFactory.create(itemCache, repo);
        mutator.addMutateRoot(model.root);
        model.suspendedNode = null;

        // A failure while checking for the component counts as absent, so the context is still
        // built, just without a SuspendedNode.
        boolean existsLocal = true;
        try{
        	existsLocal = ModelUtil.hasComponent(teamPlaceFrom, model.getComponent());
        } catch(TeamRepositoryException e) {
        	existsLocal = false;
        }
        
        if (teamPlaceFrom instanceof IWorkspaceConnection
        		&& existsLocal
        		)
        {
        	SuspendedNode suspendedNode = new SuspendedNode(model, (IWorkspaceConnection)teamPlaceFrom, model.suspendedActivitySource);
	        model.suspendedNode = suspendedNode;
	        mutator.addMutateRoot(suspendedNode);
        }
        model.mutator = mutator;
        model.hookEvents(repo, model.localChangeSource, eventManager, teamPlaceFrom, teamPlaceTo);
        return model;
    }
    
    /**
     * Registers this context with the event manager and attaches the repository and mutator
     * listeners, so mutator must already be set.
     */
    void hookEvents(ITeamRepository repo, LocalChangeSource changeSource, EventManager eventManager, IConnection from, IConnection to) {
    	this.eventManager= eventManager;
    	eventManager.add(this);
        repositoryListener= new RepositoryListener(this, repo);
        mutatorListener = new MutatorListener(this);
        mutator.addListener(mutatorListener);
    }
    
    /**
     * Each step tolerates a missing piece, so it also works on a partly built context. The mutator
     * and its listener are read into locals once before they are checked.
     */
    void unhookEvents() {
        if (eventManager != null){
        	eventManager.remove(this);
        }
        if(repositoryListener != null) {
            repositoryListener.dispose();
        }
        IModelMutator currentMutator = mutator;
        MutatorListener currentListener = mutatorListener;
        if(currentMutator != null && currentListener != null) {
            currentMutator.removeListener(currentListener);
        }
    }

    /**
     * Only sets the flag; nothing in this class clears it again.
     */
    public void setInitialized() {
        isInitialized = true;
    }

    /**
     * Maps each ChangeSummaryNode to the item of its change summary, keeping the order; any other
     * element type throws ClassCastException.
     */
    List getVersionableHandles(List fileSystemChanges) {
        List result = new ArrayList(fileSystemChanges.size());
        for (Iterator iter = fileSystemChanges.iterator(); iter.hasNext();) {
            ChangeSummaryNode elt = (ChangeSummaryNode) iter.next();
            result.add(elt.changeSummary.item());
        }
        return result;
    }
    
    /**
     * Picks a message from the logical change kind and, for kind 1, from its conflict type. For
     * most conflict types the incoming and outgoing sides get different messages, and any kind or
     * conflict type not listed falls through to the default message.
     */
    public String getConflictType(IRemoteChangeSummary change, ILogicalChange logicalChange) {    	
    	if (logicalChange.kind() == 2) {
    		return Messages.ComponentSyncContext_38;
    	}
    	if (logicalChange.kind() == 3) {
    		return Messages.ComponentSyncContext_39;
    	}
    	if (logicalChange.kind() == 1) {
    		// The cast relies on kind 1 changes being ILogicalConflict instances.
    		ILogicalConflict conflict = (ILogicalConflict) logicalChange;
			switch(conflict.conflictType()) {    		
			case 1: return Messages.ComponentSyncContext_40;
			case 2: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_41 : Messages.ComponentSyncContext_42;
    		case 3: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_43 : Messages.ComponentSyncContext_44;
    		case 4: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_47 : Messages.ComponentSyncContext_48;
    		case 5: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_45 : Messages.ComponentSyncContext_46;
    		case 6: return Messages.ComponentSyncContext_56;
    		case 7: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_52 : Messages.ComponentSyncContext_53;
    		case 8: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_54 : Messages.ComponentSyncContext_55;
    		case 9: return Messages.ComponentSyncContext_51;
    		case 10: return change instanceof IIncomingRemoteChangeSummary ? Messages.ComponentSyncContext_49 : Messages.ComponentSyncContext_50;    		
    		}
    	}
    	return Messages.ComponentSyncContext_57;
    }
    
    /**
     * Same incoming/outgoing split as hasConflict(IRemoteChangeSummary), but the conflicts are
     * read from root.logicalConflictReport rather than from the free-flight report.
     */
    public Collection<ILogicalChange> getMergeConflict(IRemoteChangeSummary change) {
        if (! (change instanceof IIncomingRemoteChangeSummary) && !(change instanceof IOutgoingRemoteChangeSummary)) {
            return Collections.EMPTY_LIST;
        }
    	if (root.freeFlightLogicalConflictReport == null) return Collections.EMPTY_LIST;
    	IComponentHandle component = getComponent();
        IChangeSummary changeSummary = change.getChangeSummary();
       	if (change instanceof IIncomingRemoteChangeSummary) {
    		return ModelUtil.getConflictFor(component, changeSummary, root.logicalConflictReport);
    	} else {
    		return ModelUtil.getConflictsWith(component, changeSummary, root.logicalConflictReport);
    	}
	}
    
    /**
     * Refreshes only the suspended node. Unlike refreshCompare, it neither touches isRefreshing or
     * refreshLastError nor catches anything.
     */
    public void refreshSuspendedActivities(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
    	long traceBegin = 0;
    	if (ModelUtil.TRACE_REFRESH) {
    		traceBegin = ModelUtil.logBegin("ComponentSyncContext.refreshSuspendedActivities " + getLogDescription());  //$NON-NLS-1$
    	}
        monitor= ModelUtil.monitorFor(monitor);
    	monitor.beginTask(NLS.bind(Messages.ComponentSyncContext_1, getDescription()), 100);
        try {
            acquire();
    		if (!getLoggedIn() || isDisposed()) {
    		    return;
    		}
    		mutator.markDirty(suspendedNode);
    		mutator.refresh(monitor);
    		queueEvent(new Event(this, "refreshedRemoteCompleted")); //$NON-NLS-1$
        } finally {
            release();
            monitor.done();
        	if (ModelUtil.TRACE_REFRESH) {
        		ModelUtil.logEnd("ComponentSyncContext.refreshSuspendedActivities", traceBegin);  //$NON-NLS-1$
        	}
        }
    }

    /**
     * Points the context at a new remote; null means the outgoing connection. The model's replace
     * must accept the new info, or the method returns false with nothing changed. The context is
     * removed from the event manager while info changes and is added back afterwards.
     */
    public boolean setCollaboration(IConnection remote) {
        try {
            acquire();
            if (remote == null) {
            	remote = getOutgoingConnection();
            }
            ComponentSyncInfo oldInfo = this.info;
            ComponentSyncInfo newInfo = new ComponentSyncInfo(getComponent(), info.getLocal(), remote);
            if (!componentSyncModel.replace(oldInfo, newInfo)) {
                return false;
            }
            if (eventManager != null) {
            	eventManager.remove(this);
            }
            this.info = newInfo;
            root.setRemote(remote);
            if (eventManager != null) {
    	        eventManager.add(this);
            }
            return true;
        } finally {
            release();
        }
	}

    /**
     * Requires the from connection to be a workspace connection, then compares the root's target
     * with that workspace's default flow target by item id.
     */
    public boolean isDefaultCollaboration() {
        IWorkspaceConnection wcFrom = checkWorkspaceConnection(root.teamPlaceFrom);
        return root.to.sameItemId(FlowUtils.getDefaultFlowTarget(wcFrom)); 
    }

    public IBaseline getLocalBaseline() {
    	return root.fromBasis;
	}

	public IBaseline getRemoteBaseline() {
		return root.toBasis;
	}
	
    /**
     * Registers one listener for five event types; "created", "disposed", "refreshedRemoteStarted"
     * and the error events are not among them. removeGenericListener undoes exactly this set.
     */
    public void addGenericListener(IListener listener) {
    	addGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
    	addGenericListener("currentActivity", listener); //$NON-NLS-1$
    	addGenericListener("loggedIn", listener); //$NON-NLS-1$
    	addGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
    	addGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
    }

    public void removeGenericListener(IListener listener) {
    	removeGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
    	removeGenericListener("currentActivity", listener); //$NON-NLS-1$
    	removeGenericListener("loggedIn", listener); //$NON-NLS-1$
    	removeGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
    	removeGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
    }

    /**
     * True when any of the local, outgoing, incoming or suspended sources is non-empty. Only the
     * local source is null-checked, so the other three must exist.
     */
    public boolean hasChanges() {
    	ILocalChangeSource source = getLocalChangeSource();
        if ((source != null && source.size() != 0) ||
        	getOutgoingActivitySource().size() != 0 ||
        	getIncomingActivitySource().size() != 0 ||
        	getSuspendedActivitySource().size() != 0){
        	return true;
        }        	
        return false;
    }
    
    public IUpdateReport getConflictReport() {
    	// Root is read once into a local, so the null check and the field read see the same node.
    	CompareToNode root = this.root;
    	return root != null ? root.conflictReport : null;
    }

    public ILogicalConflictReport getLogicalConflictReport() {
    	CompareToNode root = this.root;
    	return root != null ? root.logicalConflictReport : null;
    }

    public IChangeHistorySyncReport getChangeHistorySyncReport() {
    	CompareToNode root = this.root;
    	return root != null ? root.changeHistorySyncReport : null;
    }
    
    public void refreshRoot() {
    	markDirty(root);
    }
    
    /**
     * Records a check-in before it starts. The collection is copied, so later changes by the
     * caller do not reach the entry, and a second start under the same id replaces the first. Null
     * ids are ignored, and the progress event lets listeners ask isCheckinIn again.
     */
    void NewCheckInOperationStart(UUID checkin, Collection<ILocalChange> changes) {
    	if (checkin == null) {
    		return;
    	}
    	changes = new ArrayList<ILocalChange>(changes);
    	synchronized (checkins) {
    		checkins.put(checkin, changes);
    	}
		queueEvent(new Event(this, "refreshedRemoteProgress")); //$NON-NLS-1$
    }

    /**
     * Removes the entry for the id regardless of the collection passed in. The progress event is
     * queued after the lock on the map is released.
     */
    void NewCheckInOperationEnd(UUID checkin, Collection<ILocalChange> changes) {
    	if (checkin == null) {
    		return;
    	}
    	synchronized (checkins) {
    		checkins.remove(checkin);
    	}
		queueEvent(new Event(this, "refreshedRemoteProgress")); //$NON-NLS-1$
    }

	/**
	 * Delegates to the shared model without a disposal check or the context lock.
	 */
	public void deliver(Collection outgoingActivities,
			DeliverDilemmaHandler handler, IProgressMonitor monitor)
			throws TeamRepositoryException, FileSystemClientException {
		getComponentSyncModel().deliver(outgoingActivities, handler, monitor);
	}
}
