package com.ibm.team.scm.client.internal;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IBaselineSetHierarchyResult;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IFileSearchCriteria;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.IHistoryReferenceDescription;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.dto.ISiloedVersionablePath;
import com.ibm.team.scm.common.dto.ISiloedVersionablePathResult;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntries;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto2.IncomingLinkDTO;
import com.ibm.team.scm.common.internal.gc.ExternalLinkOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class provides access to client side methods for accessing the repository.
 *
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

    /**
     * Keys are held weakly by the map and values through WeakReference, so this map by itself
     * keeps no connection reachable. Entries may disappear at any garbage collection.
     */
    protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap<UUID, WeakReference<WorkspaceConnection>>();

	/**
	 * Fetches full baselines for handles[startIndex .. startIndex + listSize - 1] in one
	 * item-manager call.
	 */
	private List<IBaseline> getBaselineList(IBaselineHandle[] baselineHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IBaselineHandle> baselinePartialList = new ArrayList<IBaselineHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	// startIndex is a local copy, so the caller's index is unchanged. The caller must keep
	    	// startIndex + listSize within the array, or this throws
	    	// ArrayIndexOutOfBoundsException.
	    	baselinePartialList.add(baselineHandles[startIndex++]);
	    }
	    // Each batch wraps the caller's monitor in its own 30-tick SubProgressMonitor, so a
	    // chunked fetch reports 30 ticks per batch.
	    return teamRepository().itemManager().fetchCompleteItems(baselinePartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Both queryCriteria and maxResults are checked before any server call. A null criteria or a
	 * maxResults of zero or less throws IllegalArgumentException.
	 */
	public IBaseline[] findBaselinesQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        ItemQueryResult queryResult = getScmQueryService().findBaseline2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        // toArray into an IBaselineHandle[] throws ArrayStoreException if the query returns
	        // any handle of another type.
	        IBaselineHandle[] baselineHandles = (IBaselineHandle[]) queryResult.getItemHandles().toArray(new IBaselineHandle[numItemHandles]);
	        // An empty query result returns a zero-length array, never null.
	        if (numItemHandles > 0) {
    		    List<IBaseline> completeStateList = new ArrayList<IBaseline>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	// Handles are fetched in batches of at most MAXIMUM_LIST_SIZE. For example,
    		    	// 5000 handles give batches of 2048, 2048 and 904, with startIndex at 0, 2048
    		    	// and 4096. The loop ends once startIndex reaches numItemHandles.
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getBaselineList(baselineHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getBaselineList(baselineHandles, baselineHandles.length, 0, monitor));
    		    }
    		    List<IBaseline> baselines = new ArrayList<IBaseline>();
                // maxResults was already given to the server query and is applied again when
                // copying the fetched items.
                addToList(baselines, completeStateList, maxResults);
    		    List<IBaseline> result = Collections.unmodifiableList(baselines);
    		    return result.toArray(new IBaseline[baselines.size()]);
	        }
	        return new IBaseline[0];

	    } finally {
	        // done() runs on every exit path, including when the query or fetch throws.
	        monitor.done();        
	    }
	}
    
	/**
	 * Same as getBaselineList, but for snapshot handles.
	 */
	private List<IBaselineSet> getSnapshotList(IBaselineSetHandle[] baselineHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IBaselineSetHandle> baselinePartialList = new ArrayList<IBaselineSetHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	baselinePartialList.add(baselineHandles[startIndex++]);
	    }
	    return teamRepository().itemManager().fetchCompleteItems(baselinePartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Same flow as findBaselinesQuery, but it queries baseline sets (snapshots).
	 */
	public IBaselineSet[] findSnapshotsQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        ItemQueryResult queryResult = getScmQueryService().findBaselineSet2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        // toArray throws ArrayStoreException if the query returns any handle that is not an
	        // IBaselineSetHandle.
	        IBaselineSetHandle[] baselineHandles = (IBaselineSetHandle[]) queryResult.getItemHandles().toArray(new IBaselineSetHandle[numItemHandles]);
	        if (numItemHandles > 0) {
    		    List<IBaselineSet> completeStateList = new ArrayList<IBaselineSet>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	// Batches of at most 2048 handles, as in findBaselinesQuery.
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getSnapshotList(baselineHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getSnapshotList(baselineHandles, baselineHandles.length, 0, monitor));
    		    }
    		    List<IBaselineSet> baselines = new ArrayList<IBaselineSet>();
                addToList(baselines, completeStateList, maxResults);
    		    List<IBaselineSet> result = Collections.unmodifiableList(baselines);
    		    return result.toArray(new IBaselineSet[result.size()]);
	        }
	        return new IBaselineSet[0];
	    } finally {
	        monitor.done();        
	    }
	}
	
	/**
	 * Same as getBaselineList, but for component handles.
	 */
	private List<IComponent> getComponentList(IComponentHandle[] componentHandles, int listSize, int startIndex, IProgressMonitor monitor) 
			throws TeamRepositoryException{
	    List<IComponentHandle> componentPartialList = new ArrayList<IComponentHandle>(listSize);
	    for (int i=0; i < listSize; i++) {
	    	componentPartialList.add(componentHandles[startIndex++]);
	    }
	    return teamRepository().itemManager().fetchCompleteItems(componentPartialList, 0, new SubProgressMonitor(monitor, 30));
	}
	
	/**
	 * Same flow as findBaselinesQuery, but it queries components.
	 */
	public IComponent[] findComponentsQuery(IGenericQueryNode queryCriteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
	    if (queryCriteria == null)
	    	throw new IllegalArgumentException();
	    if (maxResults <= 0)
	    	throw new IllegalArgumentException();
	    monitor = SCMClientUtil.getMonitor(monitor);
	    try {
	        ItemQueryResult queryResult = getScmQueryService().findComponent2(queryCriteria, maxResults, false, getRepoMonitor(monitor));
	    	int numItemHandles = queryResult.getItemHandles().size();
	        IComponentHandle[] componentHandles = (IComponentHandle[]) queryResult.getItemHandles().toArray(new IComponentHandle[numItemHandles]);
	        if (numItemHandles > 0) {
    		    List<IComponent> completeStateList = new ArrayList<IComponent>();
    		    // Should consider moving this to an SCM constants class
    		    final int MAXIMUM_LIST_SIZE = 2048;
    		    if (numItemHandles > MAXIMUM_LIST_SIZE) {
    		    	// Batches of at most 2048 handles, as in findBaselinesQuery.
    		    	for (int startIndex = 0; startIndex < numItemHandles; ) {
    	    	    	int listSize = Math.min(numItemHandles - startIndex, MAXIMUM_LIST_SIZE);
    	    	    	completeStateList.addAll(getComponentList(componentHandles, listSize, startIndex, monitor));
    	    	    	startIndex += listSize;
    	    	    }
    		    } else {
    	    	    completeStateList.addAll(getComponentList(componentHandles, componentHandles.length, 0, monitor));
    		    }
    		    List<IComponent> components = new ArrayList<IComponent>();
                addToList(components, completeStateList, maxResults);
    		    List<IComponent> result = Collections.unmodifiableList(components);
    		    return result.toArray(new IComponent[result.size()]);
	        }
	        return new IComponent[0];
	    } finally {
	        monitor.done();        
	    }
	}
	
	/**
	 * Returns the first known connection whose context has the same item id as the handle, or null
	 * when none matches. Only the item id is compared, not the state.
	 */
	public IWorkspaceConnection getKnownWorkspaceConnection(IItemHandle workspaceHandle) {
		for (Object knownWorkspaceConnection : knownWorkspaceConnections()) {
			// Every element must be an IWorkspaceConnection, or this cast throws
			// ClassCastException.
			IWorkspaceConnection knownConnection = (IWorkspaceConnection) knownWorkspaceConnection;
			if (knownConnection.getContextHandle().sameItemId(workspaceHandle)) {
				return knownConnection;
			}
		}
		return null;
	}

	/**
	 * Only the two handles are checked for null. syncTimes and monitor are passed to the service
	 * as given.
	 */
	public void addBaselineSetAssociation(IBaselineSetHandle baselineSetHandle,
			IItemHandle itemHandle, ISynchronizationTimes[] syncTimes,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		if (baselineSetHandle == null) {
			throw new IllegalArgumentException("'baselineSetHandle' cannot be null");  //$NON-NLS-1$
		}
		
		if (itemHandle == null) {
			throw new IllegalArgumentException("'itemHandle' cannot be null"); //$NON-NLS-1$
		}
		
		IScmService scmService = getServerConfigurationService();
		scmService.addBaselineSetAssociation(baselineSetHandle, itemHandle, syncTimes, getRepoMonitor(monitor));
		
	}
	
	/**
	 * Same checks as addBaselineSetAssociation. The service's boolean result is returned
	 * unchanged.
	 */
	public boolean removeBaselineSetAssociation(IBaselineSetHandle baselineSetHandle, IItemHandle itemHandle,
			ISynchronizationTimes[] syncTimes, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		if (baselineSetHandle == null) {
			throw new IllegalArgumentException("'baselineSetHandle' cannot be null");  //$NON-NLS-1$
		}
		
		if (itemHandle == null) {
			throw new IllegalArgumentException("'itemHandle' cannot be null"); //$NON-NLS-1$
		}
		
		IScmService scmService = getServerConfigurationService();
		return scmService.removeBaselineSetAssociation(baselineSetHandle, itemHandle, syncTimes, getRepoMonitor(monitor));
	}

	public IncomingLinkDTO[] getIncomingOSLCLinks(IVersionableHandle vh,
			String gcURL, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Always throws RuntimeException and points callers to getRelatedArtifacts.
		throw new RuntimeException("Use getRelatedArtifacts instead");
	}

	/**
	 * A zero-length array has no elements to change, so one instance is shared by every call that
	 * finds no links.
	 */
	private static ExternalLinkEntry[] NO_OUTGOING_LINKS = new ExternalLinkEntry[0];
	public ExternalLinkEntry[] getOutgoingOSLCLinks(IVersionableHandle vh, IProgressMonitor monitor)
	throws TeamRepositoryException{
		monitor = SCMClientUtil.getMonitor(monitor);
		// vh must be non-null and carry a state id. Otherwise Assert.isLegal throws
		// IllegalArgumentException before any server call.
		Assert.isLegal(vh != null && vh.hasStateId());
		IScmService scmService = getServerConfigurationService();
		ExternalLinkEntries[] linksList = scmService.getLinksInternal(new IVersionableHandle[]{vh}, ExternalLinkOptions.DEFAULT, SCMClientUtil.monitorFor(monitor));
		// One handle is sent, so only entry 0 is read. A null or empty reply, a null entry or an
		// entry with no links set all give the shared empty array.
		if (linksList == null || linksList.length == 0 || linksList[0] == null || !linksList[0].isSetLinks()) {
			return NO_OUTGOING_LINKS;
		}
		return (ExternalLinkEntry[]) linksList[0].getLinks().toArray(new ExternalLinkEntry[0]);
	}
	
	
	@Deprecated
	public ISiloedVersionablePath[] searchFilesByNamePattern(IWorkspaceHandle workspace,
			IComponentHandle[] componentList, String namePattern, boolean caseSensitive, int maxResults,
			ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		
		IScmService scmService = getServerConfigurationService();
		ISiloedVersionablePath[] siloedVersionablePathList = scmService.searchWorkspaceForFileByNamePattern(workspace, componentList, namePattern, caseSensitive, maxResults, syncTimes, SCMClientUtil.monitorFor(monitor));		
		
		return siloedVersionablePathList;
	
	}

	public IHistoryReferenceDescription getHistoryDescription(IHistoryReference historyReference, IComponentHandle[] filter, IProgressMonitor monitor)
	    throws TeamRepositoryException
	{
	    // A null filter is replaced with an empty array, so the service always receives a non-null
	    // filter.
	    if (filter == null) {
	        filter = new IComponentHandle[0];
	    }
	    return getServerConfigurationService().getHistoryDescription(historyReference, filter, SCMClientUtil.monitorFor(monitor));
	}
    
	public String [] getDefinedCustomAttributeIdentifiers(IProjectAreaHandle projectArea, int type, IProgressMonitor monitor)
		throws TeamRepositoryException
	{
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        // Out of 100 ticks, 5 go to initialization.
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        try {
            ensureInitialized(sm.newChild(5));
    		return getServerConfigurationService().getDefinedCustomAttributeIdentifiers(projectArea, type, SCMClientUtil.monitorFor(monitor));
        } finally {
        	sm.done();
        }
	}

	public IBaselineSetHierarchyResult getBaselineSetHierarchy(IBaselineSetHandle snapshot, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		return getServerConfigurationService().getBaselineSetHierarchy(snapshot, SCMClientUtil.monitorFor(monitor));
	}

    public void setChangeSetCustomAttributes(IChangeSetHandle changeset, Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            // Initialization runs before the null check, so a null change set still triggers it.
            ensureInitialized(monitor);
            if (changeset == null) {
                throw new IllegalArgumentException();
            }
            IScmService service = getServerConfigurationService();
            // Progress: 5 ticks after the service lookup and 80 after the server update, out of
            // 100.
            monitor.worked(5);
            IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
            IChangeSet updatedChangeset = service.setChangeSetCustomAttributes(changeset, attrs, attributesToRemove, null, getRepoMonitor(monitor));
            monitor.worked(80);
            // The change set returned by the server is passed to the item manager, so the items it
            // holds reflect the new attributes.
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(updatedChangeset));
        } finally {
            monitor.done();
        }
    }
    
    public ISiloedVersionablePathResult searchFiles(IFileSearchCriteria searchCriteria, IQueryPageDescriptor paging, ISynchronizationTimes[] callingTimes,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        return getScmQueryService().searchFiles(searchCriteria, paging, callingTimes, SCMClientUtil.monitorFor(monitor));
    }

    /**
     * The kind alone does not give the scope. Stream and component locks reuse LOCK and UNLOCK,
     * and scope comes from which handles are null.
     */
    public static enum OperationKind {
    	/**
    	 * This operation is to create a lock.
    	 */
    	LOCK,
    	/**
    	 * This operation is to lock a subtree
    	 */
    	LOCK_SUBTREE,
    	/**
    	 * This operation is to release a lock.
    	 */
    	UNLOCK,
    	/**
    	 * This operation is to release a lock on a subtree.
    	 */
    	UNLOCK_SUBTREE,
    	/**
    	 * Transfer the lock to another user
    	 */
    	TRANSFER;
    }

	/**
	 * The scope is encoded by nulls. A non-null versionable means a file or folder lock. A null
	 * versionable with a component means a component lock. Both null means a whole-stream lock.
	 * contributor is set only for TRANSFER.
	 */
	static class LockOperation implements IVersionableLockOperation {
		public final OperationKind kind;
		public final IVersionableHandle versionable;
		public final IComponentHandle component;
		public final IWorkspaceConnection stream;
		public final IContributorHandle contributor;
		public final boolean force;

		public LockOperation(OperationKind kind, IWorkspaceConnection stream, IComponentHandle component,
				IVersionableHandle versionable, IContributorHandle contributor, boolean force) {
			this.kind = kind;
			this.stream = stream;
			this.component = component;
			this.versionable = versionable;
			this.contributor = contributor;
			this.force = force;
		}

		/**
		 * True for both stream-wide and component-wide operations, meaning any operation without a
		 * versionable.
		 */
		public boolean isStreamOrComponentLock() {
			if (stream != null && versionable == null) {
				return true;
			}
			return false;
		}

		/**
		 * True only when both component and versionable are null.
		 */
		public boolean isStreamLock() {
			if (stream != null && component == null && versionable == null) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Every operation requires a non-null connection that is a stream, and any handle it takes
	 * must be non-null. Otherwise it throws IllegalArgumentException. Only release accepts force.
	 * All other operations set it to false.
	 */
	public static class LockOperationFactory implements IVersionableLockOperationFactory {
		
		private void checkStream(IWorkspaceConnection stream) {
			if (stream == null || ! stream.isStream()) throw new IllegalArgumentException();
		}
		
		private void check(IItemHandle item) {
			if (item == null) throw new IllegalArgumentException();
		}

		public IVersionableLockOperation acquire(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.LOCK, stream, component, versionable, null, false);
		}
		
		public IVersionableLockOperation acquireSubtree(IFolderHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.LOCK_SUBTREE, stream, component, versionable, null, false);
		}

		public IVersionableLockOperation release(IVersionableHandle versionable, IWorkspaceConnection stream, IComponentHandle component,
				boolean force) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.UNLOCK, stream, component, versionable, null, force);
		}
		
		/**
		 * Unlike release, there is no force parameter, so a subtree release is never forced.
		 */
		public IVersionableLockOperation releaseSubtree(IFolderHandle versionable, IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			check(versionable);
			return new LockOperation(OperationKind.UNLOCK_SUBTREE, stream, component, versionable, null, false);
		}
		
		/**
		 * This is the only operation that records a contributor, which must be non-null.
		 */
		public IVersionableLockOperation transfer(
				IVersionableHandle versionable, IWorkspaceConnection stream,
				IComponentHandle component, IContributorHandle contributor) {
			checkStream(stream);
			check(component);
			check(versionable);
			check(contributor);
			return new LockOperation(OperationKind.TRANSFER, stream, component, versionable, contributor, false);
		}

		/**
		 * A stream lock is LOCK with both component and versionable null, which is what
		 * isStreamLock tests.
		 */
		public IVersionableLockOperation acquireStream(IWorkspaceConnection stream) {
			checkStream(stream);
			return new LockOperation(OperationKind.LOCK, stream, null, null, null, false);
		}

		public IVersionableLockOperation releaseStream(IWorkspaceConnection stream) {
			checkStream(stream);
			return new LockOperation(OperationKind.UNLOCK, stream, null, null, null, false);
		}
		
		/**
		 * A component lock is LOCK with a null versionable, so isStreamOrComponentLock is true and
		 * isStreamLock is false.
		 */
		public IVersionableLockOperation acquireComponent(IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			return new LockOperation(OperationKind.LOCK, stream, component, null, null, false);
		}

		public IVersionableLockOperation releaseComponent(IWorkspaceConnection stream, IComponentHandle component) {
			checkStream(stream);
			check(component);
			return new LockOperation(OperationKind.UNLOCK, stream, component, null, null, false);
		}
	}
	
}
