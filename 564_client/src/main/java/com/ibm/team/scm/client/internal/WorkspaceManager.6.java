package com.ibm.team.scm.client.internal;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmAuthToken;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.lang.ref.WeakReference;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Client-side manager that caches workspace connections, baseline connections and component
 * handles by item id, and wraps the SCM service calls that keep those caches current.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

	private static final Log log = LogFactory.getLog(WorkspaceManager.class);

	private final IClientLibraryContext context;

	protected final Object lock = new Object(); // A lock used to protect access to the Maps below. 

	private final RemoteRepoDescriptorTask descriptorTask;
	/**
	 * The values are WeakReferences, so a cache entry never keeps a connection or handle reachable
	 * by itself.
	 */
	protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap<UUID, WeakReference<WorkspaceConnection>>();
	protected final Map<UUID, WeakReference<BaselineConnection>> knownBaselineConnections = new WeakHashMap<UUID, WeakReference<BaselineConnection>>();
	protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents = new WeakHashMap<UUID, WeakReference<IComponentHandle>>();

	public void renameComponent(IComponentHandle component, String newName, com.ibm.team.scm.common.dto.ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			if (newName == null || newName.equals("")) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			// NOTE: this call goes to the server *before* acquiring the lock.
			IComponent c = service.renameComponent(component, newName, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));
			monitor.worked(80);
			boolean sendEvent = false;
			synchronized (lock) {
				// An event goes out only if the component was already cached; the cached handle is
				// then replaced by one carrying the new state id.
				sendEvent = knownComponents.remove(c.getItemId()) != null;
				knownComponents.put(c.getItemId(), new WeakReference(c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
			}
			// Events are queued after the lock is released, so listeners never run while the
			// caches are locked.
			if (sendEvent) {
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
			}
			
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
		}
		finally {
			monitor.done();
		}
	}

	@Override
	public void setComponentOwner(IComponentHandle component, IAuditableHandle newOwnerHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        this.setComponentOwner(component, newOwnerHandle, null, monitor);
    }
    
	public void setComponentOwner(IComponentHandle component, IAuditableHandle newOwnerHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			if (newOwnerHandle == null) {
				throw new IllegalArgumentException();
			}
			// The owner must be a contributor or a process area; any other auditable handle is
			// rejected before the server is called.
			if (!(newOwnerHandle instanceof IContributorHandle) && !(newOwnerHandle instanceof IProcessAreaHandle) ) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			// NOTE: this call goes to the server *before* acquiring the lock.
			IComponent c = service.setComponentOwnerAndVisibility(component, newOwnerHandle, IScmService.DEFAULT_VISIBILITY, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));
			monitor.worked(80);
			boolean sendEvent = false;
			synchronized (lock) {
				sendEvent = knownComponents.remove(c.getItemId()) != null;
				knownComponents.put(c.getItemId(), new WeakReference(c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
			}
			if (sendEvent) {
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
			}
			
			// Unlike the "components" event above, this owner event is queued even when the
			// component was not cached.
			queueEvent(new PropertyChangeEvent(this, 
					         "com.ibm.team.repository.PropertySet", component, 
					         "component_owner", 
					         null, newOwnerHandle, 
					         0, teamRepository()));
		 	
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
		}
		finally {
			monitor.done();
		}
	}

	@Override
	public void setComponentCustomAttributes(IComponentHandle component, Map<String, Object> attributesToAdd, String[] attributestoRemove,  IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (component == null) {
				throw new IllegalArgumentException();
			}
			IScmService service = getServerConfigurationService();
			monitor.worked(5);

			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
			// No sync times are sent, and neither the component cache nor listeners are updated;
			// only the item manager sees the new state.
			IComponent newComponent = service.setComponentCustomAttributes(component, attrs, attributestoRemove, null, getRepoMonitor(monitor));
			monitor.worked(80);

			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newComponent));
		}
		finally {
			monitor.done();
		}
	}

	@Override
	public List findItems(IItemQuery query, Object[] params) throws TeamRepositoryException {
		
		// Pages are fetched 75 handles at a time until hasNext() is false, so the whole result set
		// is held in memory before the full items are fetched.
		final int PAGE_SIZE = 75;
		
		IItemQueryPage page = getQueryService().queryItems(query, params, PAGE_SIZE);
		
		List<IItemHandle> items = new ArrayList<IItemHandle>(page.getResultSize());
		items.addAll(page.getItemHandles());
		
		while (page.hasNext()) {
			page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
			items.addAll(page.getItemHandles());
		}
		
		return teamRepository().itemManager().fetchCompleteItems(items, 0, null);
	}

	@Override
	public List findItems(final IItemQuery query, final Object[] params, IProgressMonitor monitor) throws TeamRepositoryException {
		
		return (List) context.callCancelableService(new IClientLibraryContext.IServiceRunnable<List>() {
			@Override
			public List run(IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor);
				ensureInitialized(progress);
				final int PAGE_SIZE = 75;

				IItemQueryPage page = getQueryService().queryItems(query, params, PAGE_SIZE);

				List<IItemHandle> items = new ArrayList<IItemHandle>(page.getResultSize());
				items.addAll(page.getItemHandles());

				while (page.hasNext()) {
					// Cancellation is checked only between page fetches; a request already sent
					// runs to completion.
					if (progress.isCanceled()) {
						throw new OperationCanceledException();
					}
					page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
					items.addAll(page.getItemHandles());
				}

				return teamRepository().itemManager().fetchCompleteItems(items, 0, progress.newChild(1));
			}
		}, monitor);
	}
	
	// Clears the cached workspace connections, baseline connections and components
	public void clearCaches() throws TeamRepositoryException {
		synchronized (this.lock) {
			knownBaselineConnections.clear();
			knownComponents.clear();
			knownWorkspaceConnections.clear();
		}
	}

	private UUID getWorkspaceId(WorkspaceConnection conn) {
		return conn.getWorkspaceHandle().getItemId();
	}

	private UUID getBaselineId(BaselineConnection conn) {
		return conn.getBaseline().getItemId();
	}

	private void sendPropertyChangeEvent(String eventType, String property, Object oldValue, Object newValue) {
		queueEvent(new PropertyChangeEvent(this, eventType, this, property, oldValue, newValue));
	}

	private IRepositoryProgressMonitor getRepoMonitor(IProgressMonitor monitor) {
		// A null monitor is replaced by a NullProgressMonitor, because the service monitor wrapper
		// needs a real one.
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor == null ? new NullProgressMonitor() : monitor);
	}

	/**
	 * @param scope a process area or contributor
	 * @return an unmodifiable set of workspace names.
	 */
	@Override
	public Set findAllWorkspaceNames(IAuditableHandle scope, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (scope == null) {
				throw new IllegalArgumentException();
			}
			if (!(scope instanceof IProcessAreaHandle) && !(scope instanceof IContributorHandle)) {
				throw new IllegalArgumentException();
			}
			IScmQueryService querySvc = getScmQueryService();
			String[] findWorkspaceNames = querySvc.findWorkspaceNames(scope, getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			// Copying into a HashSet collapses duplicate names returned by the server.
			return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(findWorkspaceNames)));
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * 
	 * @return an unmodifiable set of component names.
	 */
	@Override
	public Set<String> findAllComponentNames(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			IScmQueryService querySvc = getScmQueryService();
			String[] findWorkspaceNames = querySvc.findComponentNames(getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);
			return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(findWorkspaceNames)));
		}
		finally {
			monitor.done();
		}
	}

	@Override
	public List<IChangeSetHandle> findChangeSets(IChangeSetSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		return findChangeSets(criteria, maxResults, null, monitor);
	}
	
	public List<IChangeSetHandle> findChangeSets(IChangeSetSearchCriteria criteria, int maxResults, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			ensureInitialized(monitor);
			if (criteria == null) {
				throw new IllegalArgumentException();
			}
			// maxResults must be at least 1; zero or a negative value is rejected rather than
			// treated as "no limit".
			if (maxResults < 1) {
				throw new IllegalArgumentException();
			}
			// These shortcuts apply only when there is no sync info; with sync info the server is
			// always called.
			if (syncInfo == null) {
				// A change type of 0 selects no kinds of change, so nothing can match.
				if (criteria.getChangeType() == 0) {
					return Collections.emptyList();
				}
				// An empty or reversed time window, such as after == before, cannot match
				// anything.
				if (criteria.getModifiedAfter() != null && criteria.getModifiedBefore() != null && criteria.getModifiedAfter().compareTo(criteria.getModifiedBefore()) >= 0) {
					return Collections.emptyList();
				}
			}
			return Arrays.asList(getScmQueryService().findChangeSets(criteria, maxResults,  Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor)));
		}
		finally {
			monitor.done();
		}
	}

	@Override
	public IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, int expectedMaxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		if (query == null) {
			throw new IllegalArgumentException();
		}
		if (expectedMaxResults <= 0) {
			throw new IllegalArgumentException();
		}
		// Cap how many we return
		expectedMaxResults = Math.min(expectedMaxResults, 2048);
		monitor = SCMClientUtil.getMonitor(monitor);
		try {			
			ItemQueryResult queryResult = getScmQueryService().findChangeSets2(query, expectedMaxResults, false, getRepoMonitor(monitor));
			
			int queryLength = queryResult.getItemHandles().size();
			IChangeSetHandle[] fullResult = (IChangeSetHandle[])queryResult.getItemHandles().toArray(new IChangeSetHandle[queryLength]);
			
			
			// With no handles there is nothing to fetch, and a new zero-length array is returned.
			if (queryLength > 0) {
				List<IChangeSetHandle> csResult = new ArrayList<IChangeSetHandle>();
				csResult.addAll(getChangeSetList(fullResult, fullResult.length, 0, monitor));

				List<IChangeSetHandle> changesetList = new ArrayList<IChangeSetHandle>();
				expectedMaxResults -= addToList(changesetList, csResult, expectedMaxResults);
				
				return (IChangeSet[]) Collections.unmodifiableList(changesetList).toArray(new IChangeSet[changesetList.size()]);
			} else {
				// return an array of zero size
				return new IChangeSet[0];
			}
			
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * Copies size handles starting at handleIndex, so handleIndex + size must not exceed
	 * handles.length. The fetch uses 30 ticks of the caller's monitor.
	 */
	private List<IChangeSetHandle> getChangeSetList(IChangeSetHandle[] handles, int size, int handleIndex, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IChangeSetHandle> partResult = new ArrayList<IChangeSetHandle>(size);
		for(int partIndex = 0; partIndex < size; partIndex++) {
			partResult.add(handles[handleIndex++]);
		}

		return teamRepository().itemManager().fetchCompleteItems(partResult, 0, new SubProgressMonitor(monitor, 30));
	}

	@Override
	public void refreshWorkspaceConnections(Collection<IWorkspaceConnection> connections, IProgressMonitor monitor) throws TeamRepositoryException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		log(String.format("Calling WorkspaceManager.refreshWorkspaceConnections() -- %d connections", connections.size()));
		try {
			ensureInitialized(progress.newChild(1));
			if (connections == null) {
				throw new IllegalArgumentException();
			}
			// Sized for the default load factor of 0.75, so 300 connections give a capacity of
			// 400.
			Map<UUID,IWorkspaceConnection> mapping = new HashMap<UUID,IWorkspaceConnection>((int)(connections.size() / 0.75)); // sized to avoid rehashing
			List<WorkspaceRefreshParameter> parms = new ArrayList<WorkspaceRefreshParameter>(connections.size());
			List<UUID> workspaceIds = new ArrayList<UUID>(connections.size());
			for (IWorkspaceConnection connection : connections) {
				if (connection == null) {
					throw new IllegalArgumentException();
				}
				// Keyed by workspace id, so if two connections resolve to the same workspace the
				// later one is kept here.
				mapping.put(connection.getResolvedWorkspace().getItemId(), connection);
				workspaceIds.add(connection.getResolvedWorkspace().getItemId());
				// Each connection must be a WorkspaceConnection, or this cast throws
				// ClassCastException.
				parms.add(((WorkspaceConnection) connection).createRefreshParameter());
			}
			
			WorkspaceRefreshParameter[] param = parms.toArray(new WorkspaceRefreshParameter[parms.size()]);
			int left = parms.size();
			// Each batch consumes one unit of work.
			progress.setWorkRemaining(left);
			
			// Refresh in batches of at most 1024 workspaces per server call
			int batch = 0;
			while (left > 0) {
				int from = batch * 1024;
				int size = Math.min(1024, left);
				WorkspaceRefreshParameter[] subArray = new WorkspaceRefreshParameter[size];
				System.arraycopy(param, from, subArray, 0, size);
				
				SubMonitor child = progress.newChild(1);
				child.setWorkRemaining(100);
				
				log("WorkspaceManager.refreshWorkspaceConnections(): SERVER CALL:refreshWorkspaces - (" + subArray.length + " workspaces)");
				
				WorkspaceRefreshResult[] refreshResults = getServerConfigurationService().refreshWorkspaces(subArray, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress));
				child.worked(99);
				// After the server call, the child gets two ticks per result, one for acquiring
				// the lock and one for the refresh.
				child.setWorkRemaining(refreshResults.length*2);
				for (int i = 0; i < refreshResults.length; i++) {
					// Results are matched to their requests by position, so result i of this batch
					// belongs to overall index from + i in both workspaceIds and param.
					UUID wsId = workspaceIds.get(from + i);
					WorkspaceRefreshResult result = refreshResults[i];
					if (result == null) {
						// The workspace associated with this result no longer exists; remove it.
						synchronized (lock) {
							log("WorkspaceManager.refreshWorkspaceConnections - Removing workspace from knownWorkspaceConnections (result is null) - " + wsId.getUuidValue());
							knownWorkspaceConnections.remove(wsId);
						}
						// The item manager is told the workspace is gone, so its copy of the
						// workspace is dropped as well.
						teamRepository().itemManager().applyItemDeletes(Collections.singletonList((IItemHandle)IWorkspace.ITEM_TYPE.createItemHandle(wsId, null)));
						continue;
					}
					log("Returned from server with workspace - " + result.getWorkspace().getName());
					WorkspaceConnection conn = (WorkspaceConnection) mapping.get(result.getWorkspaceItemId());
					// Each connection is refreshed under an exclusive lock on its own workspace,
					// and the lock is always released even if the refresh fails.
					ContextLock lock = new ContextLock();
					lock.addExclusive(conn.getResolvedWorkspace());
					lock.acquire(child.newChild(1));
					try {
						conn.refresh(result, subArray[i], child.newChild(1));
					} finally {
						lock.release();
					}
				}
				child.done();
				left -= size;
				batch++;
			}
		}
		finally {
			progress.done();
		}
	}

	@Override
	public boolean sameRepository(IConnection connection) {
		ITeamRepository tr = connection.teamRepository();
		// Two connections share a repository only when the repository ids are equal.
		return teamRepository().getId().equals(tr.getId());
	}

	public RemoteRepoDescriptor fetchRepoDescriptor(IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The monitor must not be null here; it is used directly and is not replaced by a default.
		monitor.beginTask("", 100);
		
		RemoteRepoDescriptor remoteDescriptor = ScmDtoFactory.eINSTANCE.createRemoteRepoDescriptor();
		
		ITeamRepository repo = teamRepository(); 
		
		remoteDescriptor.setRepoRoot(repo.getId());
		remoteDescriptor.setRepoURI(repo.getRepositoryURI());

		ScmAuthToken token = ScmDtoFactory.eINSTANCE.createScmAuthToken();
		token.setUserid(repo.loggedInContributor().getUserId());
		// The token is created by the server for the user who is currently logged in.
		token.setTruth(getScmAuthService().createAuthToken(IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor)));

		remoteDescriptor.setAuthToken(token);
		
		// Include the server certificate signature, if the certificate path is available
		X509Certificate[] chain = context.getServerCertificatePath();
		if (chain != null) {
		    // Use the first certificate of the chain. 
		    remoteDescriptor.setServerCertificateSignatureAlgorithm(chain[0].getSigAlgOID()); 
			List<Byte> l = remoteDescriptor.getServerCertificateSignature();
			// Bytes are appended one at a time because the descriptor stores the signature as a
			// List<Byte>.
			for (byte b : chain[0].getSignature()) {
				l.add(b);
			}
		}
		
		monitor.done();
		return remoteDescriptor;
	}

	public RemoteRepoDescriptorTask getDescriptorTask() {
		return descriptorTask;
	}
}
