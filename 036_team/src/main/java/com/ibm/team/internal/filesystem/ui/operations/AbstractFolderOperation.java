/*
 * Batches item container (folder) changes by repository, parent container and owner. Subclasses
 * register items through addOperand, which remembers one workspace manager per repository and
 * files the item under a PartitionKey. run makes one serviceCall per group, first resolving a null
 * parent to the owner's root container. A permission denial or process cancellation is first
 * passed to the process client service, then tagged and rethrown as OperationFailedException, and
 * the remaining groups are not processed.
 */
package com.ibm.team.internal.filesystem.ui.operations;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractFolderOperation implements Operation {

	/**
	 * Joined with the subclass short id in notifyProcess. For example, the removal subclass yields
	 * "com.ibm.team.artifactfolders.modify#remove".
	 */
	private static final String PROCESS_OPERATION = "com.ibm.team.artifactfolders.modify";

	/**
	 * run stores this as the exception data when a permission or cancel failure carries none,
	 * marking the resulting status as a container failure.
	 */
	public static final String CONTAINER_PERMISSION_DENIED = "com.ibm.team.internal.filesystem.ui.operations.permission.denied";
	
	/**
	 * Map repository to WorkspaceManager
	 */
	protected Map<ITeamRepository, IWorkspaceManager> managers = new HashMap<ITeamRepository, IWorkspaceManager>();
	
	/**
	 * Mapping owner+parent to items+folders to operate on.
	 */
	protected Map<PartitionKey, Collection<Object>> toAdd = new HashMap<PartitionKey, Collection<Object>>();

	/**
	 * Two keys are equal when they belong to the same operation instance and have the same owner
	 * and parent item IDs and the same repository URI. Distinct handle objects for the same items
	 * therefore share one group. hashCode uses the same fields, so equal keys hash alike.
	 */
	protected class PartitionKey {
		
		private ITeamRepository repo;
		private IItemContainerHandle parent;
		private IItemHandle owner;

		/**
		 * The repository is required; parent and owner may be null.
		 */
		protected PartitionKey(ITeamRepository repo, IItemContainerHandle parent, IItemHandle owner) {
			if (repo == null) {
				throw new IllegalArgumentException();
			}

			this.repo = repo;
			this.parent = parent;
			this.owner = owner;
		}
		
		protected ITeamRepository getRepo() {
			return repo;
		}
		
		/**
		 * A null parent is resolved once to the owner's root container of type
		 * "com.ibm.team.scm.container.root" and cached in the field. The monitor is only marked
		 * done.
		 */
		protected IItemContainerHandle getParent(IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			if (parent == null) {
				IWorkspaceManager manager = getManager(repo);
				IItemContainerService service = manager.getItemContainerService();
				parent = service.getRootContainer("com.ibm.team.scm.container.root", owner, 0);
			}
			progress.done();
			return parent;
		}
		
		protected IItemHandle getOwner() {
			return owner;
		}

		private AbstractFolderOperation getOuterType() {
			return AbstractFolderOperation.this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((owner == null) ? 0 : owner.getItemId().hashCode());
			result = prime * result + ((parent == null) ? 0 : parent.getItemId().hashCode());
			result = prime * result + ((repo == null) ? 0 : repo.getRepositoryURI().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PartitionKey other = (PartitionKey) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (owner == null) {
				if (other.owner != null) {
					return false;
				}
			} else if (!owner.sameItemId(other.owner)) {
				return false;
			}
			if (parent == null) {
				if (other.parent != null) {
					return false;
				}
			} else if (!parent.sameItemId(other.parent)) {
				return false;
			}
			if (repo == null) {
				if (other.repo != null) {
					return false;
				}
			} else if (!repo.getRepositoryURI().equals(other.repo.getRepositoryURI())) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * repo and value are required; owner and parent may be null. For example, three items sharing
	 * a repository, owner and parent end up in one list and one serviceCall.
	 */
	protected void addOperand(ITeamRepository repo, IItemHandle owner, IItemContainerHandle parent, Object value) {
		if (repo == null || value == null) {
			throw new IllegalArgumentException();
		}
		
		rememberManager(repo);
	
		// add to the proper list
		PartitionKey key = new PartitionKey(repo, parent, owner);
		Collection<Object> values = toAdd.get(key);
		if (values == null) {
			values = new ArrayList<Object>();
			toAdd.put(key, values);
		}
		values.add(value);
	}
	
	/**
	 * Throws IllegalStateException for a repository never passed to rememberManager.
	 */
	protected IWorkspaceManager getManager(ITeamRepository repo) {
		IWorkspaceManager manager = managers.get(repo);
		if (manager == null) {
			// this should never happen because we remember the manager
			throw new IllegalStateException("Manager for repo has not been set");
		}
		return manager;
	}
	
	/**
	 * Creates at most one manager per repository, keyed by the map's equality on ITeamRepository.
	 */
	protected void rememberManager(ITeamRepository repo) {
		if (!managers.containsKey(repo)) {
			managers.put(repo, SCMPlatform.getWorkspaceManager(repo));
		}
	}

	public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
		// Each group gets 100 units: 10 to resolve the parent and 90 for the service call. Three
		// groups give 300.
		SubMonitor loopProgress = SubMonitor.convert(monitor, toAdd.size() * 100);
		for (Map.Entry<PartitionKey, Collection<Object>> entry: toAdd.entrySet()) {
			PartitionKey key = entry.getKey();
			IWorkspaceManager manager = getManager(key.getRepo());
			try {
				IItemContainerService service = manager.getItemContainerService();
				
				serviceCall(service, key.getRepo(), key.getOwner(), key.getParent(loopProgress.newChild(10)), entry.getValue(), loopProgress.newChild(90));
				
			} catch (TeamRepositoryException e) {
				// Only these two exception types are reported to the process service and tagged;
				// any other TeamRepositoryException is wrapped as is. Throwing ends the loop over
				// groups.
				if (e instanceof PermissionDeniedException || e instanceof TeamOperationCanceledException) {
					notifyProcess(manager, e, monitor); // allow for the process to deal with failure
					if (e.getData() == null) {
						e.setData(CONTAINER_PERMISSION_DENIED);
					}
				}
				throw new OperationFailedException(StatusUtil.newStatus(this, e));
			}
		}
	}

	protected abstract void serviceCall(IItemContainerService service, ITeamRepository repo, IItemHandle owner,
			IItemContainerHandle parent, Collection<Object> values, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Runs a ProcessRunnable that rethrows the original failure inside process execution, under
	 * this operation's name and identifier. Any exception from execute is swallowed, so the caller
	 * still sees the failure thrown by run.
	 */
	private void notifyProcess(IWorkspaceManager manager, final Throwable cause, IProgressMonitor monitor) {
		try {
			IProcessClientService process = (IProcessClientService)manager.teamRepository().getClientLibrary(IProcessClientService.class);
			process.execute(new ProcessRunnable() {
				public IOperationReport run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
					if (cause != null) {
						throw (TeamRepositoryException) cause;
					}
					return null;
				}
				public String getOperationIdentifier() {
					return new StringBuilder(PROCESS_OPERATION).append('#').append(getOperationShortId()).toString();
				}
				// Any ProcessRunnable with the same operation identifier counts as equal.
				public boolean equals(Object obj) {
					if (obj instanceof ProcessRunnable) {
						return getOperationIdentifier().equals(((ProcessRunnable) obj).getOperationIdentifier());
					}
					return super.equals(obj);
				}
			}, getOperationName(), monitor);
		} catch (TeamRepositoryException e) {
			// ignore
		}
	}
	
	protected abstract String getOperationName();
	
	protected abstract String getOperationShortId();
}
