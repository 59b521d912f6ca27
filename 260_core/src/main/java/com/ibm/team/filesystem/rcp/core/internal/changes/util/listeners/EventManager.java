/*
 * Turns notifications from many sources into refresh requests on the update manager. The sources
 * are the active workspace manager, the sync model, the component sync manager, repositories,
 * workspace connections, item and link managers, local change and conflict managers, and plugin
 * preferences. Each request carries one of the operation-name constants below. The constructor
 * hooks the global sources. add and remove hook and unhook the sources of each sync context, whose
 * set is shared under its own lock. handleEvents copies that set and routes each event by property
 * or type, using the filter helpers to narrow which contexts refresh. dispose unhooks the global
 * sources and the tracked connections.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeEvent;
import com.ibm.team.filesystem.client.ILocalChangeListener;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.internal.localchanges.ILocalConflictChangeEvent;
import com.ibm.team.filesystem.client.internal.localchanges.ILocalConflictListener;
import com.ibm.team.filesystem.client.internal.localchanges.LocalConflictManager;
import com.ibm.team.filesystem.client.operations.OperationOptions;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.util.UpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;

public class EventManager implements IListener, Preferences.IPropertyChangeListener, ITeamRepositoryService.IRepositoryServiceListener {

	/**
	 * Operation names handed to the update manager with each request, marking which refresh is
	 * asked for; requestModelUpdate and requestUpdate both take them.
	 */
	public static final String COLLABORATION_UPDATE_OPERATION = "COLLABORATION_UPDATE_OPERATION";

	public static final String CONTEXT_DIRTY_ITEMS_OPERATION = "CONTEXT_DIRTY_ITEMS_OPERATION";

	public static final String MODEL_MUTATOR_REFRESH_DIRTY_ITEMS = "MODEL_MUTATOR_REFRESH_DIRTY_ITEMS";

	public static final String CONTEXT_FULL_REFRESH_OPERATION = "CONTEXT_FULL_REFRESH_OPERATION";

	public static final String CONTEXT_REFRESH_OPERATION = "CONTEXT_REFRESH_OPERATION";

	public static final String CONTEXT_REFRESH_COMPARE_OPERATION = "CONTEXT_REFRESH_COMPARE_OPERATION";

	public static final String CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION = "CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION";

	public static final String CONTEXT_REFRESH_SUSPEND_OPERATION = "CONTEXT_REFRESH_SUSPEND_OPERATION";

	public static final String CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION = "CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION";

	public static final String CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION = "CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION";

	public static final String CONTEXT_REFRESH_LOCAL_CONFLICTS_OPERATION = "CONTEXT_REFRESH_LOCAL_CONFLICTS_OPERATION";

	public static final String ACTIVE_WORKSPACE_MANAGER_VALIDATE_WORKSPACES_OPERATION = "ACTIVE_WORKSPACE_MANAGER_VALIDATE_WORKSPACES_OPERATION";

	public static final String CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION = "CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION";

	public static final String CONTEXT_CURRENT_ACTIVITY_OPERATION = "CONTEXT_CURRENT_ACTIVITY_OPERATION";

	public static final String COMPONENT_SYNC_MODEL_UPDATE_OPERATION = "COMPONENT_SYNC_MODEL_UPDATE_OPERATION";

	public static final String COMPONENT_SYNC_MANAGER_UPDATE_OPERATION = "COMPONENT_SYNC_MANAGER_UPDATE_OPERATION";

	public static final String MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION = "MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION";

	public static final String MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET = "MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET";

	public static final String MODEL_ALL_CONTEXTS_SET_RESOLVE_BASELINES = "MODEL_ALL_CONTEXTS_SET_RESOLVE_BASELINES";

	public static final String REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION = "REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION";

	/**
	 * Supplies the update manager and component sync manager, and is itself listened to for
	 * requestInit, created and patchChange.
	 */
	ComponentSyncModel model;

	//guarded by synchronizing on itself; copied in handleEvents
	Set contexts = new HashSet();

	/**
	 * Taken from the model in the constructor; every handler routes its requests through it, and
	 * internalIsBusy casts it to UpdateManager to reach its job pool.
	 */
	public IUpdateManager updateManager;

	/**
	 * Keeps the anonymous listener built for each context so remove can unregister that exact
	 * instance from the item manager.
	 */
	Hashtable<IComponentSyncContext, ISharedItemChangeListener> sharedItemChangeListeners = new Hashtable<IComponentSyncContext, ISharedItemChangeListener>();

	/**
	 * Holds entries only for contexts that had both a local change source and an outgoing place
	 * when added; add, remove and dispose lock on the table itself.
	 */
	Hashtable<IComponentSyncContext, ILocalChangeListener> localChangeListeners = new Hashtable<IComponentSyncContext, ILocalChangeListener>();

	/**
	 * May be null, in which case no active-workspace or collaboration events from it are heard.
	 */
	IActiveWorkspaceManager manager;

	/**
	 * Repositories given state and error_state listeners; dispose walks it under its own lock to
	 * undo them.
	 */
	Set<ITeamRepository> stateRepos = new HashSet<ITeamRepository>();

	/**
	 * Event sources polled by internalIsBusy; being a set, a connection shared by several contexts
	 * or roles appears once.
	 */
	Set<IEventSource> eventSourceTracked = Collections.synchronizedSet(new HashSet<IEventSource>());

	/**
	 * Set first in dispose; add checks it and registers nothing afterwards.
	 */
	boolean isDisposed;

	/**
	 * Holds the conflict listener registered by the latest add so dispose can unregister it.
	 */
	private ILocalConflictListener localConflictListener;

	/**
	 * Registers on every global source, then applies the current operation options; the component
	 * sync manager is dereferenced unconditionally, so the model must provide one.
	 */
	public EventManager(ComponentSyncModel model, IActiveWorkspaceManager manager) {
		this.model = model;
		this.updateManager = model.getUpdateManager();
		this.manager = manager;
		if (manager != null) {
			manager.addGenericListener("activeWorkspaces", this);
			manager.addGenericListener("untrackedWorkspaces", this);
			manager.addGenericListener("workspaceCollaboration", this);
			manager.addGenericListener("componentCollaboration", this);
			// Tracked so internalIsBusy reports busy while the manager still has pending work.
			eventSourceTracked.add(manager);
		}
		// The component sync manager is polled by internalIsBusy as well.
		eventSourceTracked.add(model.getComponentSyncManager());
		FileSystemResourcesPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);

		model.addGenericListener("requestInit", this);
		model.addGenericListener("created", this);

		model.getComponentSyncManager().addGenericListener("loadedWorkspaces", this);
		model.getComponentSyncManager().addGenericListener("componentSyncs", this);
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
		// Repositories already logged in before the service listener was attached are covered
		// here; later ones arrive through the addedRepository callback.
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			addedRepository(repository);
		}
		// Pushes the commit-related preferences into the operation factory once at start;
		// propertyChange repeats this when any of them changes.
		setOperationOptionPreference();
	}

	/**
	 * Undoes the constructor's registrations and those add made on tracked connections.
	 */
	public void dispose() {
		// Flagged before unhooking so add calls arriving from here on return without registering.
		isDisposed = true;
		if (manager != null) {
			manager.removeGenericListener("activeWorkspaces", this);
			manager.removeGenericListener("untrackedWorkspaces", this);
			manager.removeGenericListener("workspaceCollaboration", this);
			manager.removeGenericListener("componentCollaboration", this);
			eventSourceTracked.remove(manager);
		}
		// After these two removals the tracked set holds only connections registered by add.
		eventSourceTracked.remove(model.getComponentSyncManager());
		// Iterating a Collections.synchronizedSet requires holding its lock by hand.
		synchronized (eventSourceTracked) {
			for (IEventSource eventSource : eventSourceTracked) {
				// The list below is the twelve-type outgoing list from add, which also contains
				// every type the remote incoming and remote outgoing roles register.
				if (eventSource instanceof IWorkspaceConnection) {
					IWorkspaceConnection connection = (IWorkspaceConnection) eventSource;
					connection.removeGenericListener("com.ibm.team.scm.Commit", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
					connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this);
					connection.removeGenericListener("bases", this);
					connection.removeGenericListener("flow table", this);
					connection.removeGenericListener("components", this);
					connection.removeGenericListener("com.ibm.team.scm.CurrentChangeSet", this);
					connection.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
				}
			}
		}
		FileSystemResourcesPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(this);

		model.removeGenericListener("requestInit", this);
		model.removeGenericListener("created", this);

		model.getComponentSyncManager().removeGenericListener("loadedWorkspaces", this);
		model.getComponentSyncManager().removeGenericListener("componentSyncs", this);
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);

		// Locked because addedRepository can add to the set from the repository service's thread.
		synchronized (stateRepos) {
			for (ITeamRepository repo : stateRepos) {
				repo.removeGenericListener("state", this);
				repo.removeGenericListener("error_state", this);
				// The suspended listener was added on each repository's workspace manager in
				// addedRepository.
				SCMPlatform.getWorkspaceManager(repo).removeGenericListener("suspended", this);
			}
		}

		// Each stored local change listener is removed from the shared local change manager.
		synchronized (localChangeListeners) {
			for (ILocalChangeListener listener : localChangeListeners.values()) {
				FileSystemCore.getSharingManager().getLocalChangeManager().removeLocalChangeListener(listener);
			}
		}

		// Cleared after removal so the field no longer references the detached listener.
		if (this.localConflictListener != null) {
			LocalConflictManager.getInstance().removeLocalConflictListener(this.localConflictListener);
			this.localConflictListener = null;
		}
	}

	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}

	/**
	 * Subscribes this manager to every source that can affect the given context, one role at a
	 * time. A connection used in several roles is subscribed once per distinct object, compared by
	 * reference.
	 */
	public void add(final IComponentSyncContext context) {
		// Ignored after dispose, since nothing would later unregister these listeners.
		if (isDisposed) {
			return;
		}

		synchronized (contexts) {
			contexts.add(context);
		}

		// The outgoing place gets all twelve event types, including flow table, CurrentChangeSet
		// and CloseChangeSets, which only this role hears.
		if (context.getOutgoingTeamPlace() != null) {
			IWorkspaceConnection from = context.getOutgoingTeamPlace();
			from.addGenericListener("com.ibm.team.scm.Commit", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
			from.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this);
			from.addGenericListener("bases", this);
			from.addGenericListener("flow table", this);
			from.addGenericListener("components", this);
			from.addGenericListener("com.ibm.team.scm.CurrentChangeSet", this);
			from.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
			((Set) eventSourceTracked).add(from);
		}

		// Skipped when it is the same connection object as the outgoing place, which already has a
		// wider set of listeners; this role gets nine types.
		if (context.getRemoteIncomingTeamPlace() != null && context.getRemoteIncomingTeamPlace() != context.getOutgoingTeamPlace()) {
			IWorkspaceConnection to = context.getRemoteIncomingTeamPlace();
			to.addGenericListener("com.ibm.team.scm.Commit", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
			to.addGenericListener("components", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
			to.addGenericListener("bases", this);
			to.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
			((Set) eventSourceTracked).add(to);
		}

		// Same reference check as above; this role gets the five types that affect remote outgoing
		// state.
		if (context.getRemoteOutgoingTeamPlace() != null && context.getRemoteOutgoingTeamPlace() != context.getOutgoingTeamPlace()) {
			IWorkspaceConnection to = context.getRemoteOutgoingTeamPlace();
			to.addGenericListener("com.ibm.team.scm.Commit", this);
			to.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			to.addGenericListener("components", this);
			to.addGenericListener("bases", this);
			to.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
			((Set) eventSourceTracked).add(to);
		}

		// One listener per context, closing over it. Item creations (no before state) are skipped.
		// A deleted workspace asks for validation of that workspace and the loop goes on. Any
		// other change that shouldIgnore keeps asks for one remote progress refresh of the
		// context, then the loop stops because that refresh covers the rest of the batch.
		ISharedItemChangeListener sharedItemChangeListener = new ISharedItemChangeListener() {
			public void itemsChanged(List events) {
				for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent) iEvents.next();
					IItem before = event.getBeforeState();
					if (before == null)
						continue;
					if (event.getSharedItem().getItemType() == IWorkspace.ITEM_TYPE && event.getAfterState() == null) {
						updateManager.requestUpdate(Collections.singleton(event.getSharedItem()), ACTIVE_WORKSPACE_MANAGER_VALIDATE_WORKSPACES_OPERATION);
					} else {
						if (!shouldIgnore(event)) {
							updateManager.requestUpdate(Collections.singleton(context), CONTEXT_REFRESHED_REMOTE_PROGRESS_OPERATION);
							break;
						}
					}
				}
			}

			// For a change set, true when it belongs to another component; otherwise true only
			// when the comment is unchanged, so only comment edits on this component's change sets
			// count. Workspaces and the component are matched by reference against the context's
			// own objects. A workspace is ignored only if both states exist and both name and
			// owner are unchanged. The component itself is never ignored, and any other item is
			// always ignored.
			boolean shouldIgnore(ISharedItemChangeEvent event) {
				IItem item = event.getSharedItem();
				if (item instanceof IChangeSet) {
					IChangeSet after = (IChangeSet) event.getAfterState();
					if (!after.getComponent().sameItemId(context.getComponent())) {
						return true;
					}
					IChangeSet before = (IChangeSet) event.getBeforeState();
					return before.getComment().equals(after.getComment());
				} else if (item == context.getIncomingActivitySource().getWorkspace() || item == context.getOutgoingActivitySource().getWorkspace()
						|| item == context.getComponent()) {
					if (item instanceof IWorkspace) {
						IWorkspace before = (IWorkspace) event.getBeforeState();
						IWorkspace after = (IWorkspace) event.getAfterState();
						if (before != null && after != null && before.getName().equals(after.getName()) && before.getOwner().sameItemId(after.getOwner())) {
							return true;
						}
						return false;
					} else if (item instanceof IComponent) {
						return false;
					} else {
						return false;
					}
				} else {
					return true;
				}
			}
		};

		// Listens on the local repository's item manager for the three item types shouldIgnore
		// knows about.
		IItemManager itemManager = context.localTeamRepository().itemManager();
		itemManager.addItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
		itemManager.addItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
		itemManager.addItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);

		// Link saves and deletions reach handleEvents through the ILinkEvent branch; remove drops
		// these only when the last context goes.
		ILinkManager linkManager = (ILinkManager) context.localTeamRepository().getClientLibrary(ILinkManager.class);
		linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", this);
		linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", this);

		// Stored so remove can detach this listener.
		sharedItemChangeListeners.put(context, sharedItemChangeListener);

		// Registered on every add but removed only when remove empties the context set.
		model.addGenericListener("patchChange", this);

		// Needs both a local change source and an outgoing place; without the outgoing place there
		// is no workspace to match local changes against.
		if (context.getLocalChangeSource() != null && context.getOutgoingTeamPlace() != null) {
			ILocalChangeListener localChangeListener = new ILocalChangeListener() {
				public void changeOccurred(ILocalChangeEvent event) {
					// The workspace is resolved at event time, so it follows the outgoing place's
					// current state.
					IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
					IComponentHandle component = context.getComponent();
					if (event.hasChanges(workspace, component, 2)
							|| event.hasChanges(workspace, component, 3)
							|| event.hasChanges(workspace, component, 1)) {
						updateManager.requestUpdate(Collections.singleton(context), CONTEXT_REFRESH_LOCAL_CHANGES_OPERATION);
					}
				}
			};
			FileSystemCore.getSharingManager().getLocalChangeManager().addLocalChangeListener(localChangeListener);
			synchronized (localChangeListeners) {
				localChangeListeners.put(context, localChangeListener);
			}
		}

		//Refresh the context whenever the local conflict state of its workspace and component changes
		this.localConflictListener = new ILocalConflictListener() {

			// Re-checks the outgoing place per event since it may be absent; each matching event
			// issues its own refresh request, with no early exit.
			public void handleLocalConflictChanges(List<ILocalConflictChangeEvent> events) {
				for (ILocalConflictChangeEvent event : events) {
					if (context.getOutgoingTeamPlace() != null) {
						IWorkspaceHandle workspace = context.getOutgoingTeamPlace().getResolvedWorkspace();
						IComponentHandle component = context.getComponent();
						if (event.getContextHandle().sameItemId(workspace) && event.getComponentHandle().sameItemId(component)) {
							updateManager.requestUpdate(Collections.singleton(context), CONTEXT_REFRESH_LOCAL_CONFLICTS_OPERATION);
						}
					}
				}
			}
		};

		// The listener goes to the shared LocalConflictManager instance rather than to a
		// per-context source.
		LocalConflictManager.getInstance().addLocalConflictListener(this.localConflictListener);
	}

	/**
	 * Reverses add for one context, keeping subscriptions that other contexts still need.
	 */
	public void remove(final IComponentSyncContext context) {
		IWorkspaceConnection from = context.getOutgoingTeamPlace();
		IWorkspaceConnection toIncoming = context.getRemoteIncomingTeamPlace();
		IWorkspaceConnection toOutgoing = context.getRemoteOutgoingTeamPlace();
		boolean hasConnectionFrom;
		boolean hasConnectionToIncoming;
		boolean hasConnectionToOutgoing;
		synchronized (contexts) {
			// A context that is not tracked, including one already removed, causes no change at
			// all.
			if (!contexts.remove(context)) {
				return;
			}
			// Each flag is true only when the connection exists, is not the outgoing place (for
			// the two remote roles), and no remaining context uses it in any role. For example, if
			// two contexts share one outgoing connection, removing the first leaves the flag false
			// and its listeners stay.
			hasConnectionFrom = from != null && !hasConnection(contexts, from);
			hasConnectionToIncoming = toIncoming != null && toIncoming != from && !hasConnection(contexts, toIncoming);
			hasConnectionToOutgoing = toOutgoing != null && toOutgoing != from && !hasConnection(contexts, toOutgoing);
			// Link and patch listeners are shared by all contexts, so they go only with the last
			// one; the link manager is taken from this context's repository.
			if (contexts.isEmpty()) {
				ILinkManager linkManager = (ILinkManager) context.localTeamRepository().getClientLibrary(ILinkManager.class);
				linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", this);
				linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", this);

				model.removeGenericListener("patchChange", this);
			}
		}
		// Listener removal runs outside the lock, using flags computed while it was held.
		if (hasConnectionFrom) {
			from.removeGenericListener("com.ibm.team.scm.Commit", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
			from.removeGenericListener("components", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
			from.removeGenericListener("com.ibm.team.scm.CurrentChangeSet", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
			from.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", this);
			from.removeGenericListener("flow table", this);
			from.removeGenericListener("bases", this);
			from.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
		}
		if (hasConnectionToIncoming) {
			toIncoming.removeGenericListener("com.ibm.team.scm.Commit", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", this);
			toIncoming.removeGenericListener("components", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", this);
			toIncoming.removeGenericListener("bases", this);
			toIncoming.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
		}
		if (hasConnectionToOutgoing) {
			toOutgoing.removeGenericListener("com.ibm.team.scm.Commit", this);
			toOutgoing.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", this);
			toOutgoing.removeGenericListener("components", this);
			toOutgoing.removeGenericListener("bases", this);
			toOutgoing.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", this);
		}

		// Removed from the table first; a null result leaves the item manager untouched.
		ISharedItemChangeListener sharedItemChangeListener = sharedItemChangeListeners.remove(context);
		IItemManager itemManager = context.localTeamRepository().itemManager();
		if (sharedItemChangeListener != null) {
			itemManager.removeItemChangeListener(IWorkspace.ITEM_TYPE, sharedItemChangeListener);
			itemManager.removeItemChangeListener(IComponent.ITEM_TYPE, sharedItemChangeListener);
			itemManager.removeItemChangeListener(IChangeSet.ITEM_TYPE, sharedItemChangeListener);
		}
		// Locked as in add so a concurrent add for the same context cannot interleave with the
		// removal.
		synchronized (localChangeListeners) {
			ILocalChangeListener localChangeListener = localChangeListeners.remove(context);
			if (localChangeListener != null) {
				FileSystemCore.getSharingManager().getLocalChangeManager().removeLocalChangeListener(localChangeListener);
			}
		}
	}

	/**
	 * Called from the constructor for existing repositories and by the repository service for new
	 * ones. The state listeners are recorded in stateRepos for dispose. The workspace manager's
	 * suspended listener is added outside the lock.
	 */
	public void addedRepository(ITeamRepository repository) {
		synchronized (stateRepos) {
			stateRepos.add(repository);
			repository.addGenericListener("state", this);
			repository.addGenericListener("error_state", this);
		}
		SCMPlatform.getWorkspaceManager(repository).addGenericListener("suspended", this);
	}

	public void removedRepository(ITeamRepository repository) {
	}

	/**
	 * Handles a batch of events from any registered source. Property events with model-wide
	 * meaning are checked first. Then come model, link and workspace-connection event types, and
	 * anything unmatched is logged.
	 */
	@Override
	public void handleEvents(List events) {
		// A snapshot taken under the lock lets the filters iterate without holding it, and add or
		// remove during the batch do not affect it.
		Set<IComponentSyncContext> contexts = null;
		synchronized (this.contexts) {
			contexts = new HashSet<IComponentSyncContext>(this.contexts);
		}

		for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
			IEvent event = (IEvent) iEvents.next();
			String type = event.getEventType();

			if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent pce = (IPropertyChangeEvent) event;
				// Properties not matched in this chain, such as flow table, components and bases
				// from connections, fall through to the checks further down.
				if (pce.getProperty().equals("loadedWorkspaces") || pce.getProperty().equals("componentSyncs")) {
					updateManager.requestModelUpdate(COMPONENT_SYNC_MODEL_UPDATE_OPERATION);
					continue;
				} else if (pce.getProperty().equals("workspaceCollaboration")) {
					updateManager.requestModelUpdate(COLLABORATION_UPDATE_OPERATION);
					continue;
				} else if (pce.getProperty().equals("activeWorkspaces")) {
					updateManager.requestModelUpdate(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION);
					continue;
				} else if (pce.getProperty().equals("untrackedWorkspaces")) {
					updateManager.requestModelUpdate(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION);
					continue;
				} else if (pce.getProperty().equals("state")) {
					// The server is the repository that raised the event; only contexts whose
					// remote incoming or remote outgoing repository is this server get refreshed.
					ITeamRepository server = (ITeamRepository) pce.getObject();
					if (server.getState() == 1 && server.getErrorState() == 0) {
						updateManager.requestModelUpdate(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION);
						Set<IComponentSyncContext> filteredContexts = filterContextsRemote(contexts, server);
						updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
					}
					if (server.getState() == 3) {
						Set<IComponentSyncContext> filteredContexts = filterContextsRemote(contexts, server);
						updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					continue;
				} else if (pce.getProperty().equals("error_state")) {
					ITeamRepository server = (ITeamRepository) pce.getObject();
					if (server.getErrorState() != 0) {
						Set<IComponentSyncContext> filteredContexts = filterContextsRemote(contexts, server);
						updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					continue;
				} else if (pce.getProperty().equals("suspended")) {
					// The suspended event comes from a workspace manager, so contexts are chosen
					// by their local repository instead.
					IWorkspaceManager wm = (IWorkspaceManager) pce.getEventSource();
					Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wm.teamRepository());
					updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_SUSPEND_OPERATION);
					continue;
				}
			}

			if (type.equals("requestInit")) {
				// The event type itself is passed as the operation name.
				updateManager.requestModelUpdate("requestInit");
				continue;
			} else if (type.equals("created")) {
				// The model that raised created is handed over as the object to refresh.
				updateManager.requestUpdate(Collections.singleton(event.getEventSource()), CONTEXT_REFRESH_SUSPEND_OPERATION);
				continue;
			} else if (type.equals("componentCollaboration")) {
				updateManager.requestModelUpdate(COLLABORATION_UPDATE_OPERATION);
				continue;
			} else if (type.equals("patchChange")) {
				// A patch change may touch any context, so the whole snapshot is refreshed.
				updateManager.requestUpdate(contexts, CONTEXT_REFRESH_UNRESOLVED_CHANGES_OPERATION);
				continue;
			} else if (event instanceof ILinkEvent) {
				// Only links whose source resolves to a change-set handle matter. Each related
				// activity is asked to update itself and contributes its mutator; the set
				// collapses mutators shared by several activities into one dirty-item refresh
				// request.
				ILink link = ((ILinkEvent) event).getLink();
				IReference sourceRef = link.getSourceRef();
				Object sourceRefObject = sourceRef.resolve();
				if (sourceRefObject instanceof IChangeSetHandle) {
					IChangeSetHandle changeSetHandle = (IChangeSetHandle) sourceRefObject;
					List<IRemoteActivity> relatedActivities = ComponentSyncUtil.getAllRelatedActivitiesFor(model, Collections.singletonList(changeSetHandle));
					Set<IModelMutator> mutators = new HashSet<IModelMutator>();
					for (IRemoteActivity remoteActivity : relatedActivities) {
						IMutate mutate = (IMutate) remoteActivity;
						mutators.add(mutate.getModelMutator());
						updateManager.requestUpdate(mutate);
					}
					updateManager.requestUpdate(mutators, MODEL_MUTATOR_REFRESH_DIRTY_ITEMS);
				}
				continue;
			}

			// Every event still unhandled here is expected to come from a workspace connection;
			// the cast throws ClassCastException otherwise.
			IWorkspaceConnection wc = (IWorkspaceConnection) event.getEventSource();
			List<IChangeSetHandle> changeSets = Collections.emptyList();
			IComponentHandle component = null;

			// The commit's change set selects contexts by its component. Each such context that
			// already shows the change set as an outgoing activity updates that activity, and all
			// of them are then compare-refreshed.
			if (event instanceof ICommitEvent) {
				ICommitEvent commitEvent = (ICommitEvent) event;
				changeSets = Collections.singletonList(commitEvent.getChangeSet());
				Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
				for (IComponentSyncContext context : filteredContexts) {
					IChangeSetHandle changeSet = commitEvent.getChangeSet();
					IOutgoingRemoteActivity activity = ComponentSyncUtil.find(context, changeSet);
					if (activity != null) {
						updateManager.requestUpdate((IMutate) activity);
					}
				}
				updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
				continue;
			} else if (event instanceof IChangeHistoryEvent) {
				IChangeHistoryEvent changeHistoryEvent = (IChangeHistoryEvent) event;
				changeSets = changeHistoryEvent.getChangeSets();
				component = changeHistoryEvent.getComponent();
				// A deliver with no change sets asks for nothing.
				if (type == "com.ibm.team.scm.ChangeHistoryEvent.Deliver") {
					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc, changeSets);
						updateManager.requestUpdate(filteredContexts, CONTEXT_FULL_REFRESH_OPERATION);
					}
					continue;
				} else if (type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets") {
					// Baseline groups touched by the accepted change sets update themselves even
					// when the change-set list is empty. Contexts are then narrowed by the event's
					// component when it has one, else by each change set's component.
					IChangeHistoryEvent historyEvent = (IChangeHistoryEvent) event;
					Collection groups = ComponentBaselineUtil.getIncomingBaselineGroups(contexts, historyEvent.getWorkspaceConnection(), historyEvent.getChangeSets());
					for (Iterator iGroups = groups.iterator(); iGroups.hasNext();) {
						IBaselineGroup group = (IBaselineGroup) iGroups.next();
						updateManager.requestUpdate((IMutate) group);
					}
					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = component != null ? filterContexts(contexts, wc, component) : filterContexts(contexts, wc,
								changeSets);
						updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					continue;
				} else if (type == "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet" || type == "com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined"
						|| type == "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet"
						|| type == "com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets") {
					//these events may change the incoming or outgoing changes, so refresh with a compare
					if (!changeSets.isEmpty()) {
						Set<IComponentSyncContext> filteredContexts = component != null ? filterContexts(contexts, wc, component) : filterContexts(contexts, wc,
								changeSets);
						updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					}
					// Closing change sets also asks each related activity in the model to update
					// itself.
					if (type == "com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets") {
						List<IRemoteActivity> relatedActivities = ComponentSyncUtil.getAllRelatedActivitiesFor(model, changeSets);
						Set<IModelMutator> mutators = new HashSet<IModelMutator>();
						for (IRemoteActivity remoteActivity : relatedActivities) {
							IMutate mutate = (IMutate) remoteActivity;
							mutators.add(mutate.getModelMutator());
							updateManager.requestUpdate(mutate);
						}
					}
					continue;
				}
			}

			if (type == "com.ibm.team.scm.CurrentChangeSet") {
				//the current change set changed, so just refresh the context
				Set<IComponentSyncContext> filteredContexts = filterContexts(contexts, wc);
				updateManager.requestUpdate(filteredContexts, CONTEXT_CURRENT_ACTIVITY_OPERATION);
				continue;
			} else if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent propertyChangeEvent = (IPropertyChangeEvent) event;
				// A flow table change can alter which workspaces are active, so the connection is
				// validated and the sync manager refreshed.
				if (propertyChangeEvent.getProperty() == "flow table") {
					updateManager.requestUpdate(Collections.singleton(event.getEventSource()), ACTIVE_WORKSPACE_MANAGER_VALIDATE_WORKSPACES_OPERATION);
					updateManager.requestModelUpdate(COMPONENT_SYNC_MANAGER_UPDATE_OPERATION);
					continue;
				} else if (propertyChangeEvent.getProperty() == "components") {
					updateManager.requestModelUpdate(COLLABORATION_UPDATE_OPERATION);
					continue;
				} else if (propertyChangeEvent.getProperty() == "bases") {
					//refresh only the contexts whose component baselines changed
					Map<IComponentHandle, IBaselineHandle> oldValue = (Map<IComponentHandle, IBaselineHandle>) propertyChangeEvent.getOldValue();
					// A component is collected when it is keyed in both maps and its baseline
					// differs: old {A→b1, B→b2} and new {A→b1, B→b3} yield [B]. Components present
					// in only one map are not collected. If nothing is collected,
					// filterContextsByComponents falls back to every context on this connection.
					Map<IComponentHandle, IBaselineHandle> newValue = (Map<IComponentHandle, IBaselineHandle>) propertyChangeEvent.getNewValue();
					List<IComponentHandle> modifiedComponents = new ArrayList<IComponentHandle>();
					for (IComponentHandle newComponent : oldValue.keySet()) {
						for (IComponentHandle oldComponent : newValue.keySet()) {
							if (newComponent.sameItemId(oldComponent)) {
								if (!oldValue.get(oldComponent).sameItemId(newValue.get(newComponent))) {
									modifiedComponents.add(newComponent);
									break;
								}
							}
						}
					}
					Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
					updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_NOTIFY_ACCEPT_OPERATION);
					continue;
				}
			}

			// The connection comes from the event itself, and contexts are refreshed only if the
			// update report names at least one affected component.
			if (type == "com.ibm.team.scm.ConfigurationUpdate") {
				IConfigurationUpdateEvent e = (IConfigurationUpdateEvent) event;
				wc = e.getWorkspaceConnection();
				Collection<IComponentHandle> modifiedComponents = e.getUpdateReport().getAffectedComponents();
				if (!modifiedComponents.isEmpty()) {
					Set<IComponentSyncContext> filteredContexts = filterContextsByComponents(contexts, wc, modifiedComponents);
					updateManager.requestUpdate(filteredContexts, CONTEXT_REFRESH_COMPARE_OPERATION);
				}
				continue;
			} else if (type == "com.ibm.team.scm.PatchUpdate") {
				continue;
			}
			// A new exception is attached only to record a stack trace in the log; the loop goes
			// on with the next event.
			StatusUtil.log("com.ibm.team.filesystem.client", "Unhandled event " + event, new IllegalStateException());
		}
	}

	/**
	 * Unions the matches for each component; an empty collection means every context attached to
	 * the connection.
	 */
	Set<IComponentSyncContext> filterContextsByComponents(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, Collection<IComponentHandle> modifiedComponents) {
		if (!modifiedComponents.isEmpty()) {
			Set result = new HashSet();
			for (IComponentHandle component : modifiedComponents) {
				result.addAll(filterContexts(contexts, wc, component));
			}
			return result;
		} else {
			return filterContexts(contexts, wc);
		}
	}

	/**
	 * Selects contexts whose local repository equals the given one.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, ITeamRepository localRepo) {
		Set result = new HashSet();
		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
			if (context.localTeamRepository().equals(localRepo)) {
				result.add(context);
			}
		}
		return result;
	}

	/**
	 * Calls equals on the given repository, so a context without a remote incoming or remote
	 * outgoing repository simply fails that half of the test.
	 */
	Set<IComponentSyncContext> filterContextsRemote(Set<IComponentSyncContext> contexts, ITeamRepository repo) {
		Set result = new HashSet();
		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
			if (repo.equals(context.getRemoteIncomingTeamRepository()) || repo.equals(context.getRemoteOutgoingTeamRepository())) {
				result.add(context);
			}
		}
		return result;
	}

	/**
	 * An empty list means every context on the connection; otherwise it unions the per-change-set
	 * matches.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, List<IChangeSetHandle> changeSets) {
		if (changeSets.isEmpty()) {
			return filterContexts(contexts, wc);
		}
		Set result = new HashSet();
		for (Iterator iChangeSets = changeSets.iterator(); iChangeSets.hasNext();) {
			IChangeSetHandle changeSet = (IChangeSetHandle) iChangeSets.next();
			result.addAll(filterContexts(contexts, wc, changeSet));
		}
		return result;
	}

	/**
	 * Matches on the component's item id alone: a context on another connection with the same
	 * component is included, and a context without sync info never matches.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IComponentHandle component) {
		Set componentFiltered = new HashSet();
		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
			ComponentSyncInfo info = context.getComponentSyncInfo();
			if (info != null) {
				if (component.sameItemId(info.getComponentHandle())) {
					componentFiltered.add(context);
				}
			}
		}
		return componentFiltered;
	}

	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc, IChangeSetHandle changeSet) {
		// Uses only the change set already cached by the connection's repository. If it is not
		// cached or has no component, every context on the connection is returned, so a commit of
		// an unknown change set refreshes them all.
		IChangeSet cs = (IChangeSet) wc.teamRepository().itemManager().getSharedItemIfKnown(changeSet);
		if (cs != null && cs.getComponent() != null) {
			return filterContexts(contexts, wc, cs.getComponent());
		}
		return filterContexts(contexts, wc);
	}

	/**
	 * Keeps contexts that use this exact connection object in any of their three roles.
	 */
	Set<IComponentSyncContext> filterContexts(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		Set<IComponentSyncContext> result = new HashSet<IComponentSyncContext>();
		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
			if (context.getOutgoingTeamPlace() == wc || context.getRemoteIncomingTeamPlace() == wc || context.getRemoteOutgoingTeamPlace() == wc) {
				result.add(context);
			}
		}
		return result;
	}

	/**
	 * Same reference test as filterContexts, but stops at the first match; remove calls it after
	 * dropping the departing context.
	 */
	boolean hasConnection(Set<IComponentSyncContext> contexts, IWorkspaceConnection wc) {
		for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
			IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
			if (context.getOutgoingTeamPlace() == wc || context.getRemoteIncomingTeamPlace() == wc || context.getRemoteOutgoingTeamPlace() == wc) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints property events with their property name and all others through toString to standard
	 * output.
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
	 * True while any tracked source still has work, or else while the update manager's job pool is
	 * busy. toArray copies the synchronized set so the loop holds no lock; each entry and the
	 * update manager are cast to their concrete classes.
	 */
	public boolean internalIsBusy() {
		for (Object source : eventSourceTracked.toArray()) {
			if (((EventSource) source).internalIsBusy()) {
				return true;
			}
		}
		EventManagerJobPool pool = ((UpdateManager) this.updateManager).getJobPool();
		return pool.isBusy();
	}

	/**
	 * The first two checks are independent of the chain that follows. A single property can
	 * trigger at most one branch of that chain.
	 */
	public void propertyChange(Preferences.PropertyChangeEvent event) {
		String property = event.getProperty();
		if (property.equals("show_all_flow_targets")) {
			// This flag is read through the platform preferences service under the core plug-in's
			// node, defaulting to false, unlike the others, which come from the plugin's own
			// preference store.
			model.setModelingAllFlows(Platform.getPreferencesService().getBoolean("com.ibm.team.filesystem.rcp.core", "show_all_flow_targets",
					false, null));
			updateManager.requestModelUpdate(COLLABORATION_UPDATE_OPERATION);
		}
		if (property.equals("show_components_in_hierarchy")) {
			updateManager.requestModelUpdate(COLLABORATION_UPDATE_OPERATION);
		}
		if (property.equals("show_all_baselines")) {
			boolean showAllBaselines = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_baselines");
			// The new flag is given to the model first, so the compare refresh that follows runs
			// with it.
			model.updateCompareToFlags(showAllBaselines);
			updateManager.requestModelUpdate(MODEL_ALL_CONTEXTS_REFRESH_COMPARE_OPERATION);
		} else if (property.equals("max_changes_per_change_set")) {
			int maxChanges = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set");
			model.setMaxChangesPerChangeSet(maxChanges);
			updateManager.requestModelUpdate(MODEL_ALL_CONTEXTS_MAX_CHANGES_PER_CHANGESET);
		} else if (property.equals("resolve_incoming_baselines")
				|| property.equals("resolve_outgoing_baselines")) {
			// Both flags are re-read whichever one changed, so the model always gets the current
			// pair.
			boolean resolveIncoming = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("resolve_incoming_baselines");
			boolean resolveOutgoing = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("resolve_outgoing_baselines");
			model.setResolveBaselines(resolveIncoming, resolveOutgoing);
			updateManager.requestModelUpdate(MODEL_ALL_CONTEXTS_SET_RESOLVE_BASELINES);
		} else if (property.equals("autorefresh_enabled") || property.equals("non_atomic_commit")
				|| property.equals("non_atomic_commit_file_update_limit")) {
			setOperationOptionPreference();
		}
	}

	private void setOperationOptionPreference() {
		// Builds commit options from the auto-refresh flag, the non-atomic commit flag and its
		// file update limit. They are installed only when the factory singleton is the internal
		// OperationFactory, since only that class offers setOperationOptions.
		Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		OperationOptions commitOptions = new OperationOptions(preferences.getBoolean("autorefresh_enabled"), preferences
				.getBoolean("non_atomic_commit"), preferences.getInt("non_atomic_commit_file_update_limit"));
		IOperationFactory factory = IOperationFactory.instance;
		if (factory instanceof OperationFactory) {
			((OperationFactory) factory).setOperationOptions(commitOptions);
		}
	}
}
