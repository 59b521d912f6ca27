package com.ibm.team.scm.client.internal;

import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmAuthService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmHistoryGraphNodeService;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A manager used to retrieve repository workspace connections, baseline
 * connections and the SCM services.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

	static private final Log log = LogFactory.getLog(WorkspaceManager.class);
	private final IClientLibraryContext context;
	
	protected final Object lock = new Object();
	protected final Object insertionLock = new Object(); // lock for adding to this.knownWorkspaceConnections.
	
	/**
	 * Guarded by lock. An entry disappears when its UUID key is collected, and its connection can
	 * be collected while the entry remains, so every get must check for null.
	 */
	protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections =  new WeakHashMap<UUID, WeakReference<WorkspaceConnection>>();
	protected final Map<UUID, WeakReference<BaselineConnection>> knownBaselineConnections =  new WeakHashMap<UUID, WeakReference<BaselineConnection>>();

	protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents =  new WeakHashMap<UUID, WeakReference<IComponentHandle>>();

	@Override
	public List knownWorkspaceConnections() {
		synchronized (lock) {
			final List<IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>(knownWorkspaceConnections.keySet().size());
			for (WeakReference<WorkspaceConnection> ref : knownWorkspaceConnections.values()) {
				WorkspaceConnection connection = null;
				if (ref != null) {
					connection = ref.get();
				}
				if (connection != null) {
					connections.add(connection);
				}
			}
			// Returns a read-only snapshot; connections already collected are skipped.
			return Collections.unmodifiableList(connections);
		}
	}

	public WorkspaceConnection getConnectionIfKnown(IWorkspaceHandle ws) {
		WeakReference<WorkspaceConnection> ref;
		synchronized (lock) {
			// Only the map access needs the lock. The referent may be collected, giving null.
			ref = knownWorkspaceConnections.get(ws.getItemId());
		}
		if (ref != null) {
			return ref.get();
		}
		return null;
	}

	@Override
	public List knownComponents() {
		synchronized (lock) {
			final List<IComponentHandle> components = new ArrayList<IComponentHandle>(knownComponents.keySet().size());
			// Stale keys are removed after the loop, because removing while iterating the key set
			// would throw ConcurrentModificationException.
			List<UUID> staleKeysToBeRemoved = new ArrayList<UUID>(); 
			for (UUID key : knownComponents.keySet()) {
				final WeakReference<IComponentHandle> ref = knownComponents.get(key);
				if (ref != null) {
					final IComponentHandle component = ref.get();
					if (component != null) {
						components.add(component);
					} else {
						staleKeysToBeRemoved.add(key);
					}
				}
			}
			
			for (UUID key : staleKeysToBeRemoved) {
				knownComponents.remove(key);	
			}
			
			
			return Collections.unmodifiableList(components);
		}
	}

	@Override
	public List knownBaselineConnections() {
		synchronized (lock) {
			final List<IBaselineConnection> connections = new ArrayList<IBaselineConnection>(knownBaselineConnections.values().size());
			for (WeakReference<BaselineConnection> ref : knownBaselineConnections.values()) {
				BaselineConnection connection = null;
				if (ref != null) {
					connection = ref.get();
				}
				if (connection != null) {					
					connections.add(connection);
				}
			}
			return Collections.unmodifiableList(connections);
		}
	}
	

	/**
	 * Create a new SCM folder. Usually, you will want to call {@link IFolder#setName(String)}
	 * to set its initial name but this is not required
	 *
	 * @return the new folder
	 */
	public IFolder createFolder()
	{	
		// Returns a new item that is not yet saved on the server.
		final IFolder f = (IFolder)  IFolder.ITEM_TYPE.createItem();
		return f;
	}	
	
	/**
	 * A null service means there is no logged-in session, reported as NotLoggedInException. The
	 * other service getters below follow the same rule.
	 */
	public IScmService getServerConfigurationService() throws TeamRepositoryException {
		final IScmService service = (IScmService) context.getServiceInterface(IScmService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	@Override
	public IItemContainerService getItemContainerService() throws TeamRepositoryException {
		final IItemContainerService service = (IItemContainerService) context.getServiceInterface(IItemContainerService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	public IScmHistoryGraphNodeService getScmHistoryGraphNodeService() throws TeamRepositoryException {
		final IScmHistoryGraphNodeService service = (IScmHistoryGraphNodeService) context.getServiceInterface(IScmHistoryGraphNodeService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	IScmImportService getScmImportService() throws TeamRepositoryException {
		final IScmImportService service = (IScmImportService) context.getServiceInterface(IScmImportService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	IScmAuthService getScmAuthService() throws TeamRepositoryException {
		final IScmAuthService service = (IScmAuthService) context.getServiceInterface(IScmAuthService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}
	
	IScmQueryService getScmQueryService() throws TeamRepositoryException {
		final IScmQueryService service = (IScmQueryService) context.getServiceInterface(IScmQueryService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	IQueryService getQueryService() throws TeamRepositoryException {
		final IQueryService service = (IQueryService) context.getServiceInterface(IQueryService.class);
		if (service == null)
		{
			throw new NotLoggedInException();
		}
		return service;
	}

	/**
	 * Retrieve workspace connections for a list of workspace
	 * handles which will fetch them from the server if they are not in the cache.
	 * 
	 * @param workspaces  Workspaces to fetch.  Must be non-null and not contain any null entries...
	 * @param monitor Progress monitor to indicate progress...
	 * @return connections.  The returned list will have the same size as the input; an element is null
	 *         if its workspace could not be retrieved.
	 * @throws OperationCanceledException if monitor was canceled
	 * @throws TeamRepositoryException if an error occurred
	 * @throws IllegalArgumentException if workspaces is null or contains null entries
	 */
	@Override
	public List<? extends IWorkspaceConnection> getWorkspaceConnections(final List<? extends IWorkspaceHandle> workspaces,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Called with the caller's monitor, before it is wrapped, so a null monitor must be
		// accepted.
		ensureInitialized(monitor);
		
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (workspaces == null) {
				throw new IllegalArgumentException();
			}
				
			log("WorkspaceManager.getWorkspaceConnections() -- "+workspaces.size()+" workspaces" );
			final List<IWorkspaceHandle> toFetch = new ArrayList<IWorkspaceHandle>(workspaces.size());
			
			// Sized for the default 0.75 load factor so the map never rehashes, e.g. 30 workspaces
			// give capacity 40.
			final Map<UUID, IWorkspaceConnection> connections = new HashMap<UUID, IWorkspaceConnection>((int) (workspaces.size()/0.75));
	
			synchronized (lock) {
				for (IWorkspaceHandle w : workspaces) {
					if (w != null) {
						// Duplicate handles are resolved once. The result at the end still has one
						// entry per input position.
						if (!connections.containsKey(w.getItemId())) {
							final WeakReference<WorkspaceConnection> cr = knownWorkspaceConnections.get(w.getItemId());
							if (cr != null) {
								final WorkspaceConnection conn = cr.get();
								// May store null as a placeholder; it is replaced below if the
								// server returns the workspace.
								connections.put(w.getItemId(), conn);
								if (conn == null) {
									toFetch.add(w);
								}
								else if (conn.isLightweight()) {
									log("WorkspaceManager.getWorkspaceConnections - Refetching data for a lightweight workspace connection - "+conn.getName() );
									toFetch.add(w);
								}
							}
							else {
								// A workspace the server does not return keeps this null, so its
								// slot in the result is null.
								connections.put(w.getItemId(), null);
								toFetch.add(w);
							}
						}
					} 
					else {
						throw new IllegalArgumentException();
					}					
				}
			}
				
			if (!toFetch.isEmpty()) {
				final int totalSize = toFetch.size();
				final WorkspaceRefreshParameter[] param = new WorkspaceRefreshParameter[totalSize];
				int i =0;
				for (IWorkspaceHandle w : toFetch) {
					WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
					parm.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(w.getItemId(), null));
					param[i++] = parm;
				}
				int left = totalSize;
				final List<WorkspaceRefreshResult> existing =  new ArrayList<WorkspaceRefreshResult>(totalSize);
				// refresh in batches of at most 1024 workspaces per server call
				for (int j=0; left>0; j++) {
					// E.g. 2500 workspaces give calls of 1024, 1024 and 452 starting at 0, 1024
					// and 2048.
					final int from=j*1024;
					final int size = Math.min(1024, left);
					final WorkspaceRefreshParameter[] subArray = new WorkspaceRefreshParameter[size];
					System.arraycopy(param, from, subArray, 0, size);
					log("WorkspaceManager.getWorkspaceConnections(): SERVER CALL:refreshWorkspaces() - ("+subArray.length+" workspaces)" );
					final WorkspaceRefreshResult[] result = getServerConfigurationService().refreshWorkspaces(subArray, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
					for (WorkspaceRefreshResult w :  result) {
						// Null results for missing workspaces are dropped here and stay null in
						// the map.
						if (w != null) {
							log("SERVER:refreshWorkspaces() returns: "+w.getWorkspace().getName() );
							existing.add(w);
						}
					}
					left -= size;
				}
				// Calls the array overload, which builds connections from the refreshed results.
				final List<IWorkspaceConnection> connectionList = getWorkspaceConnections(existing.toArray(new WorkspaceRefreshResult[existing.size()]), monitor);
				
				for (final IWorkspaceConnection w : connectionList) {
					connections.put(w.getResolvedWorkspace().getItemId(), w);
				}
			}

			final List<IWorkspaceConnection> result = new ArrayList<IWorkspaceConnection>(workspaces.size());
			// Keeps the input order and size, including duplicates.
			for (IWorkspaceHandle w : workspaces) {
				result.add(connections.get(w.getItemId()));
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	private volatile boolean initialized;
	/**
	 * Guarded by lock, unlike initialized, which is also read without it.
	 */
	private boolean initializing;

	/**
	 * Runs refresh at most once at a time: the first caller sets initializing and refreshes
	 * outside the lock, while others wait on lock. If refresh throws, initialized stays false and
	 * the next waiter tries again.
	 */
	private void ensureInitialized(IProgressMonitor monitor) throws TeamRepositoryException {
		// Reading the volatile flag here lets the common, already-initialized case skip the lock.
		if (initialized) return;
		synchronized(lock) {
			for (;;) {
				if (initialized) return;
				if (!initializing) {
					initializing = true;
					break;
				}
				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				try {
					// Waits in 500 ms slices, so a waiter notices a cancelled monitor even if
					// notify wakes a different thread.
					lock.wait(500);
				} catch (InterruptedException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
		try {
			refresh(monitor);
			initialized=true;
		}
		finally {
			// Reset inside the finally block, so a failed refresh never leaves other callers
			// waiting forever.
			synchronized(lock) {
				initializing =false;
				lock.notify();
			}
		}
	}
	/**
	 * Get a lightweight repository workspace connection for the given workspace handle.
	 * If no connection is known yet, the workspace item is fetched instead of refreshing
	 * it on the server.
	 * 
	 * @param workspaceHandle workspace to retrieve connection for...
	 * @param monitor for progress
	 * @return Repository workspace connection for the workspace
	 * @throws TeamRepositoryException if an error occurs
	 */
	@Override
	public IWorkspaceConnection getWorkspaceConnectionUntracked(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		log("WorkspaceManager.getWorkspaceConnectionUntracked() - "+workspaceHandle.getItemId().getUuidValue());
		final WorkspaceConnection wsConn = getWorkspaceConnectionPrivate(workspaceHandle, false, false, monitor);
		return wsConn;
	}
	
	@Override
	public IWorkspaceConnection getWorkspaceConnectionTracked(IWorkspaceHandle workspaceHandle,  IProgressMonitor monitor) throws TeamRepositoryException {
		log("WorkspaceManager.getWorkspaceConnectionTracked() - "+workspaceHandle.getItemId().getUuidValue());
		final WorkspaceConnection wsConn = getWorkspaceConnectionPrivate(workspaceHandle, true, true, monitor);
		return wsConn;
	}	

	/**
	 * Get a repository workspace connection for repository workspace header parameter.
	 * 
	 * @param workspaceHandle given workspace to retrieve connection for...
	 * @param monitor for progress
	 * @return Repository workspace connection for repository workspace header
	 * @throws NotLoggedInException if not currently authenticated...
	 * @throws TeamRepositoryException if an error occurs
	 */
	@Override
	public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return getWorkspaceConnectionPrivate(workspaceHandle, true, false, monitor);
	}

	
	private WorkspaceConnection getWorkspaceConnectionPrivate(IWorkspaceHandle workspace, boolean fullInfoNeeded, boolean refreshNeeded, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		ensureInitialized(monitor);
		if (workspace == null) {
			throw new IllegalArgumentException();
		}
		log(String.format("WorkspaceManager.getWorkspaceConnectionPrivate(%s): fullInfoNeeded=%b, refreshNeeded=%b", workspace.getItemId().getUuidValue(), fullInfoNeeded, refreshNeeded));

		try {
			WorkspaceConnection conn = null;
			// use doubly checked locking by first checking for the connection...
			synchronized(lock) {
				final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
				if (ref != null) {
					conn = ref.get();
					if (conn == null) {
						log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Removing workspace from knownWorkspaceConnections (conn is null) - "+workspace.getItemId());
						knownWorkspaceConnections.remove(workspace.getItemId());
					}
					else {
						log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Found known workspace connection -- "+conn.getNameDebug());
						// Reuses a known connection. It is refreshed only when full info is wanted
						// and it is lightweight or a refresh is forced. The server call here runs
						// while lock is held.
						if (fullInfoNeeded && (conn.isLightweight() || refreshNeeded)) {
							log("WorkspaceManager.getWorkspaceConnectionPrivate - SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
							final WorkspaceRefreshResult refreshed = 
								getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
							monitor.worked(90);
							if (refreshed == null) {
								throw new ItemNotFoundException(workspace);
							}
							log("SERVER:refreshWorkspaces() returns for workspace "+refreshed.getWorkspace().getName() );
							conn.fetchInfoForLightweightConnection(refreshed, monitor);
						}
					}
				}
			}
			
			if (conn == null) {
				// get the workspace...
				final WorkspaceRefreshResult result;
				// Untracked callers pass false/false and get a lightweight connection built from a
				// plain item fetch. Tracked callers pass true/true, plain callers true/false.
				if (!fullInfoNeeded) {
					if (!refreshNeeded) {
						log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): Constructing lightweight WorkspaceRefreshResult for untracked workspace - " +workspace.getItemId().getUuidValue());
						result = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshResult();
						result.setWorkspaceItemId(workspace.getItemId());
						
						IWorkspace workspaceComplete = (IWorkspace)teamRepository().itemManager().fetchCompleteItem(workspace, 0, new SubProgressMonitor(monitor, 10));
						result.setWorkspace(workspaceComplete);
					} else {
						log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
						result = getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
						monitor.worked(90);
						if (result == null) {
							throw new ItemNotFoundException(workspace);
						}
						log("SERVER:refreshWorkspaces(conn==null) returns " + result.getWorkspace().getName());
					}
				} else {
					log("WorkspaceManager.getWorkspaceConnectionPrivate(conn=null): SERVER CALL:refreshWorkspaces() - " +workspace.getItemId().getUuidValue());
					result = getServerConfigurationService().refreshWorkspaces(new WorkspaceRefreshParameter[] {createEmptyWorkspaceRefreshParameter(workspace)}, SCMClientUtil.monitorFor(monitor))[0];
					monitor.worked(90);
					if (result == null) {
						throw new ItemNotFoundException(workspace);
					}
					log("SERVER:refreshWorkspaces(conn==null) returns " + result.getWorkspace().getName());
				}
	
				// create new connection and add it before giving it back
				//
				// we track insertion separately so we don't hold the lock around the WorkspaceConnection
				// constructor.
				synchronized(insertionLock) {
					// Checks again after the server call, because another thread may have inserted
					// a connection for this id meanwhile. That connection is returned without
					// sending an add event.
					synchronized(lock) {
						final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
						if (ref != null) {
							conn = ref.get();
							if (conn != null) {
								return conn;
							} else {
								log("WorkspaceManager.getWorkspaceConnectionPrivate() - Removing workspace from knownWorkspaceConnections (conn is null) - "+workspace.getItemId());
								knownWorkspaceConnections.remove(workspace.getItemId());
							}
						}
					}
					// Built outside lock so the constructor does not block lookups. insertionLock
					// still lets only one thread build and insert at a time.
					conn = new WorkspaceConnection(this, result, !fullInfoNeeded, monitor);
					synchronized(lock) {
						final WeakReference<WorkspaceConnection> ref = knownWorkspaceConnections.get(workspace.getItemId());
						if (ref != null) {
							// insertionLock is held, so no other connection should have been added meanwhile
							Assert.isTrue(false, "WorkspaceConnection obtained concurrently.  This should not happen.");
						}
						log("WorkspaceManager.getWorkspaceConnectionPrivate() - Adding to knownWorkspaceConnections  - "+conn.getNameDebug());
						// Stored under the id of the connection, but lookups use the handle's item
						// id, so the two must be equal.
						knownWorkspaceConnections.put(getWorkspaceId(conn), new WeakReference<WorkspaceConnection>(conn));
					}
				}
				// Sent only when a new connection was inserted, after both locks are released.
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "workspaces", null, workspace);
			}
			
			log("WorkspaceManager.getWorkspaceConnectionPrivate() -- Returns " +conn.getNameDebug());
			return conn;
		} finally {
			monitor.done();
		}
	}
	
	private WorkspaceRefreshParameter createEmptyWorkspaceRefreshParameter(IWorkspaceHandle workspace) {
		WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		// Keeps the handle's state id, unlike the batch path, which builds handles with a null
		// state id.
		parm.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspace.getItemId(), workspace.getStateId()));
		return parm;
	}

	/**
	 * Get an SCM headless baseline connection for an SCM baseline
	 * 
	 * @param baselineHandle Handle to baseline to connect to
	 * @param monitor to track progress of fetch
	 * @return connection to baseline
	 * @throws TeamRepositoryException if it an error occurs
	 */
	@Override
	public IBaselineConnection getBaselineConnection(IBaselineHandle baselineHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if (baselineHandle == null) {
				throw new IllegalArgumentException();
			}
			
			// Half of the 100 ticks go to the fetch and half to building the connection, with a
			// cancel check between.
			final IBaseline baseline = (IBaseline) context.teamRepository().itemManager().fetchCompleteItem(baselineHandle, 0, new SubProgressMonitor(monitor, 50));
			SCMClientUtil.checkMonitor(monitor); // canceled?
			return getBaselineConnection(baseline, new SubProgressMonitor(monitor, 50));
			
		} finally {
			monitor.done();
		}
	}

	/**
	 * @see IWorkspaceManager#getBaselineConnections(List, IProgressMonitor) 
	 */
	@Override
	public List<IBaselineConnection> getBaselineConnections(List<IBaselineHandle> baselineHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		if (baselineHandles == null) {
			throw new IllegalArgumentException();
		}
		final IItemManager itemManager = context.teamRepository().itemManager();
		// Only retrieved items become connections, so the result can be shorter than the input and
		// is not aligned with it.
		final IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(baselineHandles, 0, monitor);
		final List<IBaselineConnection> result = new ArrayList<IBaselineConnection>(fetchResult.getRetrievedItems().size());
		for (Object obj : fetchResult.getRetrievedItems()) {
			final IBaseline baseline = (IBaseline) obj;
			// Each connection is built with a null monitor, so this step reports no progress.
			result.add(getBaselineConnection(baseline, null));
		}
		return result;
	}

}
