/*
 * Client-side workspace connection that sends accept-queue, current-patch, custom-attribute and
 * subcomponent edits to the server SCM service, then brings local state up to date from the
 * server's reply. The locked edits follow one pattern: check the arguments, acquire a ContextLock,
 * take a delta parameter, call the service with it, and then, between acquire() and release(),
 * refresh from the returned refresh result and sometimes send an event. Read-only queries go
 * straight to the service without a lock. Two pieces of state are kept here: a per-component
 * line-delimiter cache filled on first request, and a cached component hierarchy that answers
 * hierarchy queries by pruning it from the requested parents.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IComponentHierarchyUpdateResult;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.ICurrentPatchInput;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.LineDelimiterHandlingEnum;
import com.ibm.team.scm.common.dto.IGapFillingChangeSetsReportList;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto2.LineDelimiterHandling;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

	/**
	 * Starts as an empty hierarchy result, so the in-memory getComponentHierarchy query always has
	 * an object to return. A null or empty parent collection gets this same instance back, not a
	 * copy.
	 */
	private IComponentHierarchyResult cachedComponentHierarchy = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();

	/**
	 * Memoizes each component's line-delimiter directive, so only the first
	 * getLineDelimiterHandling call per component reaches the server.
	 */
	private final LineDelimiterHandlingCache lineDelimiterCache = new LineDelimiterHandlingCache();

	public IUpdateReport createCurrentPatch(IComponentHandle component, ICurrentPatchInput input, IProgressMonitor monitor) throws TeamRepositoryException {
		// The null check on input must come before the size check, because input.getChanges()
		// would otherwise be called on null.
		if (input == null) {
			throw new IllegalArgumentException();
		}
		if (input.getChanges().size() == 0) {
			throw new IllegalArgumentException();
		}
		if (component == null) {
			throw new IllegalArgumentException();
		}
		// A component that already has a current patch is rejected, so a second patch can't be
		// started over the first.
		ICurrentPatch currentPort = getCurrentPatch(component);
		if (currentPort != null) {
			throw new IllegalArgumentException();
		}

		// Progress budget of 100: 1 for the lock, 85 for the server call, 5 for the refresh and 5
		// for the event.
		SubMonitor sm = SubMonitor.convert(monitor, 100);
		// No exclusive entries are added before acquire here, unlike the accept-queue methods,
		// which lock the workspace and component.
		ContextLock lock = new ContextLock();
		lock.acquire(sm.newChild(1));
		try {

			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() begins"); //$NON-NLS-1$ //$NON-NLS-2$

			validate();

			IScmService service = workspaceManager.getServerConfigurationService();

			IWorkspaceHandle handle = workspaceHandle;

			// syncInfo is never assigned in this method, so getSyncTimes always receives null.
			ISynchronizationInfo syncInfo = null;

			// The same delta parameter goes to the server and later to refresh, so the refresh
			// result is read against the parameter it was computed for.
			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceUpdateReportResult result = service.createCurrentPatch(handle, component, input, 8, deltaParameter,
					getSyncTimes(syncInfo), monitorFor(sm));

			sm.worked(85);

			log("Workspace " + workspace.getItemId().getUuidValue() + " applyAsCurrentPatchOperations() ends"); //$NON-NLS-1$ //$NON-NLS-2$

			IUpdateReport updateReport = result.getReport();
			// refresh and sendEvent run between acquire() and release(), with release in finally
			// so a failed refresh doesn't leave it held. The event is sent only after the refresh
			// has run.
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
				// Send an UpdateEvent message
				sendEvent(updateReport, sm.newChild(5));
			} finally {
				release();
			}

			return updateReport;
		} catch (ItemNotFoundException e) {
			// Only ItemNotFoundException is rewrapped with expanded details. Other
			// TeamRepositoryExceptions pass through unchanged.
			throw expandItemNotFoundDetails(e);
		} finally {
			// Runs on every path, including the rethrow, so the ContextLock is always released and
			// the monitor completed.
			lock.release();
			sm.done();
		}
	}

	/**
	 * Every entry of pendingPorts must be non-null, though an empty array passes the checks.
	 * afterPendingPort is not checked and is forwarded as given, null included.
	 */
	public void reorderAcceptQueueEntries(IComponentHandle component, UUID[] pendingPorts, UUID afterPendingPort, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (component == null) {
			throw new IllegalArgumentException();
		}
		if (pendingPorts == null) {
			throw new IllegalArgumentException();
		}
		for (UUID uuid : pendingPorts) {
			if (uuid == null) {
				throw new IllegalArgumentException();
			}
		}

		ISynchronizationInfo syncInfo = null;

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ContextLock lock = new ContextLock();
		// The exclusive lock covers both the workspace and the component, so it serializes
		// accept-queue edits that name the same pair.
		lock.addExclusive(workspaceHandle, component);
		lock.acquire(progress.newChild(1));

		// After 1 unit goes to the lock, the remaining budget is reset to 95. Of that, 85 goes to
		// the server call and 5 to the refresh.
		progress.setWorkRemaining(95);

		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();

			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceOperationResult result = service.reorderAcceptQueueEntries(workspace, component, pendingPorts, afterPendingPort, deltaParameter,
					getSyncTimes(syncInfo), monitorFor(monitor));

			progress.worked(85);

			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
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
	 * Same flow as reorderAcceptQueueEntries, but with change-set handles, and flags is forwarded
	 * to the server unchanged.
	 */
	public void addChangeSetsToAcceptQueue(IComponentHandle component, IChangeSetHandle[] pendingPorts, UUID afterPendingPort, int flags,
			IProgressMonitor monitor) throws TeamRepositoryException {
		if (component == null) {
			throw new IllegalArgumentException();
		}
		if (pendingPorts == null) {
			throw new IllegalArgumentException();
		}
		// The loop variable holds change-set handles, and any null element is rejected before
		// anything is locked.
		for (IChangeSetHandle uuid : pendingPorts) {
			if (uuid == null) {
				throw new IllegalArgumentException();
			}
		}

		ISynchronizationInfo syncInfo = null;

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ContextLock lock = new ContextLock();
		lock.addExclusive(workspaceHandle, component);
		lock.acquire(progress.newChild(1));

		progress.setWorkRemaining(95);

		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();

			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceOperationResult result = service.addChangeSetsToAcceptQueueAfter(workspace, component, pendingPorts, afterPendingPort, flags,
					deltaParameter, getSyncTimes(syncInfo), monitorFor(monitor));

			progress.worked(85);

			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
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
	 * Same lock, refresh and error handling as the other accept-queue edits, with no insertion
	 * point because entries are only removed.
	 */
	public void removeAcceptQueueEntries(IComponentHandle component, UUID[] pendingPorts, IProgressMonitor monitor) throws TeamRepositoryException {
		if (component == null) {
			throw new IllegalArgumentException();
		}
		if (pendingPorts == null) {
			throw new IllegalArgumentException();
		}
		for (UUID uuid : pendingPorts) {
			if (uuid == null) {
				throw new IllegalArgumentException();
			}
		}

		ISynchronizationInfo syncInfo = null;

		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ContextLock lock = new ContextLock();
		lock.addExclusive(workspaceHandle, component);
		lock.acquire(progress.newChild(1));

		progress.setWorkRemaining(95);

		try {
			validate();
			IScmService service = workspaceManager.getServerConfigurationService();

			WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			WorkspaceOperationResult result = service.removeAcceptQueueEntries(workspace, component, pendingPorts, deltaParameter, getSyncTimes(syncInfo),
					monitorFor(monitor));

			progress.worked(85);
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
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
	 * Builds a page descriptor from this connection's workspace handle, the component, the start
	 * index and the page size. No lock is taken and no argument is checked here.
	 */
	public IChangeSetSourcesPage fetchFromAcceptQueue(IComponentHandle component, long startIndex, int maxPageSize, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IPageDescriptor pageDescriptor = IPageDescriptor.FACTORY.initialize(getWorkspaceHandle(), component, startIndex, maxPageSize);
		IScmService service = workspaceManager.getServerConfigurationService();
		return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
	}

	/**
	 * The caller-supplied descriptor is used as is, so the workspace and component come from the
	 * descriptor, not from this connection.
	 */
	public IChangeSetSourcesPage fetchFromAcceptQueue(IPageDescriptor pageDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		IScmService service = workspaceManager.getServerConfigurationService();
		return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
	}

	public LineDelimiterHandlingEnum getLineDelimiterHandling(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		if (component == null) {
			throw new IllegalArgumentException("Component must not be null"); //$NON-NLS-1$
		}
		// On a cache hit the monitor is never converted and the server is not contacted.
		if (lineDelimiterCache.contains(component)) {
			return lineDelimiterCache.getLineDelimiterHandling(component);
		}
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IScmService service = workspaceManager().getServerConfigurationService();
		SCMClientUtil.checkMonitor(progress);
		LineDelimiterHandling delimiterHandling = service.getLineDelimiterHandling(component, monitorFor(progress));
		LineDelimiterHandlingEnum componentLineDelimiterHandling = delimiterHandling.getDirective();
		// Stores the directive before returning, so later calls for the same component are served
		// by the first branch.
		lineDelimiterCache.add(component, componentLineDelimiterHandling);
		return componentLineDelimiterHandling;
	}

	public IGapFillingChangeSetsReportList findChangeSetsToAcceptToFillGap(IChangeSetHandle[] handles, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Delegates to the query service, scoped to this connection's workspace handle, and takes
		// no lock.
		return workspaceManager.getScmQueryService().findChangeSetsToAcceptToFillGap(workspaceHandle, handles, monitorFor(monitor));
	}

	public void setCustomAttributes(Map<String, Object> setCustomAttrs, String[] unsetCustomAttributes, IProgressMonitor mon)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(mon, 100);

		ContextLock lock = new ContextLock();
		// Locks only the workspace, since custom attributes belong to the workspace rather than to
		// any component.
		lock.addExclusive(workspaceHandle);
		lock.acquire(progress.newChild(1));
		try {
			log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() begins"); //$NON-NLS-1$ //$NON-NLS-2$

			validate();

			IScmService scm = workspaceManager.getServerConfigurationService();
			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(setCustomAttrs);

			// This local variable shadows the workspace field. It holds the item the server
			// returns, which updates local state through refreshWorkspace and is what the closing
			// log line reads.
			Workspace workspace = (Workspace) scm.setWorkspaceCustomAttributes(getWorkspaceHandle(), attrs, unsetCustomAttributes, null,
					monitorFor(progress));
			refreshWorkspace(workspace);

			log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() ends"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			lock.release();
			progress.done();
		}
	}

	public INewWorkspaceConfigurationData getNewWorkspaceConfigurationData(IProgressMonitor monitor) throws TeamRepositoryException {
		// Non-stream connections return null without contacting the server.
		if (!isStream()) {
			return null;
		}

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IScmService service = workspaceManager().getServerConfigurationService();
		SCMClientUtil.checkMonitor(progress);
		INewWorkspaceConfigurationData data = service.getNewWorkspaceConfigurationData(getWorkspaceHandle(), monitorFor(progress));
		return data;
	}

	/**
	 * Get the component hierarchy for the given parent components from the server.
	 * 
	 * @param parentComponents -
	 *            the parent components or null. If null is given an empty array is sent.
	 */
	private IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The array has length zero when parentComponents is null, so the server receives an empty
		// array. Otherwise toArray fills this pre-sized array.
		IComponentHandle[] componentArray = new IComponentHandle[parentComponents == null ? 0 : parentComponents.size()];
		return workspaceManager.getServerConfigurationService().getComponentHierarchy(getResolvedWorkspace(),
				parentComponents == null ? componentArray : parentComponents.toArray(componentArray), monitorFor(SCMClientUtil.getMonitor(monitor)));
	}

	/**
	 * No ContextLock is taken here, unlike the other edits. Local state is still updated between
	 * acquire() and release().
	 */
	public IComponentHierarchyUpdateResult updateSubcomponentData(IComponentHandle component, Collection<? extends IComponentHandle> subcomponentsToAdd,
			Collection<? extends IComponentHandle> subcomponentsToRemove, IChangeSetHandle changeSet, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (component == null) {
			throw new IllegalArgumentException();
		}

		// At least one of the two collections must be non-null. One null side becomes an empty
		// array below.
		if (subcomponentsToAdd == null && subcomponentsToRemove == null) {
			throw new IllegalArgumentException();
		}

		// Rejects a component that is both added and removed. Example: add {A, B} and remove {B};
		// retainAll leaves {B}, which is not empty, so the call throws.
		if (subcomponentsToAdd != null && subcomponentsToRemove != null) {
			Collection<IComponentHandle> overlapTest = new HashSet<IComponentHandle>(subcomponentsToAdd);
			overlapTest.retainAll(subcomponentsToRemove);
			if (!overlapTest.isEmpty()) {
				throw new IllegalArgumentException();
			}
		}

		IComponentHandle[] toAdd = new IComponentHandle[subcomponentsToAdd == null ? 0 : subcomponentsToAdd.size()];
		if (subcomponentsToAdd != null) {
			toAdd = subcomponentsToAdd.toArray(toAdd);
		}
		IComponentHandle[] toRemove = new IComponentHandle[subcomponentsToRemove == null ? 0 : subcomponentsToRemove.size()];
		if (subcomponentsToRemove != null) {
			toRemove = subcomponentsToRemove.toArray(toRemove);
		}
		WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
		IScmService scm = workspaceManager().getServerConfigurationService();
		IComponentHierarchyUpdateResult result = scm.updateSubcomponentData(getWorkspaceHandle(), component, toAdd, toRemove, changeSet, deltaParameter,
				null, monitorFor(progress.newChild(50)));

		acquire();
		try {
			// A commit event is sent only when the server reports an affected change set. The
			// update event and the refresh follow it in that order.
			IChangeSetHandle affectedChangeSet = result.getAffectedChangeSet();
			if (affectedChangeSet != null) {
				sendCommitEvent(affectedChangeSet);
			}

			sendEvent(result.getReport(), progress.newChild(5));
			refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(50));
		} finally {
			release();
		}
		progress.done();
		return result;
	}

	/**
	 * Keys each handle by its item id. If two handles share an id, the later one wins.
	 */
	private Map<UUID, IComponentHandle> createComponentMap(Collection<IComponentHandle> components) {
		Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
		for (IComponentHandle componentHandle : components) {
			result.put(componentHandle.getItemId(), componentHandle);
		}
		return result;
	}

	/**
	 * Breadth-first walk from the parents over sourceSubcomponentStructureResult that fills the
	 * two result maps the caller passes in. The visited set lets each id expand once, so cycles
	 * and shared children end the walk. Example: source {A:[B], B:[C], D:[E]} with parents [A]
	 * gives a result structure {A:[B], B:[C]} and a component map holding A, B and C, while D and
	 * E are dropped.
	 */
	private void pruneSubcomponents(Collection<IComponentHandle> parentComponents, final Map<UUID, IComponentHandle> componentMapResult,
			final Map<UUID, Collection<IComponentHandle>> sourceSubcomponentStructureResult,
			final Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructureResult) {
		componentMapResult.putAll(createComponentMap(parentComponents));
		Set<UUID> visited = new HashSet<UUID>();
		Queue<IComponentHandle> toVisit = new ArrayDeque<IComponentHandle>();
		toVisit.addAll(parentComponents);
		while (!toVisit.isEmpty()) {
			IComponentHandle parent = toVisit.remove();
			// The check runs on the id, not on the handle object, so two handles with the same id
			// are expanded only once.
			if (visited.add(parent.getItemId())) {
				Collection<IComponentHandle> subcomponents = sourceSubcomponentStructureResult.get(parent.getItemId());
				if (subcomponents != null) {
					toVisit.addAll(subcomponents);
					componentMapResult.putAll(createComponentMap(subcomponents));
					// Stores the source's own child collection, not a copy. Ids with no children,
					// such as leaves, appear in the component map but are not keys here.
					resultSubcomponentStructureResult.put(parent.getItemId(), subcomponents);
				}
			}
		}
	}

	/**
	 * Compute the component hierarchy for the given parent components from the cached component hierarchy.
	 * 
	 * @param parentComponents
	 *            the parent components in the hierarchy
	 */
	public IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents) {
		if (parentComponents == null || parentComponents.isEmpty()) {
			return cachedComponentHierarchy;
		}
		final Map<UUID, IComponentHandle> componentMap = new HashMap<UUID, IComponentHandle>();
		Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructure = new HashMap<UUID, Collection<IComponentHandle>>();
		// only keep components that are reachable from the parent components
		pruneSubcomponents(parentComponents, componentMap, cachedComponentHierarchy.getParentToChildrenMap(), resultSubcomponentStructure);

		// Each id returned from the pruned structure becomes one top-level node of the new result.
		Collection<UUID> roots = SubcomponentCommonUtils.determineRoots(resultSubcomponentStructure);

		IComponentHierarchyResult result = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();
		Collection<IComponentHierarchyNode> rootNodes = result.getRoots();
		for (UUID root : roots) {
			// Each root starts with an empty visited set and an empty ancestor path.
			Set<UUID> visited = Collections.emptySet();
			List<UUID> ancestorPath = Collections.emptyList();
			// create a holder for the top of cycle
			int[] topOfCycleResult = { Integer.MAX_VALUE };
			// componentMap holds every parent and every reachable child found by the pruning, and
			// the handle for each root is looked up there.
			IComponentHierarchyNode rootNode = SubcomponentCommonUtils.createHierarchyNode(workspace, componentMap.get(root), ancestorPath,
					resultSubcomponentStructure, visited, topOfCycleResult);
			rootNodes.add(rootNode);
		}
		return result;
	}

	/**
	 * Returns true only when the baseline is the Baseline implementation and its history id equals
	 * the era identifier of the component's change history. Any other IBaseline implementation
	 * returns false without consulting the history.
	 */
	public boolean isComponentAtBaseline(IComponentHandle component, IBaseline baseline) throws ItemNotFoundException,
			ComponentNotInWorkspaceException {
		if (baseline instanceof Baseline) {
			Baseline baselineImpl = (Baseline) baseline;
			IChangeHistory changeHistory = changeHistory(component);
			if (baselineImpl.getHistory().getItemId().equals(changeHistory.getEraIdentifier())) {
				// right era
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		// Falls back to the superclass text when no workspace item is set.
		if (workspace != null) {
			return "Workspace Connection for workspace: " + workspace.getName(); //$NON-NLS-1$
		} else {
			return super.toString();
		}
	}
}
