/*
 * Keeps one process-wide model of sync state between local workspaces and their flow targets. It
 * is built lazily by getInstance and torn down by clear. The model owns an update manager, a
 * component sync manager, a local synchronization manager and an event manager, and holds sets of
 * workspace and component sync contexts, each guarded by its own monitor. refresh runs between
 * acquire and release: it batches component fetches per repository, updates local change and
 * conflict sources, refreshes contexts in two groups, then waits on the update manager. deliver
 * and reverseDeliver turn selected model elements into calls on one deliver operation that runs
 * once at the end, using the compare flags kept here.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.util.UpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Extends EventSource so listeners registered by event name receive the events this model queues;
 * addGenericListener lists the names it subscribes to.
 */
public class ComponentSyncModel extends EventSource implements IComponentSyncModel {

	/**
	 * Event name queued once by getInstance on each newly built model, after the lock cache and
	 * ports managers have been given the model.
	 */
	public static final String REQUEST_INIT = "requestInit";
	
	/**
	 * Switches read once from JVM system properties when the class loads; Boolean.getBoolean makes
	 * each true only when its property is set to the string true.
	 */
	public static final boolean DEGRADED_NOCHANGES = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noChanges"); //$NON-NLS-1$
	public static final boolean DEGRADED_NOWORKITEMS = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noWorkItems"); //$NON-NLS-1$
	public static final boolean DEGRADED_NOSOURCES = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noSources"); //$NON-NLS-1$
	public static final boolean DEGRADED_NOMULTIPLEUPDATEJOBS = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noMultipleUpdateJobs"); //$NON-NLS-1$
	public static final boolean DEGRADED_NOSUBCOMPONENTCHANGES = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noSubcomponentChanges"); //$NON-NLS-1$
	
	/**
	 * The workspace manager is looked up before the class monitor is taken, so only model
	 * construction and publication run under the lock; later calls return the published model
	 * unchanged.
	 */
	public static IComponentSyncModel getInstance() {
		IActiveWorkspaceManager workspaceManager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
		
		synchronized (ComponentSyncModel.class) {
			if (INSTANCE == null) {
				// Preferences decide the initial state: show_all_baselines picks the compare flags
				// through updateCompareToFlags, and show_all_flow_targets defaults to false when
				// unset.
				boolean isBrowsePreview = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_baselines"); //$NON-NLS-1$
				int maxChangesPerChangeSet = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set"); //$NON-NLS-1$
				boolean modelAllFlows = Platform.getPreferencesService().getBoolean("com.ibm.team.filesystem.rcp.core", "show_all_flow_targets", false, null); //$NON-NLS-1$ //$NON-NLS-2$
				
				// The instance is only published once it is fully initialized
				ComponentSyncModel model = new ComponentSyncModel(workspaceManager, isBrowsePreview, maxChangesPerChangeSet);
				model.setModelingAllFlows(modelAllFlows);
				// Both managers are initialized with the model while the class monitor is still
				// held, so a concurrent getInstance waits instead of building a second model.
				UserLockCacheManager.init(model);
				PortsManager.init(model);
				model.queueEvent(new Event(model, REQUEST_INIT));
				INSTANCE = model;
			}
			return INSTANCE;
		}
	}
	final UpdateManager updateManager;
	final ComponentSyncManager syncManager;
	final LocalSynchronizationManager localSynchronizationManager;
	/**
	 * Volatile and not final because dispose sets it to null; after disposal getEventManager
	 * returns null.
	 */
	volatile EventManager eventManager;
	/**
	 * Returned alone by getMultiComponentSyncContexts when no baseline set context is set, taking
	 * precedence over the workspace contexts.
	 */
	public IMultiComponentSyncContext multiContext = null;
	/**
	 * Synchronized sets only make single calls atomic; every iteration and toArray below holds the
	 * set's own monitor so a snapshot is not torn by concurrent adds or removes.
	 */
	public volatile Set<IWorkspaceSyncContext> workspaceContexts = Collections.synchronizedSet(new HashSet<IWorkspaceSyncContext>());
	public volatile Set<IComponentSyncContext> componentContexts = Collections.synchronizedSet(new HashSet<IComponentSyncContext>());
	public volatile Set<ITeamRepository> teamRepositories = Collections.synchronizedSet(new HashSet<ITeamRepository>());
	public IBaselineSetSyncContext baselineSetSyncContext;
	/**
	 * When null, a server refresh also marks active outgoing activities dirty and builds the query
	 * cache; a non-null value skips both steps.
	 */
	public volatile CompareInput input;
	/**
	 * Passed to every SyncCache.fetch made by deliver and reverseDeliver; zero until a public
	 * constructor sets it.
	 */
	volatile int compareToFlags;
	volatile int maxChangesPerChangeSet;
	volatile boolean resolveOutgoingBaselines;
	volatile boolean resolveIncomingBaselines;
	volatile boolean isDisposed;
	/**
	 * Non-null only inside a server refresh with no compare input; the refresh resets it to null
	 * in its finally block.
	 */
	public QueryCache cache;
	/**
	 * Read and written only under the ComponentSyncModel class monitor in getInstance and clear.
	 */
	static ComponentSyncModel INSTANCE;
	
	private boolean modelingAllFlows;
	
	/**
	 * Uses the given compare flags as they are, skipping the preference-based derivation.
	 */
	public ComponentSyncModel(IActiveWorkspaceManager workspaceManager, int compareToFlags, int maxChangesPerChangeSet) {
		this(workspaceManager, maxChangesPerChangeSet);
		setCompareToFlags(compareToFlags);
	}
	
	/**
	 * Derives the compare flags from the show-all-baselines choice; see updateCompareToFlags.
	 */
	public ComponentSyncModel(IActiveWorkspaceManager workspaceManager, boolean setShowAllBaselines, int maxChangesPerChangeSet) {
		this(workspaceManager, maxChangesPerChangeSet);
		updateCompareToFlags(setShowAllBaselines);
	}
	
	/**
	 * Builds the managers in a fixed order; the local synchronization, update and event managers
	 * receive this model, while the component sync manager receives only the workspace manager.
	 */
	private ComponentSyncModel(IActiveWorkspaceManager workspaceManager, int maxChangesPerChangeSet) {
		localSynchronizationManager = new LocalSynchronizationManager(this);
		updateManager = new UpdateManager(this, workspaceManager);
		syncManager = new ComponentSyncManager(workspaceManager);
		eventManager = new EventManager(this, workspaceManager);
		this.maxChangesPerChangeSet = maxChangesPerChangeSet;
	}
	
	public IUpdateManager getUpdateManager() {
		return updateManager;
	}
	
	public IComponentSyncManager getComponentSyncManager() {
		return syncManager;
	}
	
	public EventManager getEventManager() {
		return eventManager;
	}
	
	public ILocalSynchronizationManager getLocalSynchronizationManager() {
		return localSynchronizationManager;
	}
	
	/**
	 * Precedence is baseline set context, then multiContext, then a snapshot of all workspace
	 * contexts; the first two give a one-element array and the last may be empty.
	 */
	public IMultiComponentSyncContext[] getMultiComponentSyncContexts()
	{
		if (baselineSetSyncContext != null)
		{
			return new IMultiComponentSyncContext[] {
				baselineSetSyncContext
			};
		}		
		if (multiContext != null)
		{
			return new IMultiComponentSyncContext[] {
				multiContext
			};
		}
		synchronized(workspaceContexts)
		{
			return workspaceContexts.toArray(new IMultiComponentSyncContext[workspaceContexts.size()]);			
		}
	}
	
	public IWorkspaceSyncContext[] getWorkspaceSyncContexts()
	{
		synchronized(workspaceContexts)
		{
			return workspaceContexts.toArray(new IWorkspaceSyncContext[workspaceContexts.size()]);
		}
	}
	
	/**
	 * Linear scan comparing each context's local connection with equals; returns the first match
	 * in set iteration order, or null when none matches.
	 */
	public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection wc)
	{
		synchronized(workspaceContexts)
		{
			for (IWorkspaceSyncContext wsc : workspaceContexts)
			{
				if (wsc.getLocal().equals(wc))
				{
					return wsc;
				}
			}	
			return null;
		}
	}
	
	public IBaselineSetSyncContext getBaselineSetSyncContext()
	{		
		return baselineSetSyncContext;
	}
	
	public IComponentSyncContext[] getComponentSyncContexts()
	{
		synchronized(componentContexts)
		{
			return componentContexts.toArray(new IComponentSyncContext[componentContexts.size()]);
		}
	}
	
	/**
	 * Null when no context matches; with several matches, which one comes first depends on the
	 * set's iteration order.
	 */
	public IComponentSyncContext getComponentSyncContext(IConnection connection, IComponentHandle component)
	{
		IComponentSyncContext[] contexts = getComponentSyncContexts(connection, component);
		return contexts.length == 0 ? null : contexts[0];
	}
	
	/**
	 * The map built for one component always has exactly one key, so iterator().next() cannot
	 * fail; the result is an empty array when no context matches.
	 */
	public IComponentSyncContext[] getComponentSyncContexts(IConnection connection, IComponentHandle component)
	{
		Map<UUID, List<IComponentSyncContext>> map = getComponentSyncContexts(connection, Collections.singletonList(component));
		Collection<IComponentSyncContext> result = map.values().iterator().next();			
		return result.toArray(new IComponentSyncContext[result.size()]);
	}

	/**
	 * Every requested component gets a key with an empty list first, so callers find an entry even
	 * with no match; components with the same item id collapse to one key. A null connection
	 * matches any outgoing connection. Example: components A and B, contexts for A on conn1 and
	 * conn2, connection conn1 gives {A: [context on conn1], B: []}.
	 */
	public Map<UUID, List<IComponentSyncContext>> getComponentSyncContexts(IConnection connection, Collection<IComponentHandle> components) {
		Map<UUID, List<IComponentSyncContext>> componentContextMap = new HashMap<UUID, List<IComponentSyncContext>>();
		Set<UUID> componentUuids = new HashSet<UUID>();
		for (IComponentHandle component : components) {
			UUID componentUuid = component.getItemId();
			componentUuids.add(componentUuid);
			componentContextMap.put(componentUuid, new ArrayList<IComponentSyncContext>());
		}
		synchronized (componentContexts)
		{
			for (IComponentSyncContext context : componentContexts)
			{
				UUID componentUuid = context.getComponent().getItemId();
				boolean keepOutgoing = connection == null || context.getOutgoingConnection().equals(connection);
				boolean keepComponent = componentUuids.contains(componentUuid);
				if (keepOutgoing && keepComponent)
				{
					List<IComponentSyncContext> contexts = componentContextMap.get(componentUuid);
					contexts.add(context);
				}
			}
			return componentContextMap;
		}
	}

	public ITeamRepository[] getTeamRepositories() {
		synchronized (teamRepositories) {
			return teamRepositories.toArray(new ITeamRepository[teamRepositories.size()]);
		}
	}
	
	public boolean isDisposed()
	{
		return isDisposed;
	}
	
	/**
	 * The flag is set before any teardown, so a second call returns at once and refresh, which
	 * checks isDisposed, stops early. Component contexts are disposed before the managers.
	 */
	public void dispose()
	{
		if (isDisposed) return;
		isDisposed = true;
		for (IComponentSyncContext context : getComponentSyncContexts())
		{
			if (!context.isDisposed())
			{
				context.dispose();
			}
		}
		if (updateManager != null)
		{
			updateManager.dispose();
		}
		if (syncManager != null)
		{
			syncManager.dispose();
		}
		if (localSynchronizationManager != null)
		{
			localSynchronizationManager.dispose();
		}
		if (eventManager != null)
		{
			eventManager.dispose();
		}
		eventManager = null;
	}
	
	/**
	 * With updateServerChanges the sync manager is updated, components refetched, local sources
	 * refreshed and work item feeds reloaded; without it only ComponentSyncContext.refresh runs,
	 * with false, on all contexts. Cancellation raises OperationCanceledException, and release
	 * always runs.
	 */
	public void refresh(boolean updateServerChanges, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		try {
			acquire();
			
			long refreshTimeStart = 0;
			if (ModelUtil.TRACE_REFRESH) refreshTimeStart = ModelUtil.logBegin("ComponentSyncModel.refresh full " + updateServerChanges); //$NON-NLS-1$
				
			// 100 units: 10 for the sync manager update and 90 for the per-context loop in a
			// server refresh, or all 100 for the remote-only path.
			SubMonitor progress = SubMonitor.convert(monitor, updateServerChanges ? Messages.ComponentSyncModel_23 : Messages.ComponentSyncModel_24, 100);
			try {
				// The model has been disposed
				if (isDisposed) return;
				if (updateServerChanges)
				{
					getComponentSyncManager().update(progress.newChild(10));
					if (progress.isCanceled()) throw new OperationCanceledException();
					IComponentSyncContext[] contexts = getComponentSyncContexts();

					SubMonitor loopProgress = progress.newChild(90);
					try {
						loopProgress.beginTask(NLS.bind(Messages.ComponentSyncModel_25, contexts.length), 100);
						// Group the components by repository so each repository fetches its complete items in one call
						Map<ITeamRepository, Map<UUID, IComponentHandle>> componentsToFetch = new HashMap<ITeamRepository, Map<UUID, IComponentHandle>>();

						// Contexts lacking a repository or component are skipped, and keying by
						// item id drops duplicates. Example: two contexts on repository R for
						// component C and one on R2 for D give R:{C} and R2:{D}, so two fetch
						// calls.
						for (IComponentSyncContext context : contexts) {
							
							ITeamRepository repo = context.localTeamRepository();
							IComponent component = context.getComponent();
							
							if(repo!=null && component!=null) {
								Map<UUID, IComponentHandle> components = componentsToFetch.get(repo);
								if(components == null) {
									components=new HashMap<UUID, IComponentHandle>();
									componentsToFetch.put(repo, components);
								}
								components.put(component.getItemId(), component);
							}
						}
						
						// One unit of this 10-unit slice per repository fetch.
						SubMonitor childProgress = loopProgress.newChild(10).setWorkRemaining(componentsToFetch.size());
						
						if (ModelUtil.TRACE_REFRESH) {
							ModelUtil.log(String.format("%s:refresh(): About to loop over %d items and call fetchCompleteItemsPermissionAware()", getClass().getSimpleName(), componentsToFetch.size())); //$NON-NLS-1$
						}
						
						for(Map.Entry<ITeamRepository,Map<UUID, IComponentHandle>> entry : componentsToFetch.entrySet()) {
							
							ITeamRepository repo = entry.getKey();
							
							repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(entry.getValue().values()), 1, childProgress.newChild(1));								
						}
						
						if (input == null)
						{
							for (IComponentSyncContext context : contexts)
							{
								for (IRemoteActivity na : context.getOutgoingActivitySource().getActivities())
								{
									if (context.isActive(na))
									{
										((IMutate)na).markDirty();
									}
								}
							}
							// Resets the loop budget to 55 units, of which the change set query
							// takes 2 and the link summary 3.
							loopProgress.setWorkRemaining(55);
							Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(Arrays.asList(contexts), true, loopProgress.newChild(2));
							// A fresh cache each time, filled with link summaries for change sets
							// that ModelUtil.newChangeSetsAfterBasis finds for all contexts.
							cache = new QueryCache();
							cache.getChangeSetLinkSummary(changeSets, loopProgress.newChild(3));
						}
						
						List<UUID> repositoriesProcessed = new ArrayList<UUID>();
						
						if (ModelUtil.TRACE_REFRESH) {
							ModelUtil.log(String.format("%s.refresh(): About to loop over %d contexts and update local changes", getClass().getSimpleName(), contexts.length)); //$NON-NLS-1$
						}

						// Contexts whose workspace context has a change input are refreshed with
						// ComponentSyncContext.refresh and true; all others go through
						// refreshCompare with false.
						List<IComponentSyncContext> fullRefreshContexts = new ArrayList<IComponentSyncContext>();
						List<IComponentSyncContext> sparseRefreshContexts = new ArrayList<IComponentSyncContext>();
						
						// Two units per context, one for the local change source and one for the
						// conflict source; worked(1) keeps the count right when a context has no
						// local change source.
						childProgress = loopProgress.newChild(10).setWorkRemaining(contexts.length * 2);
						for (IComponentSyncContext context : contexts)
						{
							childProgress.subTask(Messages.ComponentSyncModel_16 + context.getComponent().getName());
							
							ILocalChangeSource localChangeSource = context.getLocalChangeSource();
							if (localChangeSource != null)
							{
								localChangeSource.update(childProgress.newChild(1));
							}
							else
							{
								childProgress.worked(1);
							}
							context.getLocalConflictSource().update(childProgress.newChild(1));
							// Sparse refresh only when there is no compare input
							boolean isCompareInput = context.getWorkspaceSyncContext() != null && context.getWorkspaceSyncContext().getChangeInput() != null;
							if (isCompareInput) {
								fullRefreshContexts.add(context);
							}
							else {
								sparseRefreshContexts.add(context);
							}
							if (loopProgress.isCanceled()) throw new OperationCanceledException();
						}
						
						// One unit per context across both refresh groups, plus one spare.
						loopProgress.setWorkRemaining(fullRefreshContexts.size() + sparseRefreshContexts.size() + 1);
						
						if(!fullRefreshContexts.isEmpty()){
							ComponentSyncContext.refresh(fullRefreshContexts, true, loopProgress.newChild(fullRefreshContexts.size()));
						}
						
						if(loopProgress.isCanceled()) throw new OperationCanceledException();
						
						if(!sparseRefreshContexts.isEmpty()) {
							ComponentSyncContext.refreshCompare(sparseRefreshContexts, false, loopProgress.newChild(sparseRefreshContexts.size()));
						}
								
						// Checked again after the long refresh; returning skips the work item
						// feeds, the local synchronization update and the final block, while the
						// finally blocks still run.
						if (isDisposed) return;
						
						// Work item feeds are reloaded once per repository id. Example: five
						// contexts spread over two repositories cause two refreshWorkitemEvents
						// calls.
						for (IComponentSyncContext context : contexts)
						{
							if(!repositoriesProcessed.contains(context.localTeamRepository().getId())) {
								refreshWorkitemEvents(context);
								repositoriesProcessed.add(context.localTeamRepository().getId());
							}
						}
					} finally {
						// Cleared even on cancellation or exception, so the cache never outlives
						// this refresh.
						cache = null;
						loopProgress.done();
					}
	                
					ILocalSynchronizationManager lsm = getLocalSynchronizationManager();
					if (lsm != null)
					{
						lsm.update();
					}
				}
				else {
					// just update remote changes
					IComponentSyncContext[] contexts = getComponentSyncContexts();
					SubMonitor loopProgress = progress.newChild(100);
					try {
						loopProgress.beginTask(NLS.bind(Messages.ComponentSyncModel_26, contexts.length), contexts.length);
						ComponentSyncContext.refresh(Arrays.asList(contexts), false, loopProgress);
						if (loopProgress.isCanceled()) throw new OperationCanceledException();
					} finally {
						loopProgress.done();
					}
				}

			} finally {
				if (ModelUtil.TRACE_REFRESH) ModelUtil.logEnd("ComponentSyncModel.refresh", refreshTimeStart); //$NON-NLS-1$
				progress.done();
			}
		} finally {
			release();
		}
		// Runs only after a refresh that finished without returning early or throwing; -1 is
		// passed as the wait limit and a timeout is ignored.
		try {
			updateManager.block(-1);
		} catch (TimeoutException e) { }
	}
	
	/**
	 * Builds the work item feed URL from the repository's feed service location, with the user
	 * placeholder left as written, and reloads news only when the feed manager already has that
	 * channel; nothing happens when there is no feed service location.
	 */
	private void refreshWorkitemEvents(IComponentSyncContext context) {
		
		Location location = Location.serviceLocation(context.localTeamRepository().getRepositoryURI(),IFeedService.class); 
		if (location != null) {
			StringBuilder builder = new StringBuilder(location.toString());
			builder.append("?itemType=WorkItem");
			builder.append("&user={$user}");
			FeedManager fm = FeedManager.getDefault();
			Channel channel = fm.getChannel(builder.toString());
			if (channel != null) {
				fm.loadNews(); // the channel is already on the feed manager
			}
		}
	}
	
	/**
	 * Subscribes one listener to twelve event names on this model and to the update manager's
	 * completion event; removeGenericListener must list exactly the same names to undo it.
	 */
	public void addGenericListener(IListener listener)
	{
		addGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
		addGenericListener("currentActivity", listener); //$NON-NLS-1$
		addGenericListener("loggedIn", listener); //$NON-NLS-1$
		addGenericListener("refreshedRemoteStarted", listener); //$NON-NLS-1$
		addGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
		addGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
		addGenericListener("refreshedRemoteConnectionError", listener); //$NON-NLS-1$
		addGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
		addGenericListener("loadedComponents", listener); //$NON-NLS-1$
		addGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
		addGenericListener("workspaceSyncContexts",listener); //$NON-NLS-1$
		addGenericListener("componentSyncContexts",listener); //$NON-NLS-1$
		getUpdateManager().addGenericListener("Update Status Completed", listener); //$NON-NLS-1$
	}
	
	public void removeGenericListener(IListener listener)
	{
		removeGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
		removeGenericListener("currentActivity", listener); //$NON-NLS-1$
		removeGenericListener("loggedIn", listener); //$NON-NLS-1$
		removeGenericListener("refreshedRemoteStarted", listener); //$NON-NLS-1$
		removeGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
		removeGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
		removeGenericListener("refreshedRemoteConnectionError", listener); //$NON-NLS-1$
		removeGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
		removeGenericListener("loadedComponents", listener); //$NON-NLS-1$
		removeGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
		removeGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
		removeGenericListener("componentSyncContexts", listener); //$NON-NLS-1$
		getUpdateManager().removeGenericListener("Update Status Completed", listener); //$NON-NLS-1$
	}
	
	/**
	 * The singleton is detached under the class monitor and disposed outside it, so getInstance is
	 * not blocked by teardown and builds a new model on its next call. The sync manager is cleared
	 * before the model is disposed, and the lock cache last.
	 */
	public static void clear() 
	{
		ComponentSyncModel oldModel = null;		
		synchronized (ComponentSyncModel.class) {
			oldModel = INSTANCE;
			INSTANCE = null;
		}
		if (oldModel != null) {
			oldModel.syncManager.clear();
			oldModel.dispose();
			UserLockCacheManager.clear();
		}
	}
	
	/**
	 * Each element queues deliveries from the outgoing team place to the remote outgoing place on
	 * one operation, which runs once at the end with 90 units. A workspace context queues each of
	 * its component contexts with true, a component context or outgoing activity source queues its
	 * component with false, and an outgoing remote activity queues only its change set. Any other
	 * element throws IllegalArgumentException before run, so nothing is delivered.
	 */
	public void deliver(Collection syncModelElements, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException
	{	
		IDeliverOperation deliverOp = IOperationFactory.instance.getDeliverOperation(dilemmaHandler);
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// One unit per selected element; a workspace context splits its unit across its component
		// contexts.
		SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(syncModelElements.size());
		for (Iterator it = syncModelElements.iterator(); it.hasNext();)
		{
			Object object = it.next();
			if (object instanceof IWorkspaceSyncContext)
			{			
				IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) object;
				IComponentSyncContext[] contexts = wsc.getComponentSyncContexts();
				SubMonitor contextLoopProgress = loopProgress.newChild(1).setWorkRemaining(contexts.length);
				for (IComponentSyncContext context : contexts)
				{
					// Contexts for which isOfType(1) is true are skipped here and in the component
					// branch; the remote activity branch has no such check.
					if (context.isOfType(1))
					{
						continue;
					}
					IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), compareToFlags, contextLoopProgress.newChild(1)).syncReport;
					
					deliverOp.deliver(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), report, context.getComponent(), true);
				}
			}
			else if (object instanceof IComponentSyncContext || object instanceof IOutgoingActivitySource)
			{
				IComponentSyncContext context = ComponentSyncUtil.getContext(object);	
				
				if (context.isOfType(1))
				{
					continue;
				}
				
				IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;
				
				deliverOp.deliver(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), report, context.getComponent(), false);
			} 
			else if (object instanceof IOutgoingRemoteActivity)
			{
				IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) object;
				
				IComponentSyncContext context = activity.getActivitySource().getModel();
				IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;
				
				deliverOp.deliver(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), report, Collections.singletonList(activity.getChangeSetHandle()));
			}	
			else
			{
				throw new IllegalArgumentException("Deliver requires IWorkspaceSyncContext, IComponentSyncContext, OutgoingWorkspaceNode, IOutgoingRemoteActivity");			 //$NON-NLS-1$
			}
		}	
		deliverOp.run(progress.newChild(90));
	}
	
	/**
	 * Matches by item id rather than handle identity, with a linear scan that stops at the first
	 * hit.
	 */
	private static boolean containsChangeSet(List<IChangeSetHandle> csetList, IChangeSetHandle cset) {
		boolean foundCset = false;
		for (IChangeSetHandle nextCset : csetList) {
			if (nextCset.getItemId().equals(cset.getItemId())) {
				foundCset = true;
				break;
			}
		}
		return foundCset;
	}
	
	/**
	 * Mirrors deliver in the other direction, from the remote incoming team place into the
	 * outgoing team place. Elements whose fresh report shows no outgoing change sets while the
	 * context's own incoming report still lists some are remembered. After the operation runs,
	 * their workspace connections and then their contexts are refreshed. Budget: 10 units for
	 * building, 80 to run, and 5 each for the two refresh passes.
	 */
	public void reverseDeliver(Collection syncModelElements, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException
	{
		IDeliverOperation deliverOp = IOperationFactory.instance.getDeliverOperation(dilemmaHandler);
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(syncModelElements.size());
		Set<IWorkspaceConnection> workspaceConnectionsToRefresh = new HashSet<IWorkspaceConnection>();
		Set<IComponentSyncContext> contextsToRefresh = new HashSet<IComponentSyncContext>();
		for (Iterator it = syncModelElements.iterator(); it.hasNext();)
		{
			Object object = it.next();
			if (object instanceof IWorkspaceSyncContext)
			{
				IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) object;
				IWorkspaceConnection wc = wsc.getLocal();
				IComponentSyncContext[] contexts = wsc.getComponentSyncContexts();
				SubMonitor contextLoopProgress = loopProgress.newChild(1).setWorkRemaining(contexts.length);
				for (IComponentSyncContext context : contexts) {
					if (context.isOfType(1))
					{
						continue;
					}
					IChangeHistorySyncReport report = SyncCache.get().fetch(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), compareToFlags, contextLoopProgress.newChild(1)).syncReport;
					IChangeHistorySyncReport contextreport = context.getIncomingChangeHistorySyncReport();
					
					IComponent component = context.getComponent();
					if (report != null && contextreport != null  && component != null) {	
						List<IChangeSetHandle> incoming = contextreport.incomingChangeSets(component);
						// Example: the context's incoming report lists two change sets for the
						// component but the fresh report lists none outgoing, so the context and
						// its connection are scheduled for refresh; the delivery is still queued.
						if (incoming.size() != 0 && report.outgoingChangeSets(component).size() == 0) {
							contextsToRefresh.add(context);
							workspaceConnectionsToRefresh.add(wc);
						}
					}
					deliverOp.deliver(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), report, context.getComponent(), true);
				}
			}
			else if (object instanceof IComponentSyncContext || object instanceof IIncomingActivitySource)
			{
				IComponentSyncContext context = ComponentSyncUtil.getContext(object);
				
				if (context.isOfType(1))
				{
					continue;
				}
				
				IChangeHistorySyncReport report = SyncCache.get().fetch(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;
				IChangeHistorySyncReport contextreport = context.getIncomingChangeHistorySyncReport();
				IComponent component = context.getComponent();
				if (report != null && contextreport != null  && component != null) {	
					List<IChangeSetHandle> incoming = contextreport.incomingChangeSets(component);
					if (incoming.size() != 0 && report.outgoingChangeSets(component).size() == 0) {
						contextsToRefresh.add(context);
						workspaceConnectionsToRefresh.add(context.getWorkspaceSyncContext().getLocal());
					}
				}
				deliverOp.deliver(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), report, context.getComponent(), false);
			} 
			else if (object instanceof IIncomingRemoteActivity)
			{
				IIncomingRemoteActivity activity = (IIncomingRemoteActivity) object;
				IComponentSyncContext context = activity.getActivitySource().getModel();
				
				IChangeHistorySyncReport report = SyncCache.get().fetch(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;		
				IComponent component = context.getComponent();				
				
				// The change set is delivered only when the fresh report still lists it; otherwise
				// nothing is queued and the context is refreshed instead. With no report or
				// component, it is delivered without that check.
				if (report != null && component != null) {
					List<IChangeSetHandle> incoming = report.outgoingChangeSets(component);
					if (containsChangeSet(incoming, activity.getChangeSetHandle())) {
						deliverOp.deliver(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), report, Collections.singletonList(activity.getChangeSetHandle()));
					} else { 
						contextsToRefresh.add(context);
						workspaceConnectionsToRefresh.add(context.getWorkspaceSyncContext().getLocal());
					}
				} else {
					deliverOp.deliver(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), report, Collections.singletonList(activity.getChangeSetHandle()));
				}
			}	
			else if (object instanceof IIncomingBaselineGroup)
			{
				IIncomingBaselineGroup bg = (IIncomingBaselineGroup) object;
				IComponentSyncContext context = bg.getActivitySource().getModel();
				
				IChangeHistorySyncReport report = SyncCache.get().fetch(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;			
				// Delivers just the group's baseline, with empty lists for the last two arguments.
				deliverOp.deliver(context.getRemoteIncomingTeamPlace(), context.getOutgoingTeamPlace(), report, Collections.singletonList(bg.getBaseline()), Collections.emptyList(), Collections.emptyList());
			}
			else
			{
				throw new IllegalArgumentException("Reverse Deliver requires IWorkspaceSyncContext, IComponentSyncContext, IIncomingActivitySource, IIncomingRemoteActivity, IIncomingBaselineGroup");	 //$NON-NLS-1$
			}
		}	
		deliverOp.run(progress.newChild(80));
		
		// Sets remove duplicates, so each workspace connection and each context is refreshed once,
		// connections first, even when several elements named them.
		loopProgress = progress.newChild(5).setWorkRemaining(workspaceConnectionsToRefresh.size());
		for (IWorkspaceConnection wc : workspaceConnectionsToRefresh) {
			if (ModelUtil.TRACE_REFRESH) ModelUtil.log(String.format("Reverse deliver: Change set(s) already in workspace, refreshing workspace connection '%s'", wc.getName())); //$NON-NLS-1$
			wc.refresh(loopProgress.newChild(1));
		}
		loopProgress = progress.newChild(5).setWorkRemaining(contextsToRefresh.size());
		for (IComponentSyncContext context : contextsToRefresh) {
			if (ModelUtil.TRACE_REFRESH) ModelUtil.log(String.format("Reverse deliver: Change set(s) already in workspace, refreshing component sync context for '%s'", context.getComponent().getName())); //$NON-NLS-1$
			context.refresh(true, loopProgress.newChild(1));
		}
	}
	
	private void setCompareToFlags(int compareToFlags)
	{
		this.compareToFlags = compareToFlags;
	}
	
	/**
	 * Example: 45 OR 2 gives 47 when all baselines are shown; 45 OR 0x10 gives 61 otherwise.
	 */
	public void updateCompareToFlags(boolean isShowAllBaselines) {
		// base sync flags; one extra baseline flag depends on whether all baselines are shown
		int compareToFlags = 45;
		if (isShowAllBaselines) {
			compareToFlags |= 2;
		} else {
			compareToFlags |= 0x10;
		}
		setCompareToFlags(compareToFlags);
	}
	
	public int getCompareToFlags()
	{
		return compareToFlags;
	}
	
	/**
	 * Stored without checking the value; getInstance supplies the max_changes_per_change_set
	 * preference.
	 */
	public void setMaxChangesPerChangeSet(int nChanges)
	{
		this.maxChangesPerChangeSet = nChanges;
	}
	
	public int getMaxChangesPerChangeSet()
	{
		return this.maxChangesPerChangeSet;
	}
	
	/**
	 * Only stores the two flags; getResolveIncomingBaselines and getResolveOutgoingBaselines read
	 * them back.
	 */
	public void setResolveBaselines(boolean incoming, boolean outgoing)
	{
		resolveIncomingBaselines = incoming;
		resolveOutgoingBaselines = outgoing;		
	}
	
	public boolean getResolveIncomingBaselines() {
		return resolveIncomingBaselines;
	}
	
	public boolean getResolveOutgoingBaselines() {
		return resolveOutgoingBaselines;
	}

	public boolean isModelingAllFlows() {
		return modelingAllFlows;
	}

	/**
	 * getInstance calls this before publishing the model, with the show_all_flow_targets
	 * preference.
	 */
	public void setModelingAllFlows(boolean modelingAllFlows) {
		this.modelingAllFlows = modelingAllFlows;
	}
}
