/*
 * Runs workspace operations against the server: closing and importing change sets, creating
 * baselines and baseline sets, and building conflict reports. Most mutating methods follow one
 * pattern. They build a ContextLock over the workspace plus the affected components or change set,
 * acquire it, and validate. They then call an SCM service with a delta refresh parameter and sync
 * times. Finally, inside acquire()/release(), they refresh local state from the result and apply
 * the returned items to the item manager, releasing the context lock in an outer finally. Conflict
 * reports are assembled from each component's current info and involve no lock.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceImportResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.impl.BaselineImpl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {
	/**
	 * Returned unchanged by configuration(); being final, it cannot be reassigned once set.
	 */
	private final IWorkspaceConfiguration workspaceConfiguration;

	/**
	 * Closes a change set and returns the closed copy. addToLock decides which items the change
	 * set needs locked and is charged 5 of the 100 progress units, the lock 1, the server call 90
	 * and the refresh 5.
	 */
	IChangeSet closeChangeSet(IChangeSetHandle changeSetHandle,
			long creationTime, IContributorHandle contributor, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException{
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		addToLock(lock, Collections.singletonList(changeSetHandle), teamRepository(), progress.newChild(5));
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSet begins");
		try {
			validate();
			IScmImportService service = workspaceManager.getScmImportService();
			// The same parameter object is later handed to refresh, so the refresh reads the
			// server's delta against the parameter that produced it.
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult serviceResult = service.closeChangeSet(getWorkspaceHandle(), changeSetHandle, creationTime, contributor, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
			progress.worked(90);
			// A second, connection-level hold taken only around refresh and item updates. The
			// inner finally releases it before the outer finally releases the context lock, even
			// when refresh throws.
			acquire();
			try {
				refresh(serviceResult.getRefreshResult(),	deltaParameter, false, progress.newChild(5));
				// The first returned item is taken as the closed change set; an empty item list
				// would throw IndexOutOfBoundsException here, before any item updates are applied.
				IChangeSet cs = (IChangeSet) serviceResult.getItems().get(0);
				teamRepository().itemManager().applyItemUpdates(serviceResult.getItems());
				// Cleared only after the items have been applied to the item manager, so the
				// result no longer holds them once the method returns.
				serviceResult.unsetItems();
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSet ends");
				return cs;
			} finally {
				release();
			}
			
		} finally {
			// Runs on every path after the lock was acquired, including a failing validate() or
			// service call.
			lock.release();
			progress.done();
		}
	}	

	/**
	 * Creates a baseline after an import, locking the workspace and this one component
	 * exclusively; the first returned item is the baseline.
	 */
	IBaseline createPostImportBaseline(IComponentHandle component,
			String name, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		// instanceof is false for null, so a null component is rejected here too, before any lock
		// or progress work.
		if (!(component instanceof ComponentHandle))
			throw new IllegalArgumentException();
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.addExclusive(getWorkspaceHandle(), component);
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline begins");
		try {
			validate();
			IScmImportService service = workspaceManager.getScmImportService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult serviceResult = service.createPostImportBaseline(getWorkspaceHandle(), component, name, comment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
			progress.worked(90);
			acquire();
			try {
				refresh(serviceResult.getRefreshResult(),	deltaParameter, false, progress.newChild(5));
				IBaseline baseline = (IBaseline) serviceResult.getItems().get(0);
				teamRepository().itemManager().applyItemUpdates(serviceResult.getItems());
				serviceResult.unsetItems();
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createPostImportBaseline ends");
				return baseline;
			} finally {
				release();
			}
			
		} finally {
			lock.release();
			progress.done();
		}
		
	}

	/**
	 * Imports a change set into a non-stream workspace. Each configuration op is folded into a
	 * commit instruction and a map of versionables to save. The server import returns the change
	 * set and an update report, and both are wrapped in the result.
	 */
	IImportChangeSetResult importChangeSet(
			IComponentHandle component, String comment, Collection configOps,
			long creationTime, IContributorHandle contributor, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (! (component instanceof ComponentHandle))
			throw new IllegalArgumentException();
		if (comment == null)
			throw new IllegalArgumentException();
		if (configOps == null)
			throw new IllegalArgumentException();
		// Streams are rejected before a monitor is converted or a lock is built, so nothing needs
		// releasing on this path.
		if (this.getResolvedWorkspace().isStream())
		{
			throw new InvalidStreamOperationException(Messages.WorkspaceConnection_18);
		}
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		lock.addExclusive(getWorkspaceHandle(), component);
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet begins");
		try {
			validate();
			IScmImportService service = workspaceManager.getScmImportService();
			Set<UUID> itemIds = new HashSet<UUID>();
			Map<UUID, IVersionable> toSaveMap = new HashMap<UUID, IVersionable>();
			ICommitParameter instruction = ICommitParameter.FACTORY.create();
			for (Iterator it = configOps.iterator(); it.hasNext();) {
				// Each element must be an IConfigurationOp; any other object throws
				// ClassCastException here, before the server is contacted.
				IWorkspaceConnection.IConfigurationOp element = (IConfigurationOp) it.next();
				processConfigOp(element, itemIds, toSaveMap, instruction);
			}
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();

			WorkspaceImportResult serviceResult = service.importChangeSet(getWorkspaceHandle(), component, comment, instruction, creationTime, contributor, 
					deltaParameter, monitorFor(progress));
			progress.worked(90);
			IChangeSet changeSet = (IChangeSet) serviceResult.getItem();
			IUpdateReport report = serviceResult.getReport();
			// The item and report are read first, then the item is cleared from the result.
			serviceResult.unsetItem();
			// Runs under the context lock but before acquire(), so saving the committed
			// versionables does not hold the connection-level lock.
			applyUpdatesAfterCommit(toSaveMap, report);
			acquire();
			try {
				refresh(serviceResult.getRefreshResult(),	deltaParameter, false, progress.newChild(5));
				// Sent after refresh, so listeners receiving the report see the refreshed
				// workspace state.
				sendEvent(report, progress.newChild(5));
			} finally {
				release();
			}
			log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " importChangeSet ends");
			return new ImportChangeSetResult(changeSet, report);
		} finally {
			lock.release();
			progress.done();
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.scm.client.IWorkspaceConnection#createBaseline(com.ibm.team.scm.common.IComponentHandle, java.lang.String, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
		// The public form carries no sync info, so it passes null for it.
		return createBaseline(component, name, comment, null, monitor);
	}
	
	/**
	 * Null name and comment become empty strings, while a null component is an error. Progress is
	 * 1 for the lock, 90 for the call, 5 for refresh and 4 for the baseline connection, 100 in
	 * all.
	 */
	IBaselineConnection createBaseline(IComponentHandle component, String name, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		if (name == null)
        {
            name = "";
        }
		if (comment == null)
        {
			comment = "";
        }
        if (component == null)
        {
            throw new IllegalArgumentException("component must not be null"); //$NON-NLS-1$
        } 
		final SubMonitor progress= SubMonitor.convert(monitor, 100);

		ContextLock lock = new ContextLock();
		lock.addExclusive(workspaceHandle, component);
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline begins");
		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult result = service.createBaseline(workspaceHandle, component, name, comment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
			progress.worked(90);
			acquire();
			try {
				// This refresh overload takes an extra empty-string argument.
				refresh(result.getRefreshResult(), deltaParameter, false, "", progress.newChild(5));
				IBaseline baseline = (IBaseline)result.getItems().get(0);
				teamRepository().itemManager().applyItemUpdates(result.getItems());
				result.unsetItems();
				// Turns the created baseline into a connection while the connection-level hold is
				// still taken.
				IBaselineConnection b = workspaceManager.getBaselineConnection(baseline, progress.newChild(4));
			
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaseline ends");
				return b;
			} finally {
				release();
			}
		} catch (ItemNotFoundException e) {
			// The not-found error is replaced by the exception expandItemNotFoundDetails returns,
			// and the finally still releases the lock.
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}	
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.scm.client.IWorkspaceConnection#createMultipleBaselines(java.util.Collection, java.lang.String, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Collection<IBaselineConnection> createMultipleBaselines(Collection<IComponentHandle> components, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
		// Creates one baseline per given component in a single server call and returns connections
		// for the baselines that come back. Null name and comment become empty strings.
		if (name == null)
        {
            name = "";
        }
		if (comment == null)
        {
			comment = "";
        }
        if (components == null)
        {
            throw new IllegalArgumentException("components must not be null"); //$NON-NLS-1$
        } 
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		ContextLock lock = new ContextLock();
		// Each component gets its own exclusive entry alongside the workspace; an empty collection
		// adds no entries.
		for (IComponentHandle nextComponent : components) {
			lock.addExclusive(workspaceHandle, nextComponent);
		}
		
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines begins");
		// syncInfo stays null here, so the service receives getSyncTimes(null).
		ISynchronizationInfo syncInfo = null;
		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			// The components are copied into a ComponentHandle[]; an element of another
			// IComponentHandle type makes toArray throw ArrayStoreException.
			WorkspaceItemListResult result = service.createMultipleBaselines(workspaceHandle,
					components.toArray(new ComponentHandle[components.size()]), name, comment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
			
			// However much the server call consumed, exactly 10 units remain afterwards: 5 for
			// refresh and 5 for the connection loop.
			progress.setWorkRemaining(10);
			
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, "", progress.newChild(5));
				Collection<IBaselineConnection> newBaselineConnections = new ArrayList<IBaselineConnection>(); 
												
				// One unit per returned item, but only baselines consume one. With 3 items of
				// which 2 are baselines, 2 of the 3 units are used and progress.done() settles the
				// rest.
				SubMonitor loopProgress = progress.newChild(5).setWorkRemaining(result.getItems().size());
				for (Object nextItem: result.getItems() ) {
					// Only BaselineImpl items become connections; every returned item, baseline or
					// not, is still applied to the item manager below.
					if (nextItem instanceof BaselineImpl) {
						IBaselineConnection baselineConnection = workspaceManager.getBaselineConnection((IBaseline) nextItem, loopProgress.newChild(1));
						newBaselineConnections.add(baselineConnection);
					}
				}
				teamRepository().itemManager().applyItemUpdates(result.getItems());
				result.unsetItems();
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createMultipleBaselines ends");
				return newBaselineConnections;

			} finally {
				release();
			}
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	/**
	 * For a stream, the current change history and configuration times of every component that is
	 * not excluded are recorded so the server can work from that state. For any other workspace,
	 * the sync info passed on is null.
	 */
	public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		
		if (excludedComponents == null)
        {
            excludedComponents = Collections.EMPTY_LIST;
        }
		
        // Created before the stream check and dropped again when the workspace is not a stream.
        ISynchronizationInfo syncInfo = ISynchronizationInfo.FACTORY.newInstance();
		if (isStream()) {
			// Record the current times of every component that is not excluded
			List<UUID> excludedComUUIDs = new ArrayList<UUID>();
	        for (Iterator it = excludedComponents.iterator();it.hasNext();) {
	        	IComponentHandle exludedComponentHandle = (IComponentHandle) it.next();
	        	// Exclusions are matched by item id, not by handle identity, so a different handle
	        	// to the same component still excludes it.
	        	excludedComUUIDs.add(exludedComponentHandle.getItemId());
	        	
	        }     
	        for (IComponentHandle component: getComponents()) {
	             if (!excludedComUUIDs.contains(component.getItemId())){
					 ICurrentComponentInfo componentInfo = getComponentInfo(component);
					 // Times are keyed by the workspace and component the info was read from.
					 syncInfo.addChangeHistoryTime(workspace, component, componentInfo.changeHistoryTime());
					 syncInfo.addConfigurationTime(workspace, component, componentInfo.configurationTime());
			     }
	        }		   
		}
		else
		{
			syncInfo = null;
		}
			
        
        return createBaselineSet(excludedComponents, name, comment, flags, syncInfo, monitor);
	}
	
	/**
	 * The boolean is mapped onto the flags form: true becomes 1, false becomes 0.
	 */
	public IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, boolean createNewBaselines, IProgressMonitor monitor) throws TeamRepositoryException {
		return createBaselineSet(excludedComponents, name, comment, createNewBaselines ? 1 : 0, monitor);
	}
	
	/**
	 * Does the server work for both public createBaselineSet forms. Only the workspace is locked
	 * exclusively, not its components. The new set is taken from the first returned item.
	 */
	IBaselineSetHandle createBaselineSet(Collection excludedComponents, String name, String comment, int flags, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		ComponentHandle[] excludedComponentsArray = null;
		// Every excluded element must be a non-null IComponentHandle that the workspace knows. A
		// null or empty collection leaves the array null.
		if (excludedComponents != null && excludedComponents.size() > 0) {
			for (Iterator it = excludedComponents.iterator(); it.hasNext();) {
				Object element = it.next();
				if (element == null || !(element instanceof IComponentHandle))
					throw new IllegalArgumentException();
				// Given a zero-unit child, so checking known components takes none of the 100
				// units.
				checkKnownComponent((IComponentHandle) element, progress.newChild(0));
			}
			excludedComponentsArray = (ComponentHandle[]) excludedComponents.toArray(new ComponentHandle[excludedComponents.size()]);
		}
		if (name == null)
			throw new IllegalArgumentException();
		if (comment == null)
			comment = "";
		ContextLock lock = new ContextLock();
		lock.addExclusive(workspaceHandle);
		lock.acquire(progress.newChild(1));
		log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet begins");
		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceItemListResult result = service.createBaselineSet2(workspaceHandle, excludedComponentsArray, name, comment, flags, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
			progress.worked(90);
			// Unlike the other methods, items are applied before acquire(). The add event below
			// also fires before refresh, so listeners get the set ahead of the refreshed state.
			IBaselineSet b = (IBaselineSet)result.getItems().get(0);
			teamRepository().itemManager().applyItemUpdates(result.getItems());
			result.unsetItems();
			acquire();
			try {
				// Announced as an added property value, with no old value and the new set as the
				// new value.
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baseline sets", null, b);
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
				log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " createBaselineSet ends");
				return b;
			} finally {
				release();
			}
		} finally {
			lock.release();
			progress.done();
		}	
	}

	/**
	 * Collects the conflicts of all components of this workspace into one update report.
	 */
	public IUpdateReport conflictReport() {
		UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
		// Before and after carry the same time, since the report describes conflicts that already
		// exist rather than a change.
		result.setStateAfter(workspace.getTime());
		result.setStateBefore(workspace.getTime());
		// Every component's conflicts are appended in turn; a component with no conflicts adds
		// nothing, and no duplicates are removed.
		Collection<ClientCurrentComponentInfo> infos = getComponentsInfo();
		for (ClientCurrentComponentInfo info : infos) {
			Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
			for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
				ItemConflictReport icr = conflict.toItemConflictReport();
				result.getConflicts().add(icr);
			}
		}

		return result;
	}

	/**
	 * Rejects null and components the workspace does not know, then builds the same kind of report
	 * as the no-argument form for this component alone.
	 */
	public IUpdateReport conflictReport(IComponentHandle component)
	throws TeamRepositoryException {
		if (component == null)
			throw new IllegalArgumentException();
		checkKnownComponent(component, null);
		UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
		result.setStateAfter(workspace.getTime());
		result.setStateBefore(workspace.getTime());

		// The cast relies on getComponentInfo returning ClientCurrentComponentInfo for a known
		// component.
		ClientCurrentComponentInfo info = (ClientCurrentComponentInfo) getComponentInfo(component);
		Map<UUID, ClientCurrentComponentInfo.ConflictInfo> conflicts = info.getConflicts();
		for (ClientCurrentComponentInfo.ConflictInfo conflict : conflicts.values()) {
			ItemConflictReport icr = conflict.toItemConflictReport();
			result.getConflicts().add(icr);
		}

		return result;
	}
	
	/**
	 * Delegates to deliver with the precondition check passed through and null for the argument
	 * between the change sets and that check.
	 */
	public List<IComponentLockReport> runDeliverWithPrecondition(
			IWorkspaceOperationRunnable preConditionCheck,
			IWorkspaceConnection remoteWorkspaceConnection,
			IChangeHistorySyncReport syncReport,
			List<IBaselineHandle> baselines, 
			List<IChangeSetHandle> outgoingChangeSets,
			IProgressMonitor monitor)
			throws TeamRepositoryException {
		return deliver(remoteWorkspaceConnection, syncReport, baselines, outgoingChangeSets, null, preConditionCheck, monitor);
	}
    
    public IWorkspaceConfiguration configuration() {
        return workspaceConfiguration;
    }


}
