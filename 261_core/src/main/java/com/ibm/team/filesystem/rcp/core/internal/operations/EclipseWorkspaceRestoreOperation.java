/*
 * Queues requests to put versioned items back to earlier stored states, grouped by workspace
 * connection, and applies them all when the operation runs. The addToRestore overloads check their
 * arguments, and recordRequest fills two parallel per-workspace maps: the set of requests and the
 * list of states to fetch. The execute method takes one write lock over every affected workspace
 * and component configuration, and may first verify that shares are in sync. For each workspace it
 * then fetches complete states, saves working copies into change sets picked by ChangeSetChooser,
 * commits them, and runs an update so local shares match the report.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IRestoreOperation;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceRestoreOperation extends FileSystemOperation implements IRestoreOperation {
	
	/**
	 * One queued restore, with equality by configuration and item id, so two states of the same
	 * item in one workspace component count as the same request.
	 */
	private class RestoreRequest {

		public final ConfigurationDescriptor configurationDescriptor;
		public final IVersionableHandle stateToRestore;
		public final String name;
		public final IFolderHandle parentHandle;
		public final IChangeSetHandle defaultChangeSet;
		public final String newChangeSetComment;
		
		/**
		 * Leaves parentHandle and name null, so execute keeps whatever parent and name the fetched
		 * state already holds.
		 */
		public RestoreRequest(IWorkspaceConnection workspaceConnection, IComponentHandle component, IChangeSetHandle defaultChangeSet, String newChangeSetComment, IVersionableHandle itemStateToRestore) {
			this(workspaceConnection, component, defaultChangeSet, newChangeSetComment, null, null, itemStateToRestore);
		}
		
		public RestoreRequest(IWorkspaceConnection workspaceConnection,
				IComponentHandle component, IChangeSetHandle defaultChangeSet, String newChangeSetComment, IFolderHandle parent, String name, IVersionableHandle itemStateToRestore) {
			this.configurationDescriptor = new ConfigurationDescriptor(workspaceConnection, component);
			this.stateToRestore = itemStateToRestore;
			this.name = name;
			this.parentHandle = parent;
			this.defaultChangeSet = defaultChangeSet;
			this.newChangeSetComment = newChangeSetComment;
		}

		/**
		 * Matches equals: name, parent, change set and comment are left out, so requests that
		 * differ only in those fields collide.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((configurationDescriptor == null) ? 0
							: configurationDescriptor.hashCode());
			result = prime
					* result
					+ ((stateToRestore == null) ? 0 : stateToRestore.getItemId().hashCode()); //Only consider the item id because we always want one version of an item to restore
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RestoreRequest other = (RestoreRequest) obj;
			if (configurationDescriptor == null) {
				if (other.configurationDescriptor != null)
					return false;
			} else if (!configurationDescriptor
					.equals(other.configurationDescriptor))
				return false;
			if (stateToRestore == null) {
				if (other.stateToRestore != null)
					return false;
			} else if (!stateToRestore.sameItemId(other.stateToRestore)) //Only compare ids, because we don't care if we have two or more versions of the same item.
				return false;
			return true;
		}
	}
	
	private final UpdateDilemmaHandler updateDilemmaHandler;
	/**
	 * Per workspace, the requests to apply; the set is how recordRequest rejects a second state
	 * for an item already queued.
	 */
	private final HashMap<IWorkspaceConnection, HashSet<RestoreRequest>> restoreRequests;
	/**
	 * Per workspace, every state to fetch in one call; recordRequest adds to it in step with
	 * restoreRequests.
	 */
	private final HashMap<IWorkspaceConnection, List<IVersionableHandle>> statesToRestore;
	
	/**
	 * A null handler falls back to the default, and the same instance goes to the superclass and
	 * to the field used for verification and update callbacks.
	 */
	public EclipseWorkspaceRestoreOperation(UpdateDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler != null ? dilemmaHandler : UpdateDilemmaHandler.getDefault());
		updateDilemmaHandler = dilemmaHandler != null ? dilemmaHandler : UpdateDilemmaHandler.getDefault();
		this.restoreRequests = new HashMap<IWorkspaceConnection, HashSet<RestoreRequest>>();
		this.statesToRestore = new HashMap<IWorkspaceConnection, List<IVersionableHandle>>();
	}
	
	/**
	 * Restores in place, so the state must carry a state id, not just an item id. At least one of
	 * defaultChangeSet and newChangeSetComment must be non-null; both are passed through to
	 * ChangeSetChooser.toCommit.
	 */
	public void addToRestore(IWorkspaceConnection workspace, IComponentHandle component, IChangeSetHandle defaultChangeSet, String newChangeSetComment, IVersionableHandle itemStateToRestore) {
		if(workspace == null) throw new IllegalArgumentException();
		if(component == null) throw new IllegalArgumentException();
		if(defaultChangeSet == null && newChangeSetComment == null) throw new IllegalArgumentException();
		if(itemStateToRestore == null) throw new IllegalArgumentException();
		if(!itemStateToRestore.hasStateId()) throw new IllegalArgumentException();
		RestoreRequest request = new RestoreRequest(workspace, component, defaultChangeSet, newChangeSetComment, itemStateToRestore);
		recordRequest(workspace, itemStateToRestore, request);
	}
	
	/**
	 * Like the in-place overload, but execute also sets the restored item's parent to parent and
	 * its name to name.
	 */
	public void addToRestore(IWorkspaceConnection workspace, IComponentHandle component, IChangeSetHandle defaultChangeSet, String newChangeSetComment, IFolderHandle parent, String name, IVersionableHandle itemStateToRestore) {
		if(workspace == null) throw new IllegalArgumentException();
		if(component == null) throw new IllegalArgumentException();
		if(defaultChangeSet == null && newChangeSetComment == null) throw new IllegalArgumentException();
		if(parent == null) throw new IllegalArgumentException();
		if(name == null) throw new IllegalArgumentException();
		if(itemStateToRestore == null) throw new IllegalArgumentException();
		if(!itemStateToRestore.hasStateId()) throw new IllegalArgumentException();
		RestoreRequest request = new RestoreRequest(workspace, component, defaultChangeSet, newChangeSetComment, parent, name, itemStateToRestore);
		recordRequest(workspace, itemStateToRestore, request);
	}
	
	/**
	 * Resolves the shareable to its remote handle, which must be a folder; the null check on name
	 * happens in the folder overload.
	 */
	public void addToRestore(IWorkspaceConnection workspace, IComponentHandle component, IChangeSetHandle defaultChangeSet, String newChangeSetComment, IShareable parent, String name, IVersionableHandle itemStateToRestore) {
		if(workspace == null) throw new IllegalArgumentException();
		if(component == null) throw new IllegalArgumentException();
		if(defaultChangeSet == null && newChangeSetComment == null) throw new IllegalArgumentException();
		if(parent == null) throw new IllegalArgumentException();
		IVersionableHandle parentHandle = parent.getRemote();
		if(parentHandle == null) throw new IllegalArgumentException();
		if(!(parentHandle instanceof IFolderHandle)) throw new IllegalArgumentException();
		this.addToRestore(workspace, component, defaultChangeSet, newChangeSetComment, (IFolderHandle)parent.getRemote(), name, itemStateToRestore);
	}
	
	/**
	 * Throws before changing either map when the workspace already holds an equal request. For
	 * example, queuing states v1 and then v2 of item X in the same component fails on v2. The
	 * check is skipped only when the set was just created and is empty.
	 */
	private void recordRequest(IWorkspaceConnection workspace, IVersionableHandle itemStateToRestore, RestoreRequest request) {
		HashSet<RestoreRequest> requests = restoreRequests.get(workspace);
		if(requests == null) {
			requests = new HashSet<RestoreRequest>();
			restoreRequests.put(workspace, requests);
		}
		else if(requests.contains(request)) {
			throw new IllegalArgumentException();
		}
		requests.add(request);
		
		List<IVersionableHandle> states = statesToRestore.get(workspace);
		if(states == null) {
			states = new ArrayList<IVersionableHandle>();
			statesToRestore.put(workspace, states);
		}
		states.add(itemStateToRestore);
	}

	@Override
	protected void execute(IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException {
		// The work does remote fetches and commits, so it is refused on threads where long
		// operations are not allowed.
		ThreadCheck.checkLongOpsAllowed();
		// With one workspace the children claim 10 for verification and then 15, 5, 50 and 50,
		// which is 130 of the 150 units.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.EclipseWorkspaceRestoreOperation_0, 150); 
		
		Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations();
		
		// The lock covers verification, commit and update together, and the finally block releases
		// it on errors and cancellation too.
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations);
		try {
			// Skipped when verification is off or the handler already ignores every out-of-sync
			// share; a single verify operation covers all affected configurations.
			if(verifyInSyncEnabled() && !updateDilemmaHandler.willIgnoreAllSharesOutOfSync()) {
				VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(updateDilemmaHandler);
				for(ConfigurationDescriptor configurationDescriptor : affectedConfigurations) {
					verifyOp.addToVerify((IWorkspaceConnection)configurationDescriptor.getConnection(null), configurationDescriptor.componentHandle);
				}
				verifyOp.run(progress.newChild(10));
			}
			checkCancelled(progress);
	
			HashMap<UUID, IVersionable> versionableMap = new HashMap<UUID, IVersionable>();
			for(Map.Entry<IWorkspaceConnection, HashSet<RestoreRequest>> entry : restoreRequests.entrySet()) {
				IWorkspaceConnection workspaceConnection = entry.getKey();
				IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(workspaceConnection.teamRepository()).versionableManager();
				
				// Fetches every queued state for this workspace in one call. A null entry fails
				// the whole operation, which leaves the rest of this workspace and any later
				// workspaces unrestored.
				List<IVersionable> versionables = versionableManager.fetchCompleteStates(statesToRestore.get(workspaceConnection), progress.newChild(15));
				versionableMap = new HashMap<UUID, IVersionable>();
				for (IVersionable versionable : versionables) {
					if(versionable == null) throw new FileSystemClientException(new FileSystemStatus(IStatus.ERROR, Messages.EclipseWorkspaceRestoreOperation_1));
					// Keyed by item id, which is unique here because recordRequest allows only one
					// state per item in each workspace and component.
					versionableMap.put(versionable.getItemId(), versionable);
				}
				versionables = null;
				
				checkCancelled(progress);
				
				// The same collection instance is registered with the lock and handed to
				// ChangeSetChooser, so both see anything added to it.
				Collection<IAuditable> determinants = new ArrayList<IAuditable>();
				workspaceLock.addDeterminants(determinants);
				IWorkspaceConnection.IConfigurationOpFactory factory = workspaceConnection.configurationOpFactory();
				SubMonitor iterProgress = progress.newChild(5);
				// One unit of work per request in this workspace.
				iterProgress.setWorkRemaining(entry.getValue().size());
				ChangeSetChooser organizer = new ChangeSetChooser(workspaceConnection, determinants);
				for(RestoreRequest request : entry.getValue()) {
					// Every request's state was in the fetched list, so the lookup finds the
					// version fetched for this workspace.
					IVersionable toRestore = versionableMap.get(request.stateToRestore.getItemId());
					
					// Edits a working copy rather than the fetched state; parent and name are
					// overridden only for requests made with a parent.
					toRestore = (IVersionable) toRestore.getWorkingCopy();
					if(request.parentHandle != null) {
						toRestore.setParent(request.parentHandle);
						toRestore.setName(request.name);
					}
					
					// factory.save builds the save for the working copy, and the chooser sorts it
					// into a change set by component, default change set and comment.
					organizer.toCommit(request.configurationDescriptor.componentHandle, toRestore, factory.save(toRestore), request.defaultChangeSet, request.newChangeSetComment, iterProgress.newChild(1));
				}
				
				checkCancelled(progress);
				
				// Commits everything collected for this workspace in one go, and the returned
				// report drives the local update.
				IUpdateReport report = organizer.commit(progress.newChild(50));
				
				// Shares were already checked under the lock, so the update answers out-of-sync
				// questions with 0 and says it ignores them all, while collisions and new items to
				// load still go to the caller's handler.
				UpdateDilemmaHandler ignoreSyncs = new UpdateDilemmaHandler(){
					public int outOfSync(
							Collection<IShareOutOfSync> sharesOutOfSync) {
						return 0;
					}
					
					@Override
					public boolean willIgnoreAllSharesOutOfSync() {
						return true;
					}

					@Override
					public int collision(Collection<ICollision> collisions,
							Collection<IRemovedShare> removedShares,
							Collection<IShareOutOfSync> sharesOutOfSync) {
						return updateDilemmaHandler.collision(collisions, removedShares, sharesOutOfSync);
					}

					@Override
					public int newItemsToLoad(
							Collection<IShareableToLoad> sharesToLoad) {
						return updateDilemmaHandler.newItemsToLoad(sharesToLoad);
					}
				};
				
				EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(workspaceConnection, Collections.singletonList(report), 3, ignoreSyncs);
				op.run(progress.newChild(50));
			}
		} finally {
			WorkspaceLockUtil.release(workspaceLock);
		}
	}
	
	/**
	 * Unites the configurations of every request in every workspace; the HashSet keeps a single
	 * entry when several items share one component in one workspace.
	 */
	private Collection<ConfigurationDescriptor> getAffectedConfigurations() throws TeamRepositoryException {
		HashSet<ConfigurationDescriptor> affectedConfigurations = new HashSet<ConfigurationDescriptor>();
		
		for(HashSet<RestoreRequest> requests : restoreRequests.values()) {
			for(RestoreRequest request : requests) {
				affectedConfigurations.add(request.configurationDescriptor);
			}
		}
		
		return affectedConfigurations;
	}
}
