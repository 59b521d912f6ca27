/*
 * Collects events from workspace connections, repository item and link managers, local file
 * changes, the active workspace manager, the sync model and plugin preferences for a set of
 * component sync contexts, and turns each event into an update request keyed by one of the
 * operation objects below. Requests pile up in one hashtable inside a single background job, which
 * is scheduled 1000 ms after each request. Repeated requests merge into sets, so a burst of events
 * is handled in one pass. The job's run method drains every key under the queue lock and then
 * works through the keys in a fixed order: collaboration, unload, dirty marks, full refresh,
 * threshold recheck, refresh, compare refresh, suspended, progress and current-activity events,
 * local changes, unresolved changes. A context must be passed to add before its events are
 * handled, and remove undoes those registrations.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeEvent;
import com.ibm.team.filesystem.client.ILocalChangeListener;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentCollaborationUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItemProvider;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.UnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.events.ICommitEvent;
import com.ibm.team.scm.client.events.IConfigurationUpdateEvent;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class will manage all the events that related to the context.
 */
public class EventManager implements IListener, Preferences.IPropertyChangeListener {

	/**
	 * Used as a key to update collaboration information
	 */
	public static final Object COLLABORATION_UPDATE_OPERATION = new Object();
	/**
	 * Used as a key to update dirty items in a context
	 */
	public static final Object CONTEXT_DIRTY_ITEMS_OPERATION = new Object();
	/**
	 * Used as a key to refresh a context fully.
	 */
	public static final Object CONTEXT_FULL_REFRESH_OPERATION = new Object();
	/**
	 * Used as a key to refresh a context.
	 */
	public static final Object CONTEXT_REFRESH_OPERATION = new Object();
	/**
	 * Used as a key to compare refresh a context.
	 */
	public static final Object CONTEXT_REFRESH_COMPARE_OPERATION = new Object();
	/**
	 * Used as a key to compare refresh a context and validate pending notifications.
	 */
	public static final Object CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION = new Object();
	/**
	 * Used as a key to compare refresh a context and refresh its suspended activities.
	 */
	public static final Object CONTEXT_REFRESH_SUSPEND_OPERATION = new Object();
	/**
	 * Used as a key to refresh the suspended activities of a context.
	 */
	public static final Object CONTEXT_REFRESH_REMOVE_SUSPENDED_OPERATION = new Object();
	/**
	 * Used as a key to update the local changes of a context
	 */
	public static final Object CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION = new Object();
	/**
	 * Used as a key to update the unresolved changes of a context
	 */
	public static final Object CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION = new Object();
	/**
	 * Used as a key to check and unload a workspace.
	 */
	public static final Object COMPONENT_SYNC_MANAGER_UNLOAD_WORKSPACE_OPERATION = new Object();
	/**
	 * Used as a key to fire events regarding remote progress monitors
	 */
	public static final Object CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION = new Object();
	/**
	 * Used as a key to fire events regarding current activities
	 */
	public static final Object CONTEXT_CURRENT_ACTIVITY_OPERATION = new Object();
	/**
	 * Used as a key to get all context to compare-refresh
	 */
	public static final Object MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION = new Object();
	/**
	 * Used as a key to re-check all contexts after the change set threshold changed
	 */
	public static final Object MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET = new Object();
    

	/**
	 * Owner of the contexts being refreshed. add and remove register and unregister a
	 * "patchChange" listener on it, and the job's run returns early once it reports itself
	 * disposed.
	 */
	ComponentSyncModel model;
	
    
    /**
     * Contexts passed to add and not yet removed, guarded by synchronizing on the set itself.
     * handleEvents works on a copy of it, and remove uses it to decide whether any other context
     * still needs a connection's listeners.
     */
    Set contexts = new HashSet();
    
     // this job handles all updates to the model in a batch
    UpdateChangesJob updateChangesJob;
    /**
     * Keeps the exact anonymous item listener built in add for each context, so that remove can
     * unregister that same instance from the item manager.
     */
    Hashtable<IComponentSyncContext, ISharedItemChangeListener> sharedItemChangeListeners = new Hashtable<IComponentSyncContext, ISharedItemChangeListener>();
    /**
     * Has an entry only for contexts that had both a local change source and an outgoing team
     * place when add ran.
     */
    Hashtable<IComponentSyncContext, ILocalChangeListener> localChangeListeners = new Hashtable<IComponentSyncContext, ILocalChangeListener>();
	/**
	 * May be null, in which case the constructor and dispose skip the collaboration property
	 * listeners.
	 */
	IActiveWorkspaceManager manager;
	/**
	 * Set by dispose. Only add checks it, so contexts that were already registered keep their
	 * listeners until remove is called for them.
	 */
	boolean isDisposed;
	/**
	 * Guarded by synchronizing on the set itself. Because it is a set, adding the same provider
	 * twice keeps a single entry.
	 */
	Set<IUnresolvedItemProvider> providers = new HashSet<IUnresolvedItemProvider>();
	
	/**
	 * The job is created before any listener is registered, so an event that arrives during
	 * construction already finds updateChangesJob in place.
	 */
	public EventManager(ComponentSyncModel model, IActiveWorkspaceManager manager) {
		this.model = model;
        updateChangesJob = new UpdateChangesJob();
        this.manager = manager;
        if(manager != null) {
        	// The three manager properties and the "show_all_flow_targets" preference all lead to
        	// the same COLLABORATION_UPDATE_OPERATION request.
        	manager.addGenericListener("activeWorkspaces", this);
        	manager.addGenericListener("workspaceCollaboration", this);
        	manager.addGenericListener("componentCollaboration", this);
        }
        
        // Makes propertyChange receive changes to the plugin preferences. dispose removes this
        // listener again.
        FileSystemResourcesPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);

	}
	/**
	 * Undoes exactly the registrations made by the constructor. Per-context listeners stay
	 * registered until remove is called for each context.
	 */
	public void dispose(){
		isDisposed = true;
		if(manager != null) {
			manager.removeGenericListener("activeWorkspaces", this);
			manager.removeGenericListener("workspaceCollaboration", this);
			manager.removeGenericListener("componentCollaboration", this);
		}
        
        FileSystemResourcesPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(this);

	}

	/**
	 * Adds under the set's lock. A provider that is already present is kept only once.
	 */
	public void addItemProvider(IUnresolvedItemProvider provider) {
		synchronized (providers) {
			providers.add(provider);
		}
	}

	/**
	 * Copies the set while holding its lock, so callers can iterate over the result without
	 * locking and without seeing later additions.
	 */
	public Collection<IUnresolvedItemProvider> getItemProviders() {
		Collection result = null;
		synchronized (providers) {
			result = new ArrayList<IUnresolvedItemProvider>(providers);
		}
		return result;
	}

	/**
	 * Registers this manager on both team places of the context, registers a per-context item
	 * listener and a local change listener, and adds link and "patchChange" listeners. Each
	 * registered event later passes through handleEvents or the job's queue.
	 */
	public void add(final IComponentSyncContext context) {
		// Once dispose has run, new contexts are neither tracked nor listened to.
		if(isDisposed) {
			return;
		}
		
		synchronized(contexts) {
			contexts.add(context);
		}
		
        // The outgoing connection gets more event types than the incoming one: suspend, close,
        // remove-suspended, current change set and flow table events are only heard from this
        // side.
        if (context.getOutgoingTeamPlace() != null) {
        	IWorkspaceConnection from = context.getOutgoingTeamPlace();
        	from.addGenericListener("com.ibm.team.scm.Commit", this);
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);        	
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);        	
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.SuspendChangeSet", this);        	
        	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this);        	        	        	
        	from.addGenericListener("bases", this);
        	from.addGenericListener("flow table", this);
        	from.addGenericListener("components", this);
        	from.addGenericListener("com.ibm.team.scm.CurrentChangeSet", this);
           	from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.RemoveSuspendedChangeSet", this);        	
        	from.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
        }
        // The identity test keeps one connection that serves both sides from being registered
        // twice. remove applies the same test before unregistering.
        if (context.getIncomingTeamPlace() != null && context.getIncomingTeamPlace() != context.getOutgoingTeamPlace()) {
        	IWorkspaceConnection to = context.getIncomingTeamPlace();
        	to.addGenericListener("com.ibm.team.scm.Commit", this);
        	to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
        	to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
        	to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
        	to.addGenericListener("components", this);
        	to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
        	to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);        	
        	to.addGenericListener("bases", this);
           	to.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
        }
        
        // Each context gets its own listener, which captures the context so that shouldIgnore can
        // compare items with that context's component and workspaces.
        ISharedItemChangeListener sharedItemChangeListener = new ISharedItemChangeListener() {
        	public void itemsChanged(List events) {
                for(Iterator iEvents = events.iterator(); iEvents.hasNext();) {
                	ISharedItemChangeEvent event = (ISharedItemChangeEvent) iEvents.next();
                	// A null before-state marks a newly created item, which is skipped.
                	if (event.getBeforeState() == null) continue; // newly created

                	// A deleted workspace is queued by its workspace item rather than by a
                	// context; the job later casts each entry of that set to IWorkspace.
                	if (event.getSharedItem().getItemType() == IWorkspace.ITEM_TYPE &&
                		event.getAfterState() == null) {
                		// workspace deleted
                        updateChangesJob.requestUpdate(Collections.singleton(event.getSharedItem()), COMPONENT_SYNC_MANAGER_UNLOAD_WORKSPACE_OPERATION);
                	} else {
                		// only fires remote progress events for the context, no actual refresh
                        if (!shouldIgnore(event)) {     	        
                            // Only remote-progress events are fired for the context, without a
                            // refresh.
                            updateChangesJob.requestUpdate(Collections.singleton(context), CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION);
                            // One relevant event is enough, because further requests for the same
                            // context would merge into the same set. Later events in this batch,
                            // including workspace deletions, are not examined.
                            break;
                        }
                                    
                	}
                }
			}
        	// Returns false, meaning the event matters, in three cases: a change set in this
        	// context's component whose comment changed; a workspace of the context whose name or
        	// owner changed or whose state is missing; or the context's component itself. Every
        	// other item is ignored.
        	boolean shouldIgnore(ISharedItemChangeEvent event) {
                IItem item = event.getSharedItem();
                if (item instanceof IChangeSet) {
                    IChangeSet after = (IChangeSet)event.getAfterState();
                    // Change sets are matched by item id against the context's component. A change
                    // set in any other component is ignored whatever changed.
                    if (!after.getComponent().sameItemId(context.getComponent())) {
                        return true;
                    }
                    IChangeSet before = (IChangeSet)event.getBeforeState();
                    // Example: before and after comments "fix" and "fix" give true (ignored);
                    // "fix" and "fix 2" give false, so a progress event is queued.
                    return before.getComment().equals(after.getComment());
                } else if (item == context.getIncomingActivitySource().getWorkspace() || item == context.getOutgoingActivitySource().getWorkspace() || item == context.getComponent()) {
                    if (item instanceof IWorkspace) {
                        IWorkspace before = (IWorkspace)event.getBeforeState();
                        IWorkspace after = (IWorkspace)event.getAfterState();
                        if (before != null && after != null) {
                            // The workspace event is ignored only when both the name and the
                            // owner's item id are unchanged.
                            return before.getName().equals(after.getName()) && before.getOwner().sameItemId(after.getOwner());
                        } else {
                            return false;
                        }
                    }
                    return false;
                } else {
                    return true;
                }
            }
        };
        // The same listener instance is registered for three item types on the context's
        // repository, and remove unregisters it from all three.
        IItemManager itemManager = context.teamRepository().itemManager();
        itemManager.addItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
        itemManager.addItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
        itemManager.addItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);

        // Link save and delete events are registered on every add. remove unregisters them only
        // when the last context is removed.
        ILinkManager linkManager = (ILinkManager)context.teamRepository().getClientLibrary(ILinkManager.class);
        linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", this);
        linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", this);

		// Stored so that remove can find and unregister this exact listener instance.
		sharedItemChangeListeners.put(context, sharedItemChangeListener);
		model.addGenericListener("patchChange", this);

		// Local changes are watched only when the context has a local change source and an
		// outgoing team place.
		if (context.getLocalChangeSource() != null) {
			if (context.getOutgoingTeamPlace() != null) {
				ILocalChangeListener localChangeListener = new ILocalChangeListener() {
					public void changeOccurred(ILocalChangeEvent event) {
						// The workspace is resolved again on each event, so the current outgoing
						// workspace is used rather than the one present when add ran.
						IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
						IComponentHandle component = context.getComponent();
						IPath shareRoot = FileSystemCore.getSharingManager().getDefaultCFARoot();
						// A refresh is queued if the event holds any change for this workspace,
						// component and default share root under any of the three numeric kinds
						// passed to getChanges.
						if (event.getChanges(workspace, component, shareRoot, 2).length != 0
								|| event.getChanges(workspace, component, shareRoot, 3).length != 0
								|| event.getChanges(workspace, component, shareRoot, 1).length != 0 ) {
							updateChangesJob.requestUpdate(Collections.singleton(context), CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION);
						}
					}
				};
				// Registered with the shared local change manager, which is not tied to this
				// context, so remove must unregister it explicitly.
				FileSystemCore.getSharingManager().getLocalChangeManager().addLocalChangeListener(localChangeListener);
				localChangeListeners.put(context, localChangeListener);
			}
		}
	}

	/**
	 * Unregisters what add registered for the context. Connection listeners are removed only when
	 * no remaining context still uses the same connection.
	 */
	public void remove(IComponentSyncContext context) {
		IWorkspaceConnection from = context.getOutgoingTeamPlace();
        IWorkspaceConnection to = context.getIncomingTeamPlace();
		boolean hasConnectionFrom;
		boolean hasConnectionTo;
		// this needs to be atomic in case there are two threads racing on the removal
		// thread with no remaining context should be responsible for cleanup
		synchronized(contexts) {
	    	// The removal check and the search for remaining users of each connection happen in
	    	// one locked step. Of two threads racing to remove the same context, only one gets
	    	// past this return.
	    	if (!contexts.remove(context)) {
	        	return;
	    	}
			// True when this side has a connection and no remaining context uses it as either team
			// place. Only then are its listeners removed.
			hasConnectionFrom = from != null && !hasConnection(contexts, from);
			// Skipped when the incoming connection is the same object as the outgoing one,
			// mirroring the identity test in add.
			hasConnectionTo = to != null && to != from && !hasConnection(contexts, to);
	    	// The link manager is looked up through the repository of the context being removed,
	    	// and the shared listeners go only when no context remains.
	    	if (contexts.isEmpty()) {
		        ILinkManager linkManager = (ILinkManager)context.teamRepository().getClientLibrary(ILinkManager.class);
		        linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", this);
		        linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", this);
		        model.removeGenericListener("patchChange", this);
	    	}
		}
		// Listener removal runs outside the lock, using the flags computed while the lock was
		// held.
		if (hasConnectionFrom) {
        	from.removeGenericListener("com.ibm.team.scm.Commit", this);
        	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
        	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
        	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
        	from.removeGenericListener("components", this);
        	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
        	from.removeGenericListener("com.ibm.team.scm.CurrentChangeSet", this);
           	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
           	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.SuspendChangeSet", this);
           	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this);
        	from.removeGenericListener("flow table", this);
        	from.removeGenericListener("bases", this);
           	from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.RemoveSuspendedChangeSet", this);
           	from.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);

		}
		if (hasConnectionTo) {
			to.removeGenericListener("com.ibm.team.scm.Commit", this);
        	to.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
        	to.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
        	to.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
			to.removeGenericListener("components", this);
			to.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
        	to.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
        	to.removeGenericListener("bases", this);
           	to.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
		}
        // Removing the map entry and then unregistering the listener only acts when add had stored
        // a listener for this context.
        ISharedItemChangeListener sharedItemChangeListener = sharedItemChangeListeners.remove(context);
        IItemManager itemManager = context.teamRepository().itemManager();
        if (sharedItemChangeListener != null) {
            itemManager.removeItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
            itemManager.removeItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
            itemManager.removeItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);
        }

		// A null result means add never registered a local change listener for this context.
		ILocalChangeListener localChangeListener = localChangeListeners.remove(context);
		if (localChangeListener != null) {
			FileSystemCore.getSharingManager().getLocalChangeManager().removeLocalChangeListener(localChangeListener);
		}
	}

    /* (non-Javadoc)
	 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
	 */
	public void handleEvents(List events) {
		// Copying under the lock lets the filtering below run without holding the contexts lock
		// while contexts are added or removed concurrently.
		Set<IComponentSyncContext> contexts = null;
		synchronized(this.contexts) {
			contexts = new HashSet(this.contexts);
		}

        for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
			IEvent event = (IEvent) iEvents.next();
            String type = event.getEventType();
            // The two property names are read from property change events, while
            // "componentCollaboration" is matched on the event type. All three request a
            // model-wide collaboration update.
            if (event instanceof IPropertyChangeEvent && (((IPropertyChangeEvent)event).getProperty().equals(
                    "activeWorkspaces") ||
                ((IPropertyChangeEvent)event).getProperty().equals("workspaceCollaboration")) ||
                	type.equals("componentCollaboration")) {
                updateChangesJob.requestUpdate(model, COLLABORATION_UPDATE_OPERATION);
            } else if (type.equals("patchChange")) {
				// A patch change affects the unresolved items of every registered context.
				updateChangesJob.requestUpdate(contexts, CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION);
			} else if (event instanceof ILinkEvent) {
                // Only links whose source resolves to a change set handle lead to updates. Other
                // link events are dropped.
                ILink link = ((ILinkEvent)event).getLink();
                IReference sourceRef = link.getSourceRef();
                Object sourceRefObject = sourceRef.resolve();
				if (sourceRefObject instanceof IChangeSetHandle) {
					IChangeSetHandle changeSetHandle = (IChangeSetHandle) sourceRefObject;
					// Every activity for that change set in the model is queued as a dirty item,
					// paired with whatever its activity source's getModel returns. The contexts
					// owning those activities are then queued for a plain refresh.
					List<IRemoteActivity> relatedActivities = ComponentSyncUtil.getAllActivitiesFor(model, Collections.singletonList(changeSetHandle));
					for (IRemoteActivity remoteActivity : relatedActivities) {
						updateChangesJob.requestUpdate(remoteActivity.getActivitySource().getModel(), (IMutate) remoteActivity);
					}
					updateChangesJob.requestUpdate(ComponentSyncUtil.getContexts(relatedActivities), CONTEXT_REFRESH_OPERATION);
				}
			} else {
                // Every remaining event is cast to come from a workspace connection.
                // ConfigurationUpdate replaces this value with the connection taken from the
                // event.
                IWorkspaceConnection wc = (IWorkspaceConnection) event.getEventSource();
				
                // updates only the contexts of the affected components
                List<IChangeSetHandle> changeSets = Collections.EMPTY_LIST;
                IComponentHandle component = null;
                // For a commit, the matching outgoing activity in each affected context is marked
                // dirty first, then those contexts are compare-refreshed. A context with no
                // matching activity is still compare-refreshed.
                if (event instanceof ICommitEvent) {
                	ICommitEvent commitEvent = (ICommitEvent) event;
                	changeSets = Collections.singletonList(commitEvent.getChangeSet());
                    Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
                    for (IComponentSyncContext context : filteredContexts) {
                    	IChangeSetHandle changeSet = commitEvent.getChangeSet();
                    	IOutgoingRemoteActivity activity = ComponentSyncUtil.find(context, changeSet);
                    	if (activity != null) {
                    		updateChangesJob.requestUpdate(context, (IMutate) activity);
                    	}
					}
                    updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
                } else if (event instanceof IChangeHistoryEvent) {
                	IChangeHistoryEvent changeHistoryEvent = (IChangeHistoryEvent) event;
                	changeSets = changeHistoryEvent.getChangeSets();
                	component = changeHistoryEvent.getComponent();
                    // Event types are compared with ==, which matches only when the type is the
                    // same String instance as the literal, as with interned constants.
                    if (type == "com.ibm.team.scm.ChangeHistoryEvent.Deliver") {
                        // A delivery with no change sets is skipped. Otherwise the affected
                        // contexts get a full refresh.
                        if (changeSets.isEmpty()) {
                            continue;
                        }
                        Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
                        updateChangesJob.requestUpdate(filteredContexts, CONTEXT_FULL_REFRESH_OPERATION);
                    } else if (type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets") {
                        IChangeHistoryEvent historyEvent = (IChangeHistoryEvent)event;
                    	// Incoming baseline groups are marked dirty before the empty check, so an
                    	// accept with no change sets still updates its baseline groups but queues
                    	// no compare refresh.
                    	Collection groups = ComponentBaselineUtil.getIncomingBaselineGroups(contexts, historyEvent.getWorkspaceConnection(), historyEvent.getChangeSets());
						for (Iterator iGroups = groups.iterator(); iGroups.hasNext();) {
							IBaselineGroup group = (IBaselineGroup) iGroups.next();
							updateChangesJob.requestUpdate(group.getActivitySource().getModel(), (IMutate) group);
						}
                        if (changeSets.isEmpty()) {
                            continue;
                        }
                        Set<IComponentSyncContext> filteredContexts = null;
                        // When the event names a component, only contexts of that component are
                        // chosen. Otherwise the choice is derived from each change set.
                        if (component != null) {
							filteredContexts = filterContexts(contexts, wc, component);
                        } else {
                            filteredContexts = filterContexts(contexts, wc, changeSets);
                        }
						updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
                    } else if (type == "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet" 
                    	|| type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined" 
                    	|| type == "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet"
                    	|| type == "com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets"){
                        // Creating, combining, discarding and closing change sets all lead to the
                        // same compare refresh with pending-notification validation.
                        if (changeSets.isEmpty()) {
                            continue;
                        }
                        Set<IComponentSyncContext> filteredContexts = null;
                        if (component != null) {
							filteredContexts = filterContexts(contexts, wc, component);
                        } else {
                            filteredContexts = filterContexts(contexts, wc, changeSets);
                        }
                        updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
                    } else if (type == "com.ibm.team.scm.ChangeHistoryEvent.SuspendChangeSet") {
                        // There is no empty check here, so a suspend event without change sets
                        // reaches every context that uses the connection.
                        Set<IComponentSyncContext> filteredContexts = null;
                        if (component != null) {
							filteredContexts = filterContexts(contexts, wc, component);
                        } else {
                            filteredContexts = filterContexts(contexts, wc, changeSets);
                        }
                        updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_SUSPEND_OPERATION);	                        
                    } else if (type == "com.ibm.team.scm.ChangeHistoryEvent.RemoveSuspendedChangeSet") {
                        Set<IComponentSyncContext> filteredContexts = null;
                        if (component != null) {
							filteredContexts = filterContexts(contexts, wc, component);
                        } else {
                            filteredContexts = filterContexts(contexts, wc, changeSets);
                        }
                        updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_REMOVE_SUSPENDED_OPERATION);	                        
                    } else {
						// A new exception is passed only so that the log entry carries a stack
						// trace. The event itself is dropped.
						LoggingHelper.error("com.ibm.team.filesystem.client", "Unhandled event " + event, new IllegalStateException());
                    }
                } else if (type == "com.ibm.team.scm.CurrentChangeSet") {
					// The current change set is a property of the connection, so every context
					// that uses it is notified.
					Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc);
					updateChangesJob.requestUpdate(filteredContexts, CONTEXT_CURRENT_ACTIVITY_OPERATION);	                        
                } else if (event instanceof IPropertyChangeEvent) {
                    IPropertyChangeEvent propertyChangeEvent = (IPropertyChangeEvent)event;
                    // check to see if flow target was replaced
                    if (propertyChangeEvent.getProperty() == "flow table") {
						updateChangesJob.requestUpdate(model, COLLABORATION_UPDATE_OPERATION);
                    } else if (propertyChangeEvent.getProperty() == "components") {
						updateChangesJob.requestUpdate(model, COLLABORATION_UPDATE_OPERATION);
                    } else if (propertyChangeEvent.getProperty() == "bases") {
						// Both maps map component to baseline. A component is collected when it
						// appears in both maps with different baseline ids. Example: old {A→b1,
						// B→b2} and new {A→b1, B→b3} give [B]. A component present in only one map
						// is not collected.
						Map<IComponentHandle, IBaselineHandle> oldValue = (Map)propertyChangeEvent.getOldValue();
						Map<IComponentHandle, IBaselineHandle> newValue = (Map)propertyChangeEvent.getNewValue();
						List<IComponentHandle> modifiedComponents = new ArrayList<IComponentHandle>();
						for (IComponentHandle newComponent : oldValue.keySet()) {
							for (IComponentHandle oldComponent : newValue.keySet()) {
								if (newComponent.sameItemId(oldComponent)
										&& !oldValue.get(oldComponent).sameItemId(newValue.get(newComponent))) {
									modifiedComponents.add(newComponent);
									break;
								}
							}
						}
						// If no component changed, the empty list makes the filter fall back to
						// every context on the connection.
						Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
					    updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
                    } else {
						LoggingHelper.error("com.ibm.team.filesystem.client", "Unhandled event " + event, new IllegalStateException());
                    }
                } else if (type == "com.ibm.team.scm.ConfigurationUpdate") {
                	// The connection comes from the event rather than the event source. An empty
                	// list of affected components queues nothing.
                	IConfigurationUpdateEvent e = (IConfigurationUpdateEvent)event;
                	wc = e.getWorkspaceConnection();
                	List modifiedComponents = e.getUpdateReport().getAffectedComponents();
                	if (!modifiedComponents.isEmpty()) {
                		Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
						updateChangesJob.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
                	}
                } else {
					LoggingHelper.error("com.ibm.team.filesystem.client", "Unhandled event " + event, new IllegalStateException());
				}
            }
		}
	}

	/**
	 * Unions the contexts of each listed component. An empty list falls back to every context that
	 * uses the connection.
	 */
	Set<IComponentSyncContext> filterContextsByComponents(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, List<IComponentHandle> components) {
		if (components.isEmpty()) {
			return filterContexts(contexts, wc);
		}
		Set result = new HashSet();
		for (IComponentHandle component: components) {
			result.addAll(filterContexts(contexts, wc, component));
		}
		return result;
	}

	/**
	 * Unions the contexts chosen for each change set. Example: two change sets in components A and
	 * B give the A and B contexts. An empty list falls back to the connection's contexts.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, List<IChangeSetHandle> changeSets) {
		if (changeSets.isEmpty()) {
			return filterContexts(contexts, wc);
		}
		Set result = new HashSet();
		for (IChangeSetHandle changeSet : changeSets) {
			result.addAll(filterContexts(contexts, wc, changeSet));
		}
		return result;
	}
	
	/**
	 * Ignores the connection and matches contexts only by the component item id in their sync
	 * info. Contexts without sync info never match.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IComponentHandle component) {
        Set componentFiltered = new HashSet();
        for (Iterator iSyncContexts = contexts.iterator(); iSyncContexts.hasNext();) {
            IComponentSyncContext context = (IComponentSyncContext) iSyncContexts.next();
            ComponentSyncInfo info = context.getComponentSyncInfo();
            if (info == null) continue;
            if (component.sameItemId(info.getComponent())) {
            	componentFiltered.add(context);
            }
        }
        return componentFiltered;
	}
	
	/**
	 * Returns the component sync contexts of the change set's component if the change set is known,
	 * otherwise the component sync contexts related to the workspace.
	 * 
	 * @param contexts
	 * @param wc
	 * @param changeSet
	 * @return
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IChangeSetHandle changeSet) {
		// Uses only the locally cached change set and makes no repository fetch. An uncached
		// change set, or one without a component, widens the choice to every context on the
		// connection.
		IChangeSet cs = (IChangeSet) wc.teamRepository().itemManager().getSharedItemIfKnown(changeSet);
        if (cs == null || cs.getComponent() == null) {
			return filterContexts(contexts, wc);
		}
		return filterContexts(contexts, wc, cs.getComponent());
	}

	/**
	 * Compares connections by identity against both team places of each context.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
		for (IComponentSyncContext context: contexts) {
			if (context.getOutgoingTeamPlace() == wc || context.getIncomingTeamPlace() == wc) {
				result.add(context);
			}
		}
		return result;
	}

	/**
	 * Uses the same identity test as filterContexts. remove relies on it to keep a connection's
	 * listeners while another context still uses it.
	 */
	boolean hasConnection(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		for (IComponentSyncContext context: contexts) {
			if (context.getOutgoingTeamPlace() == wc || context.getIncomingTeamPlace() == wc) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queues a dirty mark for one element of the context. The mark is applied before any refresh
	 * in the next run.
	 */
	public void requestUpdate(IComponentSyncContext context, IMutate element) {
		updateChangesJob.requestUpdate(context, element);
    }

	/**
	 * Wraps the context in a singleton. The job copies it into a mutable set, so later merges for
	 * the same key are possible.
	 */
	public void requestUpdate(IComponentSyncContext context, Object type) {
		updateChangesJob.requestUpdate(Collections.singleton(context), type);
	}
    
    /**
     * A single job whose queue maps each operation key to its payload: the model for model-wide
     * keys, a set of contexts or workspace items for context keys, and a set of context and
     * element pairs for dirty items.
     */
    class UpdateChangesJob extends Job {

        /**
         * Every access synchronizes on the table itself, so the handler threads and the job's
         * drain step stay consistent.
         */
        Hashtable queue = new Hashtable();
        
        public UpdateChangesJob() {
            super(Messages.EventManager_2);
        }

        /**
         * internalIsBusy combines this check with the job state.
         */
        public boolean isQueueEmpty() {
            synchronized (queue) {
                return queue.isEmpty();
            }
        }
        
        /**
         * Keeps one model per key, so a second request for the same key replaces the first and
         * still leads to one update.
         */
        public void requestUpdate(IComponentSyncModel model, Object type) {
            synchronized (queue) {
                queue.put(type, model);
            }
            schedule(1000);
        }

        /**
         * Pairs are stored as Object arrays, whose equality is identity, so the same context and
         * element queued twice give two entries and two markDirty calls.
         */
        public void requestUpdate(IComponentSyncContext context, IMutate element) {
            synchronized (queue) {
            	Set dirtyContextItems = (Set) queue.get(CONTEXT_DIRTY_ITEMS_OPERATION);
            	if (dirtyContextItems == null) {
            		dirtyContextItems = new HashSet();
            		queue.put(CONTEXT_DIRTY_ITEMS_OPERATION, dirtyContextItems);
            	}
            	dirtyContextItems.add(new Object[] { context, element });
            }
            schedule(1000);
        }

        @SuppressWarnings("unchecked")
		public void requestUpdate(Set newContexts, Object type) {
			synchronized (queue) {
				Set contexts = (Set) queue.get(type);
				if (contexts != null) {
					contexts.addAll(newContexts);
				} else {
					queue.put(type, new HashSet(newContexts));
				}
			}
			schedule(1000);
		}
        
        /**
         * Absent keys become the immutable empty set. That is why run creates a new HashSet before
         * adding to any set that came back empty.
         */
        Set checkNull(Set set) {
            return set != null ? set :Collections.EMPTY_SET;
        }
        
		/**
		 * Drains every queued key at once and applies them in a fixed order. An exception from
		 * several steps ends the run with an error status, and the rest of that run's drained
		 * requests are not applied.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			try {
				IComponentSyncModel collaborationUpdateModel = null;
				IComponentSyncModel allContextsMaxChangesModel = null;
				IComponentSyncModel allContextsRefreshCompareModel = null;
				Set dirtyContextItems;
				Set fullRefreshContexts;
				Set refreshContexts;
				Set compareRefreshNotifyAcceptContexts;
				Set compareRefreshContexts;
				Set suspendRefreshContexts;
				Set removeSuspendedRefreshContexts;
				Set progressContexts;
				Set currentChangeContexts;
				Set localChangeContexts;
				Set unresolvedChangeContexts;
				Set unloadWorkspaces;

				int modelCount = 0;
				int compareModelCount = 0;
				
				// Draining inside the lock means requests arriving during the run go into a fresh
				// queue and reschedule the job, rather than being lost between removal and
				// processing.
				synchronized (queue) {
					
					collaborationUpdateModel = (IComponentSyncModel) queue.remove(COLLABORATION_UPDATE_OPERATION);
					allContextsMaxChangesModel = (IComponentSyncModel) queue.remove(MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET);
					allContextsRefreshCompareModel = (IComponentSyncModel) queue.remove(MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION);
					dirtyContextItems = checkNull((Set) queue.remove(CONTEXT_DIRTY_ITEMS_OPERATION));
					fullRefreshContexts = checkNull((Set) queue.remove(CONTEXT_FULL_REFRESH_OPERATION));
					refreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_OPERATION));
					compareRefreshNotifyAcceptContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION));
					compareRefreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_COMPARE_OPERATION));
					suspendRefreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_SUSPEND_OPERATION));
					removeSuspendedRefreshContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_REMOVE_SUSPENDED_OPERATION));
					progressContexts = checkNull((Set) queue.remove(CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION));
					currentChangeContexts = checkNull((Set) queue.remove(CONTEXT_CURRENT_ACTIVITY_OPERATION));
					localChangeContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION));
					unresolvedChangeContexts = checkNull((Set) queue.remove(CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION));
					unloadWorkspaces = checkNull((Set) queue.remove(COMPONENT_SYNC_MANAGER_UNLOAD_WORKSPACE_OPERATION));
					
					modelCount = (collaborationUpdateModel != null ? 1 : 0) + (allContextsMaxChangesModel != null ? 1 : 0);
					compareModelCount = allContextsRefreshCompareModel != null ? 1 : 0;
					
				}


				// Each unit of work is allotted 100 ticks. Example: a collaboration update plus
				// two refresh contexts gives total 3, so 300 ticks. Dirty items and unload
				// requests are not counted.
				int total = modelCount
							+ compareModelCount
							+ fullRefreshContexts.size()
							+ refreshContexts.size()
							+ progressContexts.size()
							+ compareRefreshNotifyAcceptContexts.size()
							+ compareRefreshContexts.size()
							+ suspendRefreshContexts.size()
							+ removeSuspendedRefreshContexts.size()
							+ currentChangeContexts.size()
							+ localChangeContexts.size()
							+ unresolvedChangeContexts.size();
				
				progress.beginTask(Messages.EventManager_3, 100 * total);

				// A disposed model drops every drained request, with an OK status.
				if (model.isDisposed())
					return Status.OK_STATUS;

				// Collaborations are rebuilt first, so the refreshes that follow see updated
				// workspace pairings.
				if (collaborationUpdateModel != null) {
					try {
						ComponentCollaborationUtil.updateCollaborations(model, manager, progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								Messages.EventManager_4, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					}
				}
				
				
				
				// For each deleted workspace, every workspace sync context whose local connection
				// resolves to it causes a deactivation call, so several matching contexts give
				// several calls.
				if (!unloadWorkspaces.isEmpty()) {
					for(Iterator iWorkspaces = unloadWorkspaces.iterator(); iWorkspaces.hasNext();) {
						IWorkspace workspace = (IWorkspace) iWorkspaces.next();
						for (IWorkspaceSyncContext context:model.getWorkspaceSyncContexts()) {
							IWorkspaceConnection wc = context.getLocal();
							if (wc != null) {
								if (wc.getResolvedWorkspace().sameItemId(workspace)) {
									FileSystemResourcesPlugin.getActiveWorkspaceManager().deactivate(workspace);
								}
							}
						}						
					}
				}
				
				// Dirty marks are applied before any refresh, so the refreshes below pick up the
				// marked elements.
				for(Iterator iDirtyContextItems = dirtyContextItems.iterator(); iDirtyContextItems.hasNext();) {
					Object[] contextItems = (Object[]) iDirtyContextItems.next();
					ComponentSyncContext context = (ComponentSyncContext)contextItems[0];
					if (context.isDisposed()) continue;
					IMutate mutate = (IMutate)contextItems[1];
					context.markDirty(mutate);
        		}
				// Full refreshes pass true to refresh. Any repository failure aborts the whole
				// run.
				for(final Iterator iFullRefreshContexts = fullRefreshContexts.iterator(); iFullRefreshContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iFullRefreshContexts.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(NLS.bind(Messages.EventManager_6, new Object[] {context.getDescription()}));
						context.refresh(true, progress.newChild(100));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								Messages.EventManager_7, e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not update component sync context", //$NON-NLS-1$
								e);	
					}
				}
				
				// Rechecks every activity of every context after the threshold changed. An
				// activity is marked dirty and its context refreshed if it has change errors or if
				// its change set has more changes than the threshold. A negative threshold
				// disables the size test. Example: threshold 5 and a change set with 8 changes
				// give a dirty mark.
				if (allContextsMaxChangesModel != null) {
					IComponentSyncContext[] allContexts = model.getComponentSyncContexts();
					// Replaces the immutable empty set from checkNull so that the visitor can add
					// to it. Contexts added here were not counted in total.
					if (refreshContexts.isEmpty()) {
						refreshContexts = new HashSet<ComponentSyncContext>();
					}
					
					final int maxChanges = model.getMaxChangesPerChangeSet();
					final Set<ComponentSyncContext> toRefresh = refreshContexts;
					
					for (final IComponentSyncContext context:allContexts) {
						 ActivityIterator visitor = new ActivityIterator(context) {
							 @Override
								public void visit(final IRemoteActivity activity) {
									final IChangeSet changeSet = activity.getChangeSet();
									if (activity.errorChanges() || (maxChanges >= 0 && changeSet != null && changeSet.changes().size() > maxChanges)) {
										((ComponentSyncContext) context).markDirty((IMutate) activity);
										toRefresh.add((ComponentSyncContext)context);
									}    
								}

						}; visitor.iterate();
					}
				}
				
				// Connection and not-logged-in failures are swallowed, so the loop goes on to the
				// next context. Other repository failures abort the run.
				for(Iterator iRefreshContexts = refreshContexts.iterator(); iRefreshContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iRefreshContexts.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(NLS.bind(Messages.EventManager_9, new Object[] {context.getDescription()}));
						context.refresh(false, progress.newChild(100));
					} catch (ConnectionException e) {
						// connection problems are not reported
					} catch (NotLoggedInException e) {
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not update component sync context", //$NON-NLS-1$
								e);	
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not update component sync context", //$NON-NLS-1$
								e);	
					}
				}
				
				
				// Every context in the model is compare-refreshed, for example after the
				// comparison flags changed.
				if (allContextsRefreshCompareModel != null) {
					IComponentSyncContext[] allContexts = model.getComponentSyncContexts();
					if (compareRefreshContexts.isEmpty()) {
						compareRefreshContexts = new HashSet<ComponentSyncContext>();
					}
					for (IComponentSyncContext context:allContexts) {
						compareRefreshContexts.add((ComponentSyncContext)context);
					}
				}

				// Contexts queued with notification validation are merged into the compare set,
				// and the contains test below gives them a true flag. Example: a context in both
				// sets is refreshed once, with true.
				if (!compareRefreshNotifyAcceptContexts.isEmpty()) {
					if (compareRefreshContexts.isEmpty()) {
						compareRefreshContexts = new HashSet<ComponentSyncContext>();
					}
					
					compareRefreshContexts.addAll(compareRefreshNotifyAcceptContexts);
				}
				
				for(Iterator iCompareRefreshContexts = compareRefreshContexts.iterator(); iCompareRefreshContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iCompareRefreshContexts.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(NLS.bind(Messages.EventManager_12, new Object[] {context.getDescription()}));
						context.refreshCompare(compareRefreshNotifyAcceptContexts.contains(context), progress.newChild(100));
					} catch (ConnectionException e) {
						// connection problems are not reported
					} catch (NotLoggedInException e) {
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					}
				}
				
				// Each suspended-refresh context splits its 100 ticks evenly between the compare
				// refresh and the suspended-activity refresh.
				for(Iterator iContexts = suspendRefreshContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask(Messages.EventManager_15 + context.getDescription());
						context.refreshCompare(progress.newChild(50));
						context.refreshSuspendedActivities(progress.newChild(50));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					}
				}

				// Only the suspended activities are refreshed here, so 50 of the 100 ticks
				// allotted are consumed.
				for(Iterator iContexts = removeSuspendedRefreshContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					try {
						progress.subTask("Reconciling " + context.getDescription());
						context.refreshSuspendedActivities(progress.newChild(50));
					} catch (FileSystemClientException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					} catch (TeamRepositoryException e) {
						return FileSystemStatus.getStatusFor(
								4, 
								602, 
								"Could not initialize component sync context", //$NON-NLS-1$
								e);	
					}
				}

				// The event is queued while the context is acquired, and release in finally runs
				// even if queueEvent throws.
				for(Iterator iContexts = progressContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					try {
						context.acquire();
						context.queueEvent(new Event(context, "refreshedRemoteProgress"));
						progress.worked(100);
					} finally {
						context.release();
					}
				}

				
				// Fires the current-activity event for contexts whose connection reported a
				// current change set change.
				for(Iterator iContexts = currentChangeContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					try {
						context.acquire();
						context.queueEvent(new Event(context, "currentActivity"));
						progress.worked(100);
					} finally {
						context.release();
					}
				}

				// Local change failures are collected here instead of aborting, so each local
				// change context is processed.
				MultiStatus result = new MultiStatus("com.ibm.team.filesystem.rcp.core", IStatus.OK, Messages.EventManager_21, null);

				for(Iterator iContexts = localChangeContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					LocalChangeSource source = (LocalChangeSource)context.getLocalChangeSource();
					// Auto check-in is re-armed only when the mode is on, it is not already armed
					// and no earlier error was recorded.
					if (source.getAutoCheckinMode() && !source.isAutoCheckinArmed() && source.getAutoCheckinLastError() == null) {
						source.setAutoCheckinArmed(true);
					}
					progress.subTask("Reconciling local changes for " + context.getDescription());
					IStatus status = source.updateJob(CommitDilemmaHandler.getDefault(), progress.newChild(100));
					if (!status.isOK()) {
						result.add(status);
					}
				}

				// Unresolved items are updated last, after all remote refreshes of this run.
				for(Iterator iContexts = unresolvedChangeContexts.iterator(); iContexts.hasNext();) {
					ComponentSyncContext context = (ComponentSyncContext)iContexts.next();
					if (context.isDisposed()) continue;
					((UnresolvedSource)context.getUnresolvedSource()).update();
					progress.worked(100);
				}
				// The MultiStatus takes the worst severity of its children, so it is OK when every
				// local change update succeeded.
				return result;
			} finally {
				// Runs on every return path, including the early error returns and the
				// disposed-model return.
				monitor.done();
			}
		}
    }

    /**
     * Prints the event to standard output, using the property name for property change events.
     */
    static void dump(IEvent event) {
        if (event instanceof IPropertyChangeEvent) {
            IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
            System.out.println("IPropertyChangeEvent " + pce.getProperty() + " | " + pce);
        } else {
            System.out.println(event);
        }
            
    }
    
    
    /**
     * Reports busy while requests wait in the queue or the job is running. Since run drains the
     * queue at its start, the RUNNING state is what covers work in progress.
     */
    public boolean internalIsBusy() {
        if (this.updateChangesJob.isQueueEmpty() && this.updateChangesJob.getState() != Job.RUNNING) {
            return false;
        } else {
            return true;
        }
    }

	/**
	 * Each watched preference is checked separately, and each one leads to its own kind of update
	 * request.
	 */
	public void propertyChange(final Preferences.PropertyChangeEvent event) {
		if (event.getProperty().equals("show_all_flow_targets")) {
		    updateChangesJob.requestUpdate(model, COLLABORATION_UPDATE_OPERATION);
		}
		if (event.getProperty().equals("hide_empty_baselines")) {
			boolean hide = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("hide_empty_baselines");
			// Baseline and replaced-component information is always requested. Empty baselines are
			// added only when the preference does not hide them.
			int flags = WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO | WorkspaceComparisonFlags.INCLUDE_REPLACED_COMPONENT_INFO;
			if (!hide) {
				flags = flags | WorkspaceComparisonFlags.INCLUDE_EMPTY_BASELINES;
			}
		    // The flags are set on the model before the request is queued, so the later compare
		    // refresh of all contexts uses them.
		    model.setCompareToFlags(flags);
			// need to recompare all contexts
		    updateChangesJob.requestUpdate(model, MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION);
		}
		if (event.getProperty().equals("max_changes_per_change_set")) {
			// The threshold is stored on the model before the recheck is queued, because run reads
			// it from the model through getMaxChangesPerChangeSet.
			int maxChanges = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set");
		    model.setMaxChangesPerChangeSet(maxChanges);
			// need to recheck all contexts
		    updateChangesJob.requestUpdate(model, MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET);
		}
	}
	
}
