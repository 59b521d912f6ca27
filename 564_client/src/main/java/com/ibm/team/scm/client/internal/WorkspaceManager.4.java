package com.ibm.team.scm.client.internal;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.IScmQueryResult;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.QueryItem;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;
import com.ibm.team.scm.common.query.IQueryItemFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client-side entry point for query items and for creating workspaces on the repository this
 * manager is bound to; progress is split between local setup and the server call.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

	/**
	 * Returns one owner per component. Rejects a null or empty list, a null element, or two
	 * handles with the same item id, before any server call.
	 */
	public List<IAuditableHandle> findOwnersForComponents(List<? extends IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if(components == null || components.isEmpty())
				throw new IllegalArgumentException();

			Set<UUID> componentIds = new HashSet<UUID>(components.size());
			for(IComponentHandle ch : components) {
				if(ch == null) {
					throw new IllegalArgumentException();
				}
				
				// Duplicates are detected by item id, so two distinct handle objects for the same
				// component are still rejected.
				if(!componentIds.add(ch.getItemId())) {
					throw new IllegalArgumentException();
				}
			}

			IComponentHandle[] comps = components.toArray(new IComponentHandle[components.size()]);
			
			IScmQueryService service = getScmQueryService();
			IAuditableHandle[] owners = service.findComponentOwners(comps, getRepoMonitor(monitor));
			SCMClientUtil.checkMonitor(monitor);			
			monitor.worked(40);
			
			// Arrays.asList gives a fixed-size list backed by the server array, so callers cannot
			// add or remove entries.
			return Arrays.asList(owners);
		} finally {
			monitor.done();
		}		
	}
	
	/**
	 * Same argument rules as findOwnersForComponents, but returns a modifiable ArrayList copy of
	 * the scopes.
	 */
	public List<IReadScope> findReadScopeForComponents(List<? extends IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		try {
			if(components == null || components.isEmpty())
				throw new IllegalArgumentException();

			Set<UUID> componentIds = new HashSet<UUID>(components.size());
			for(IComponentHandle ch : components) {
				if(ch == null) {
					throw new IllegalArgumentException();
				}
				
				if(!componentIds.add(ch.getItemId())) {
					throw new IllegalArgumentException();
				}
			}

			IComponentHandle[] comps = components.toArray(new IComponentHandle[components.size()]);
			
			IScmQueryService service = getScmQueryService();
			SCMClientUtil.checkMonitor(monitor);
			IReadScope[] scopes = service.findDetailedComponentVisibilities(comps, getRepoMonitor(monitor));
			ArrayList<IReadScope> toReturn = new ArrayList<IReadScope>(scopes.length);
			for(IReadScope scope : scopes) {
				toReturn.add(scope);			
			}
			
			return toReturn;
		} finally {
			monitor.done();
		}		
	}
	
	/**
	 * Saves a new query whose stored type code follows the criteria interface. Unsupported
	 * criteria are rejected before anything is sent to the server.
	 */
	public IQueryItem createQueryItem(String queryName, String queryDescription, IAuditableHandle ownerHandle, IReadScope readScope, IItemSearchCriteria searchCriteria, IProgressMonitor monitor) throws TeamRepositoryException
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);

		try {
			ensureInitialized(sm.newChild(5));

			// The first matching interface wins, so criteria implementing several of these get the
			// earliest code. Keep this mapping identical to the one in updateQueryItem.
			int type;
			if(searchCriteria instanceof IBaselineSearchCriteria) {
				type = 1;
			} else if(searchCriteria instanceof IBaselineSetSearchCriteria) {
				type = 2;
			} else if(searchCriteria instanceof IChangeSetSearchCriteria) {
				type = 3;
			} else if(searchCriteria instanceof IComponentSearchCriteria) {
				type = 4;
			} else if(searchCriteria instanceof IWorkspaceSearchCriteria) {
				type = 5;
			} else if(searchCriteria instanceof IQueryItemSearchCriteria) {
				type = 6;
			} else {
				throw new IllegalArgumentException();
			}
			
			IQueryItem query = IQueryItemFactory.INSTANCE.createQueryItem(queryName, queryDescription, ownerHandle, type, readScope);
			query.setSearchCriteria(searchCriteria);
			
			IQueryItem result = (IQueryItem) getServerConfigurationService().saveQueryItem(query, getRepoMonitor(sm.newChild(95)));
			
			// The saved item is passed through the item manager and the single item it yields is
			// returned, not the raw server result.
			return (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result)).iterator().next();
		} finally {
			sm.done();
		}
	}
	
	/**
	 * All arguments except the description are required; a null or empty name fails before the
	 * query is touched.
	 */
	public IQueryItem updateQueryItem(IQueryItem query, String queryName, String queryDescription,
			IAuditableHandle ownerHandle, IReadScope readScope, IItemSearchCriteria searchCriteria, 
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			
			if (query == null) {
				throw new IllegalArgumentException();
			}
			if(queryName == null || queryName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}				
			if (ownerHandle == null) {
				throw new IllegalArgumentException();
			}
			if (readScope == null) {
				throw new IllegalArgumentException();
			}
			if (searchCriteria == null) {
				throw new IllegalArgumentException();
			}
			// Edits go to the working copy, and that copy is what gets saved.
			QueryItem queryToEdit = (QueryItem)query.getWorkingCopy();
			queryToEdit.setRealName(queryName);
			// A null or empty description is stored as an empty string.
			if (queryDescription != null && queryDescription.length()>0) { 
				queryToEdit.setDescription(queryDescription);
			}
			else {
				queryToEdit.setDescription(""); //$NON-NLS-1$
			}
			queryToEdit.setOwnerAndVisibility(ownerHandle, readScope);
			queryToEdit.setSearchCriteria(searchCriteria);
			
			// Unlike createQueryItem there is no else branch, so an unrecognised criteria type
			// keeps the query's existing type code.
			if(searchCriteria instanceof IBaselineSearchCriteria) {
				queryToEdit.setType(1);
			} else if(searchCriteria instanceof IBaselineSetSearchCriteria) {
				queryToEdit.setType(2);
			} else if(searchCriteria instanceof IChangeSetSearchCriteria) {
				queryToEdit.setType(3);
			} else if(searchCriteria instanceof IComponentSearchCriteria) {
				queryToEdit.setType(4);
			} else if(searchCriteria instanceof IWorkspaceSearchCriteria) {
				queryToEdit.setType(5);
			} else if(searchCriteria instanceof IQueryItemSearchCriteria) {
				queryToEdit.setType(6);
			}
			
			IQueryItem result = (IQueryItem) getServerConfigurationService().saveQueryItem(queryToEdit, getRepoMonitor(sm.newChild(95)));
			query = (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result)).iterator().next();
			return query;
		} finally {
			sm.done();
		}
	}
	
	public IScmItemQueryResult findQueryItems(IQueryItemSearchCriteria criteria, IQueryPageDescriptor pageDescriptor,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		SubMonitor progress = SubMonitor.convert(SCMClientUtil.getMonitor(monitor, 100), 100);		
		try {
			ensureInitialized(progress.newChild(5));
			// Builds a throwaway query that is run but never saved. Type 6 matches
			// IQueryItemSearchCriteria, as in createQueryItem, and it is private to the logged-in
			// contributor.
			IQueryItem queryItem = IQueryItemFactory.INSTANCE.createQueryItem(getTemporaryQueryName(), null, teamRepository().loggedInContributor(), 6, IReadScope.FACTORY.createPrivateScope());
			queryItem.setSearchCriteria(criteria);
			IScmItemQueryResult queryResult = (IScmItemQueryResult) runQuery(queryItem, pageDescriptor, progress.newChild(95));
			return queryResult;
		} finally {
			progress.done();
		}  
	}

	/**
	 * A fresh UUID per call keeps temporary query names distinct.
	 */
	private String getTemporaryQueryName() {
		return UUID.generate().getUuidValue();
	}


	public IScmQueryResult runQuery(IQueryItem query, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return runQuery(query, false, nextPage, monitor);
	}

	public IScmQueryResult runSavedQuery(IQueryItemHandle query, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return runQuery(query, true, nextPage, monitor);
	}

	private IScmQueryResult runQuery(IQueryItemHandle query, boolean savedQuery, IQueryPageDescriptor nextPage,
			IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			// The cast only ever sees an IQueryItem, because savedQuery is false only when called
			// from the public runQuery, which takes an IQueryItem.
			if (savedQuery)
				return  getScmQueryService().fetchAndRunQuery(query, nextPage, getRepoMonitor(sm));
	        else 
	        	return getScmQueryService().runQuery((IQueryItem)query, nextPage, getRepoMonitor(sm));
			
		} finally {
			sm.done();
		}
	}

	public IQueryItem saveQuery(IQueryItem query, IProgressMonitor monitor) throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		
		try {
			ensureInitialized(sm.newChild(5));
			final IQueryItem saveQuery = getServerConfigurationService().saveQueryItem(query, getRepoMonitor(monitor));
			return (IQueryItem) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(saveQuery)).iterator().next();
			
		} finally {
			sm.done();
		}
	}

	public void deleteQueryItems(Collection<IQueryItemHandle> queryHandles, IProgressMonitor monitor)
			throws TeamRepositoryException {

		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		// Every handle is checked for null even when the loop is about to return early for an
		// empty collection.
		if(queryHandles == null)
			throw new IllegalArgumentException();
		for(IQueryItemHandle h : queryHandles) {
			if(h == null)
				throw new IllegalArgumentException();
		}

		if(queryHandles.isEmpty())
			return;

		try {
			ensureInitialized(monitor);

			// Deleted on the server first, so if this throws the local item manager still holds
			// the items.
			getServerConfigurationService().deleteQueryItems(queryHandles.toArray(new IQueryItemHandle[queryHandles.size()]));

			List<IQueryItemHandle> toApply = new ArrayList<IQueryItemHandle>(queryHandles);
			teamRepository().itemManager().applyItemDeletes(toApply);
		} finally {
			monitor.done();
		}
	}
	
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, null, null, null, progressMonitor);
	}
	
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle,
			String workspaceName, String description, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, null, null, syncInfo, monitor);
	}

	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description, IWorkspaceConnection defaultFlow,
			IWorkspaceConnection sourceWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		return createWorkspace(scopeHandle, workspaceName, description, defaultFlow, sourceWorkspace, null, monitor);
	}
	
	/**
	 * Creates a workspace seeded from a history reference; the seed is required.
	 */
	public IWorkspaceConnection createWorkspace(
			IContributorHandle scopeHandle, String workspaceName,
			String description, IHistoryReference seed,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(monitor);

			if (scopeHandle == null ||  workspaceName == null || workspaceName.equals("") || seed == null) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			
			// Null when the seed lives in this repository; otherwise the descriptor lets the
			// server reach the seed's repository.
			RemoteRepoDescriptor remoteDescriptor = getRemoteDescriptor(seed, sm.newChild(5));

			IScmService service =
				getServerConfigurationService();
			sm.setWorkRemaining(90);
			WorkspaceRefreshResult result = service.createWorkspaceFromHistory(scopeHandle, workspaceName, description, remoteDescriptor, seed, null, getRepoMonitor(sm.newChild(95)));
			sm.worked(85);
			// Exactly one result is passed in, so the first connection is the new workspace.
			return getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm).get(0);
			
		} finally {
			sm.done();
		}
	}

	/**
	 * Returns null when the reference is neither an item handle nor a WorkspaceComponentState,
	 * when no origin repository is found, or when the origin is this repository.
	 */
	private RemoteRepoDescriptor getRemoteDescriptor(IHistoryReference reference, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {

			ITeamRepository repository = null;
			if (reference instanceof IItemHandle) {
				repository = (ITeamRepository) ((IItemHandle) reference).getOrigin();
			} else if (reference instanceof WorkspaceComponentState) {
				repository = (ITeamRepository) ((WorkspaceComponentState) reference).getWorkspace().getOrigin();
			}
			
			if (repository == null)
				return null; // the seed is already stored locally
			// is our repo the source for the seed, or is the seed coming from
			// a third party?
			if (teamRepository().getId().equals(repository.getId())) {
				return null; // the seed is already stored locally
			}
			RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils.getRemoteDescriptor(repository, sm);
			return newDesc;
		} finally {
			sm.done();
		}
	}

	/**
	 * Creates a workspace, optionally seeded from another workspace's history and flowing to a
	 * default target. Either may live in another repository.
	 */
	public IWorkspaceConnection createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description, IWorkspaceConnection defaultFlow,
			IWorkspaceConnection sourceChangeHistory, ISynchronizationInfo syncInfo, IProgressMonitor monitor)  throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(sm.newChild(5));

			if(scopeHandle == null) {
				throw new IllegalArgumentException();
			}
			if(workspaceName == null || workspaceName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			
			IScmService service =
					getServerConfigurationService();

			IWorkspaceHandle wsHandle = sourceChangeHistory == null? 
					null : 
					(IWorkspaceHandle) sourceChangeHistory.getResolvedWorkspace().getItemHandle();
			
			RemoteRepoDescriptor remoteDescriptorForSeed = null;
			RemoteRepoDescriptor remoteDescriptorForFlow = null;
			InvalidAuthenticationTokenException authEx = null;
			// Retry loop for cross-repository creation. Each pass fetches descriptors for remote
			// seed and flow repositories and calls the server. An authentication failure resets
			// those descriptors and loops, and the loop stops once a pass yields no new token
			// after a failure.
			for (;;) {
				boolean changed = false;
				// Only connections to another repository need a descriptor; same-repository ones
				// pass null.
				if (sourceChangeHistory != null
						&& !sameRepository(sourceChangeHistory)) {
					RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils
							.getRemoteDescriptor(sourceChangeHistory
									.teamRepository(), sm.newChild(5));
					// A first fetch, or a token whose value differs from the previous pass, counts
					// as a change worth retrying with.
					if (remoteDescriptorForSeed == null
							|| !newDesc.getAuthToken().getTruth().equals(
									remoteDescriptorForSeed.getAuthToken()
											.getTruth()))
						changed = true;
					remoteDescriptorForSeed = newDesc;
				}
				if (defaultFlow != null && !sameRepository(defaultFlow)) {
					RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils
							.getRemoteDescriptor(defaultFlow.teamRepository(),
									sm.newChild(5));
					if (remoteDescriptorForFlow == null
							|| !newDesc.getAuthToken().getTruth().equals(
									remoteDescriptorForFlow.getAuthToken()
											.getTruth()))
						changed = true;
					remoteDescriptorForFlow = newDesc;
				}
				if (authEx != null && !changed)
					throw authEx; // the user hasn't changed anything, we already reported this
									// failure once
				WorkspaceRefreshResult result;
				sm.setWorkRemaining(90);
				try {
					result = service.createWorkspace(scopeHandle, workspaceName,
						description,
						defaultFlow == null ? null : defaultFlow
								.getResolvedWorkspace(),
						remoteDescriptorForFlow,
						wsHandle,
						remoteDescriptorForSeed,
						Connection.getSyncTimes(syncInfo),
						getRepoMonitor(sm));
				} catch (InvalidAuthenticationTokenException e) {
					// Discards the descriptors that were actually used, so the next pass requests
					// them again.
					boolean hasRemote = false;
					if (remoteDescriptorForSeed != null) {
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(sourceChangeHistory.teamRepository());
						hasRemote = true;
					}
					if (remoteDescriptorForFlow != null) {
						RemoteRepoDescriptorUtils.resetRemoteDescriptor(defaultFlow.teamRepository());
						hasRemote = true;
					}
					// With no remote descriptor involved, retrying cannot produce a different
					// token, so the failure is rethrown at once.
					if (! hasRemote)
						throw e;
					// Kept so the next pass can rethrow it if the fresh descriptors carry the same
					// tokens.
					authEx = e;
					// Restores the work budget consumed by the failed pass before retrying.
					sm.setWorkRemaining(100);
					continue;
				}
				
				sm.worked(85);
				List<IWorkspaceConnection> conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm);
				return conn.get(0);
			}
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Creates a workspace from a baseline set; scope, a non-empty name and the baseline set are
	 * required.
	 */
	public IWorkspaceConnection createWorkspace(
			IContributorHandle scopeHandle, String workspaceName,
			String description, IBaselineSetHandle sourceBaselineSet,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		try {
			ensureInitialized(monitor);

			if(scopeHandle == null) {
				throw new IllegalArgumentException();
			}
			if(workspaceName == null || workspaceName.equals("")) { //$NON-NLS-1$
				throw new IllegalArgumentException();
			}
			if(sourceBaselineSet == null) {
				throw new IllegalArgumentException();
			}
			
			IScmService service =
					getServerConfigurationService();
			
			sm.setWorkRemaining(90);
			WorkspaceRefreshResult result = service.createWorkspaceFromBaselineSet(scopeHandle, workspaceName, description, sourceBaselineSet, getRepoMonitor(sm));
			sm.worked(85);
			List<IWorkspaceConnection> conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, sm);
			return conn.get(0);
		} finally {
			sm.done();
		}
	}
	
	/**
	 * Creates a stream without the optional argument of the five-argument overload.
	 */
	public IWorkspaceConnection createStream(IProcessAreaHandle scopeHandle, String streamName, String description, IProgressMonitor monitor) throws TeamRepositoryException {
		return createStream(scopeHandle, streamName, description, null, monitor);
	}

}
