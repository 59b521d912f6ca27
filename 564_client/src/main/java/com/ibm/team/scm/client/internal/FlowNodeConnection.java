/*
 * Client-side connection to one workspace or stream held by a WorkspaceManager, caching the
 * resolved workspace item, a sync time, the current and unreadable components and the flow table,
 * with reads of those caches guarded by the `lock` field. Mutating operations follow one sequence:
 * take an exclusive ContextLock on the workspace (and sometimes on workspace/component pairs),
 * acquire it, call validate() to confirm this object is still the registered connection, call the
 * server service, then run the abstract refresh methods between acquire() and release() and queue
 * events. Read operations answer from the caches or forward to the service with the same validate
 * step and item-not-found translation. Operations that reach another repository fetch a
 * RemoteRepoDescriptor and retry once more whenever a rejected authentication token is replaced by
 * a different one.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IHistoricBaselineIterator;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.FlowFlags;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IPastComponentInfo;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IChangeSetFlowReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.HistoricBasis;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.BaselinesInHistoryResult;
import com.ibm.team.scm.common.internal.dto.MergedBaselineResult;
import com.ibm.team.scm.common.internal.dto.PastComponent;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;
import com.ibm.team.scm.common.internal.flow.FlowTable;

import java.lang.ref.WeakReference;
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
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Subclasses supply the abstract refresh methods below, which the mutating operations here call
 * after each server update, and the small operation classes nested here describe component changes
 * for applyComponentOperations.
 */
public abstract class FlowNodeConnection extends Connection implements
		IFlowNodeConnection {
	
	/**
	 * Monitor guarding vTime, cachedComponents, inaccessibleComponents and flowTable; several
	 * methods declare a local ContextLock also named `lock`, so inside them this monitor must be
	 * reached as `this.lock`, as setFlowTable does.
	 */
	protected final Object lock = new Object();
	/**
	 * Built once in the constructor with the state ID of the workspace it was created from;
	 * equals, hashCode and expandItemNotFoundDetails only compare its item ID.
	 */
	protected final IWorkspaceHandle workspaceHandle;	
	/**
	 * The resolved item returned by the item manager in the constructor; name, owner, description,
	 * stream flag and properties are all read from it.
	 */
	protected final Workspace workspace;
	/**
	 * Starts one below the workspace's time, e.g. a workspace time of 1000 gives a vTime of 999;
	 * read under `lock` by getVTime.
	 */
	protected SyncTime vTime;
	
	/**
	 * Keyed by component item ID; starts as the immutable shared empty map, so code in this class
	 * only reads it and any population has to assign a new map.
	 */
	protected Map<UUID,ClientCurrentComponentInfo> cachedComponents = Collections.EMPTY_MAP;
	/**
	 * Components counted as present but unreadable; checkKnownComponent accepts them, while
	 * getComponentInfo and containsComponent look only at cachedComponents.
	 */
	protected Map<UUID,IComponentHandle> inaccessibleComponents = Collections.EMPTY_MAP;
	protected IFlowTable flowTable = new FlowTable();

	/**
	 * A new parameter is made per operation and the same instance is passed both to the server
	 * update and to the following refresh, so the refresh reads the result against the contributor
	 * state that was sent.
	 */
	protected WorkspaceRefreshParameter getDeltaParameter() {
		WorkspaceRefreshParameter parm = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		parm.setContributorState(workspaceManager.getRefreshParameter());
		return parm;
	}

    /**
     * Shared by all callers of componentOpFactory(); it only builds immutable operation objects,
     * so one instance per connection is enough.
     */
    private final IComponentOpFactory componentOpFactory = new ComponentOpFactory();



	/**
	 * Registers the server's workspace with the item manager first, then derives the sync time and
	 * handle from the copy it returns rather than from the raw refresh result.
	 */
	FlowNodeConnection(WorkspaceManager workspaceManager, WorkspaceRefreshResult refreshResult) throws TeamRepositoryException {
		super(workspaceManager);
		
		// The null check comes after super(), so the superclass constructor has already run when a
		// null result is rejected.
		if (refreshResult == null)
			throw new IllegalArgumentException();
		
		// applyItemUpdates is given a one-element list, so element 0 of the returned list is the
		// item manager's copy of that workspace.
		List updates = teamRepository().itemManager().applyItemUpdates(Collections.singletonList(refreshResult.getWorkspace()));
		Workspace ws = (Workspace) updates.get(0);		
		this.vTime = new SyncTime(ws.getTime()-1);		
		// Item ID comes from the refresh result while the state ID comes from the applied
		// workspace.
		this.workspaceHandle = (IWorkspaceHandle) ItemUtil.createItemHandle((ItemType) IWorkspace.ITEM_TYPE, refreshResult.getWorkspaceItemId(), ws.getStateId());
		this.workspace = ws;
	}

    /**
     * Only written to through log(String), which emits at trace level, and once at error level
     * from validate.
     */
    public static final Log log = LogFactory.getLog(FlowNodeConnection.class);



	/**
	 * Confirms this object is the connection the manager has registered for the workspace's item
	 * ID, with three outcomes that throw: no registration, a registration pointing at another live
	 * connection, or a registration whose weak reference has been cleared.
	 */
	@Override
	protected void validate() throws ItemNotFoundException {
		// Local copy shadows the field; the field is final, so both refer to the same item.
		final IWorkspace workspace = this.workspace;
		WeakReference<WorkspaceConnection> ref = null;
		// The manager's lock is held only for the map lookup; the weak reference is dereferenced
		// after it is released.
		synchronized(workspaceManager.lock) {
			ref = workspaceManager.knownWorkspaceConnections.get(workspace.getItemId());
		}
		if(ref == null) {
			String msg = NLS.bind(Messages.FlowNodeConnection_0,
					new Object[] { workspace.getName(), workspace.getItemId() });
			ItemNotFoundException e = new ItemNotFoundException(msg);
			throw e;
		}
		// get() returns null once the registered connection has been garbage collected, which is
		// the third failure case.
		WorkspaceConnection wc = (WorkspaceConnection) ref.get();
		// Covers both a different live connection and a cleared reference, since null is never
		// equal to this.
		if(wc != this) {
			ItemNotFoundException e;
			// Only the case of another live connection is logged at error level; a collected
			// connection just throws.
			if(wc != null) {
				String msg = NLS.bind(Messages.FlowNodeConnection_1,
						new Object[] { workspace.getName(), workspace.getItemId() });
				e = new ItemNotFoundException(msg);
				log.error(e.getMessage(), e);
			} else {
				String msg = NLS.bind(Messages.FlowNodeConnection_2,
						new Object[] { workspace.getName(), workspace.getItemId() });
				e = new ItemNotFoundException(msg);
			}
			throw e;
		}
	}
	
	// --- updates ---
	protected abstract void refresh(IProgressMonitor progressMonitor) throws TeamRepositoryException;
	protected abstract void refresh(boolean sendEvents, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	protected abstract void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm, boolean sendEvents, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	protected abstract void refreshWorkspace(Workspace newWs);
	protected abstract void refreshComponentHierarchyCache(IUpdateReport impl, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	// --- end updates ---

	public IWorkspaceHandle getWorkspaceHandle() {
		return this.workspaceHandle;
	}

	/**
	 * False when the repository is logged out; otherwise true only if the logged-in contributor
	 * has the same item ID as the workspace owner.
	 */
	protected boolean ownerLoggedIn() {
		if (!workspaceManager.teamRepository().loggedIn())
			return false;

		return workspaceManager.teamRepository().loggedInContributor().sameItemId(getOwner());
	}	

	@Override
	public IWorkspace getResolvedWorkspace() {
		return this.workspace;
	}
	@Override
	public IAuditableHandle getOwner() {
		return this.workspace.getOwner();
	}
	@Override
	public String getDescription() {
		return this.workspace.getDescription();
	}

	/**
	 * Returns null for a non-stream, the stored property for a stream, and an empty string for a
	 * stream whose property is absent or mapped to null.
	 */
	@Override
	public String getExclusiveFileLockPatterns() {
		if (!isStream()) {
			return null;
		}
		
		Map<String, String> properties = this.workspace.getProperties();
		// A key present with a null value falls through to the empty string, as does a missing
		// key.
		if (properties.containsKey("exclusiveFileLockPattern")) { //$NON-NLS-1$
			String patternString = properties.get("exclusiveFileLockPattern"); //$NON-NLS-1$
			if (patternString != null) {
				return patternString;
			}
		}
		
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isStream() {
		return this.workspace.isStream();
	}

	@Override
	public String getName() {
		return this.workspace.getName();
	}
	

	@Override
	public void setName(String name, IProgressMonitor progress) throws TeamRepositoryException {
		// Passing null sync info lets getSyncTimes decide what times to send.
		setName(name, null, progress);
	}

	/**
	 * Returns the sign of cachedTime minus newTime as -1, 0 or 1; e.g. compareTimes(5, 9) gives a
	 * difference of -4 and returns -1.
	 */
	public static int compareTimes(final long cachedTime, final long newTime) {		
		final long diff = cachedTime - newTime;
		if (diff == 0) return 0;
		if (diff < 0) return -1;
		return 1;
	}

	/**
	 * Renames the workspace on the server under an exclusive workspace ContextLock, then hands the
	 * returned item to refreshWorkspace; a null name is rejected before any lock is taken.
	 */
	public void setName(final String name, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		
		if (name == null) throw new IllegalArgumentException();
		// 100 ticks: one goes to acquiring the ContextLock and the rest are handed to the server
		// call through monitorFor.
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

	    final ContextLock lock = new ContextLock();
	    lock.addExclusive(workspaceHandle);
	    // Acquired before the try, so the finally block releases only a lock that was actually
	    // obtained.
	    lock.acquire(monitor.newChild(1));
	    
	    try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " setName() begins"); //$NON-NLS-1$ //$NON-NLS-2$	    	
		    // Validation runs after the lock is held, so a connection superseded while waiting for
		    // the lock fails here instead of sending the update.
		    validate();		    
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();
		    
		    final IWorkspaceHandle handle = getWorkspaceHandle();		    
		    // This local shadows the field, so the closing log line reads the workspace returned
		    // by the server.
		    final Workspace workspace = (Workspace) service.setWorkspaceName(handle, name, getSyncTimes(syncInfo), monitorFor(monitor));
		    
			refreshWorkspace(workspace);
		    
			log("Workspace " + workspace.getItemId().getUuidValue() + " setName() ends"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ItemNotFoundException e) {
			// Only an item-not-found error naming this workspace is rewritten; other
			// TeamRepositoryExceptions pass through unchanged.
			throw expandItemNotFoundDetails(e);
		} finally {
		    // Runs on success and failure alike, releasing the ContextLock before completing the
		    // monitor.
		    lock.release();
			monitor.done();
		}
	}
	
	@Override
	public void setDescription(final String description, IProgressMonitor progress)
			throws TeamRepositoryException {
		setDescription(description, null, progress);
	}

	/**
	 * Same sequence as setName, but the description is not checked for null and is passed to the
	 * server as given.
	 */
	public void setDescription(final String description, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

	    final ContextLock lock = new ContextLock();
	    lock.addExclusive(workspaceHandle);
	    lock.acquire(monitor.newChild(1));
	    
	    try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " setDescription() begins"); //$NON-NLS-1$ //$NON-NLS-2$	    	
		    validate();		    
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();
		    
		    final IWorkspaceHandle handle = getWorkspaceHandle();		    
		    final Workspace workspace = (Workspace) service.setWorkspaceDescription(handle, description, getSyncTimes(syncInfo), monitorFor(monitor));
		    
			refreshWorkspace(workspace);
		    
			log("Workspace " + workspace.getItemId().getUuidValue() + " setDescription() ends"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
		    lock.release();
			monitor.done();
		}

	}

	@Override
	public void setExclusiveFileLockPatterns(final String patterns, IProgressMonitor monitor) throws TeamRepositoryException {
		setExclusiveFileLockPatterns(patterns, null, monitor);
	}

	/**
	 * Returns without contacting the server when this is not a stream or the patterns are null;
	 * otherwise stores them under the same property key that getExclusiveFileLockPatterns reads.
	 */
	public void setExclusiveFileLockPatterns(final String patterns, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {
		
		if (!isStream()) {
			return;
		}
		
		if (patterns == null) {
			return;
		}
		
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

	    final ContextLock lock = new ContextLock();
	    lock.addExclusive(workspaceHandle);
	    lock.acquire(monitor.newChild(1));
	    
	    try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " setExclusiveFileLockPatterns() begins"); //$NON-NLS-1$ //$NON-NLS-2$	    	
		    validate();		    
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();
		    
		    final IWorkspaceHandle handle = getWorkspaceHandle();		    
		    // The empty string is passed through, which getExclusiveFileLockPatterns would also
		    // return when the property is absent.
		    final Workspace workspace = (Workspace) service.setWorkspaceProperty(handle, "exclusiveFileLockPattern", patterns, getSyncTimes(syncInfo), monitorFor(monitor)); //$NON-NLS-1$
		    
			refreshWorkspace(workspace);
		    
			log("Workspace " + workspace.getItemId().getUuidValue() + " setExclusiveFileLockPatterns() ends"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
		    lock.release();
			monitor.done();
		}
	
	}	
	
	@Override
	public void setOwner(final IAuditableHandle owner, IProgressMonitor progress)
			throws TeamRepositoryException {
		
		setOwner(owner, null, progress);

	}

	/**
	 * Owner type must match the workspace kind: a stream needs a process area handle and a plain
	 * workspace needs a contributor handle; any other combination, or null, is rejected before
	 * locking.
	 */
	public void setOwner(final IAuditableHandle owner, ISynchronizationInfo syncInfo, IProgressMonitor progress)
		throws TeamRepositoryException {
		
		if (owner == null) throw new IllegalArgumentException();
		if (isStream() && !(owner instanceof IProcessAreaHandle)) throw new IllegalArgumentException();
		if (!isStream() && !(owner instanceof IContributorHandle)) throw new IllegalArgumentException();
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

	    final ContextLock lock = new ContextLock();
	    lock.addExclusive(workspaceHandle);
	    lock.acquire(monitor.newChild(1));
	    
	    try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " setOwner() begins"); //$NON-NLS-1$ //$NON-NLS-2$
		    validate();		    
	    	final IScmService service =
	    		workspaceManager.getServerConfigurationService();
	    
	    	final IWorkspaceHandle handle = getWorkspaceHandle();		    
	    	final Workspace result = (Workspace) service.setWorkspaceOwner(handle, owner, getSyncTimes(syncInfo), monitorFor(monitor));		    		    
	    	refreshWorkspace(result);		    
	    	// The result is held in `result`, so this log line reads the field; both share the
	    	// same item ID.
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " setOwner() ends"); //$NON-NLS-1$ //$NON-NLS-2$
	    } catch (ItemNotFoundException e) {
	    	throw expandItemNotFoundDetails(e);
	    } finally {
		    lock.release();
	    	monitor.done();
	    }		
	}

	
	
	/**
	 * Returns null for a contributor-owned workspace; for a process-area owner it fetches the
	 * complete area from the server and returns its project area.
	 */
	@Override
	public IProcessAreaHandle getProcessArea(IProgressMonitor progress)
			throws TeamRepositoryException {
		IAuditableHandle ownerHandle = getOwner();

		if (ownerHandle instanceof IProcessAreaHandle) {
			IProcessArea area = (IProcessArea) teamRepository().itemManager().fetchCompleteItem(ownerHandle, 0, progress);
			return area.getProjectArea();
		}
		
		return null;
	}	
	
	@Override
	public ISyncTime getVTime() {
        // Synchronized so a reader sees the value most recently stored under `lock`.
        synchronized (lock) {
            return this.vTime;
        }
	}

	@Override
	public List getBaselineSets(IProgressMonitor progress) throws TeamRepositoryException {
		return getBaselineSets(null, progress);
	}	
	
	/**
	 * Searches baseline sets whose owning workspace is this one, with Integer.MAX_VALUE as the
	 * result limit; 80 of the 100 ticks go to the search.
	 */
	public List getBaselineSets(ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {		
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
            SCMClientUtil.checkMonitor(progress);
            validate();
            return workspaceManager.findBaselineSets( IBaselineSetSearchCriteria.FACTORY.newInstance().setOwnerWorkspaceOptional(workspaceHandle), Integer.MAX_VALUE, new SubProgressMonitor(progress, 80));
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}
	
	/**
	 * Best effort: any TeamRepositoryException from the refresh is swallowed, and non-list
	 * collections are copied into an ArrayList because the utility takes a List.
	 */
	protected void refreshItems(Collection<IItemHandle> items, IProgressMonitor progress) {
		try {
			if (items instanceof List) {
				SCMClientUtil.refreshItemsAsNecessary((List) items, teamRepository().itemManager(), progress);
			} else {
				SCMClientUtil.refreshItemsAsNecessary(new ArrayList(items), teamRepository().itemManager(), progress);
			}
		} catch (TeamRepositoryException e) {
			// ignore
		}
	}

	/**
	 * Compares the requested change sets with the subset the server reports as present in this
	 * workspace's history.
	 */
	public boolean hasChangeSets(List changeSets, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {
		return ItemUtil.isSame(changeSets, changeSetsInHistory(changeSets, syncInfo, progress));
	}

	@Override
	public List changeSetsInHistory(List changeSets, IProgressMonitor progress) throws TeamRepositoryException {
		return changeSetsInHistory(changeSets, (ISynchronizationInfo) null, progress);
	}
	
	/**
	 * Takes a list of change set handles, and returns all of the change set handles which are in history.
	 * 
	 * @param changeSets
	 * @param syncInfo
	 * @param progress
	 * @return
	 * @throws TeamRepositoryException
	 */
	public List changeSetsInHistory(List changeSets, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {		
		// The array conversion assumes every element is an IChangeSetHandle; 5 ticks are marked
		// before the call and 80 after it.
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
            validate();
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();
		    
		    final IWorkspaceHandle handle = workspaceHandle;
		    progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
		    final IChangeSetHandle[] csHandles = (IChangeSetHandle[]) changeSets.toArray(new IChangeSetHandle[changeSets.size()]);
		    final IChangeSetHandle[] result = service.changeSetsInWorkspace(handle, csHandles, getSyncTimes(syncInfo), monitorFor(progress));
		    progress.worked(80);
            SCMClientUtil.checkMonitor(progress);
		    // Arrays.asList gives a fixed-size list backed by the server's array.
		    return Arrays.asList(result);
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}
	
	@Override
	public IUpdateReport addComponent(IComponentHandle component, IBaselineConnection baselineConn, boolean requiresDetailedReport, IProgressMonitor progress)
			throws TeamRepositoryException {
		return addComponent(component, baselineConn, requiresDetailedReport, null, progress);
	}

	/**
	 * Adds a component seeded from a baseline; the progress split is 1 tick for the lock, 4 before
	 * the server call, 90 after it, 3 for the refresh and 2 for the events, totalling 100.
	 */
	public IUpdateReport addComponent(IComponentHandle component, IBaselineConnection baselineConn, final boolean requiresDetailedReport, ISynchronizationInfo syncInfo, IProgressMonitor progress)
		throws TeamRepositoryException {
        if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
        if (baselineConn == null) throw new IllegalArgumentException("baseline cannot be null"); //$NON-NLS-1$
		final SubMonitor monitor = SubMonitor.convert(progress, 100);
        
        final ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(monitor.newChild(1));
        
        try {
            log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() begins");  //$NON-NLS-1$//$NON-NLS-2$
            validate();
            final IScmService service = workspaceManager.getServerConfigurationService();
            monitor.worked(4);
            final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            final IComponentOpDescriptor addComponent = IComponentOpDescriptor.FACTORY.addComponent(
							component, baselineConn.getBaseline(), requiresDetailedReport);
			final WorkspaceUpdateReportResult result = service.updateComponents(workspaceHandle,
							null, IComponentOpDescriptor.FACTORY.array(addComponent), false, deltaParameter, getSyncTimes(syncInfo),
							monitorFor(monitor));
			final IUpdateReport updateReport = result.getReport();
			monitor.worked(90);
			acquire();
			try {
				// sendEvents is false here because sendEvent(updateReport, ...) on the next line
				// queues the configuration event explicitly.
				refresh(result.getRefreshResult(), deltaParameter, false, monitor.newChild(3));
				sendEvent(updateReport, monitor.newChild(2));
			} finally {
				// In finally so a failing refresh or event still releases what acquire() took.
				release();
			}
            log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() ends"); //$NON-NLS-1$ //$NON-NLS-2$
            return updateReport;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            monitor.done();
        }
	}

	@Override
	public IUpdateReport replaceComponent(final IComponentHandle component, final IConnection seedConnection, final boolean requiresDetailedReport, final IProgressMonitor progress)
		throws TeamRepositoryException {
		// Each single-item call is widened to one-element lists and the stream's current sync
		// times for that component are computed before delegating.
		return replaceComponents(Collections.singletonList(component), Collections.singletonList(seedConnection), Collections.singletonList(Boolean.valueOf(requiresDetailedReport)), false,
				getReplaceSynchronizationInfo(Collections.singletonList(component)), progress);
	}

	@Override
    public IUpdateReport replaceComponent(final IComponentHandle component, final IConnection seedConnection, final boolean requiresDetailedReport, final boolean force, final IProgressMonitor progress)
    throws TeamRepositoryException {
	    return replaceComponents(Collections.singletonList(component), Collections.singletonList(seedConnection), Collections.singletonList(Boolean.valueOf(requiresDetailedReport)), force,
	    		getReplaceSynchronizationInfo(Collections.singletonList(component)), progress);
	}

	@Override
	public IUpdateReport replaceComponents(final List components, final List seedConnections, final List<Boolean> requiresDetailedReports, final IProgressMonitor progress) throws TeamRepositoryException {
		return replaceComponents(components, seedConnections, requiresDetailedReports, false, getReplaceSynchronizationInfo(components), progress);		
	}
	
	@Override
	public IUpdateReport replaceComponents(final List components, final List seedConnections, final List<Boolean> requiresDetailedReports, final boolean force, final IProgressMonitor progress) throws TeamRepositoryException {
		ISynchronizationInfo syncInfo = getReplaceSynchronizationInfo(components);
		return replaceComponents(components, seedConnections, requiresDetailedReports, force, syncInfo,progress);
	}

	/**
	 * For a stream, collects the cached change history and configuration times of each listed
	 * component; components not in the workspace are skipped, and for a non-stream the result is
	 * null.
	 */
	private ISynchronizationInfo getReplaceSynchronizationInfo(List components) {
		ISynchronizationInfo syncInfo = ISynchronizationInfo.FACTORY.newInstance();
	
		if (isStream()) {
			Iterator it = components.iterator();
			while (it.hasNext()) {
				IComponentHandle componentHandle = (IComponentHandle) it.next();
				try {
					ICurrentComponentInfo componentInfo = getComponentInfo(componentHandle);
					syncInfo.addChangeHistoryTime(workspace, componentHandle, componentInfo.changeHistoryTime());
					syncInfo.addConfigurationTime(workspace, componentHandle, componentInfo.configurationTime());
				} catch (ComponentNotInWorkspaceException e) {
					// ignore
				}
			}
		} else {
			syncInfo = null;
		}
		return syncInfo;
	}
	
	/**
	 * All checks, seed narrowing and lock registration happen before the ContextLock is acquired,
	 * so invalid input fails without blocking; the list sizes must match pairwise and each
	 * component may appear only once.
	 */
	public IUpdateReport replaceComponents(final List<IComponentHandle> components, final List seedConnections, final List<Boolean> requiresDetailedReports, final boolean force, final ISynchronizationInfo syncInfo, final IProgressMonitor progress) throws TeamRepositoryException 
	{
		final SubMonitor monitor = SubMonitor.convert(progress, 100);
		if (components == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$		
        if (seedConnections == null) throw new IllegalArgumentException("seedConnections cannot be null"); //$NON-NLS-1$
        // E.g. two components with one seed connection fail here before any lock is registered.
        if (components.size() != seedConnections.size()) throw new IllegalArgumentException("component/connection ratio must be one-to-one"); //$NON-NLS-1$
        if (components.size() != requiresDetailedReports.size()) throw new IllegalArgumentException("component/produceDetailedReports ratio must be one-to-one"); //$NON-NLS-1$
        final Set componentIds = new HashSet();
        final ContextLock lock = new ContextLock();
        SubMonitor loopProgress = monitor.newChild(1);
        // One tick per component for the validation loop, which itself got 1 of the 100 ticks.
        loopProgress.setWorkRemaining(components.size());
        for (Iterator i=components.iterator()  ; i.hasNext() ; ) {
        	IComponentHandle component = (IComponentHandle) i.next();                
            if (component == null) throw new IllegalArgumentException();
            // Each component adds an exclusive lock on its workspace/component pair rather than on
            // the whole workspace.
            lock.addExclusive(workspaceHandle, component);
            // Duplicates are detected by item ID, so two distinct handle objects for the same
            // component are also rejected.
            if (!componentIds.add(component.getItemId())) throw new IllegalArgumentException("duplicate components not allowed: " + component.getItemId()); //$NON-NLS-1$
            // Every component must already be known to this workspace, cached or unreadable.
            checkKnownComponent(component, loopProgress.newChild(1));
        }
        loopProgress.done();        
        // Keyed by repository ID, so several seeds from one repository collapse into a single
        // entry.
        final Map<UUID,ITeamRepository> teamRepositories = new HashMap<UUID,ITeamRepository>();
        loopProgress = monitor.newChild(1);
        loopProgress.setWorkRemaining(components.size());
        
            final IComponentOpDescriptor[] operations = new IComponentOpDescriptor[components.size()];
            for (int index = 0 ; index < components.size() ; index++) {                
                IConnection seedConnection = (IConnection) seedConnections.get(index);
                if (seedConnection == null) throw new IllegalArgumentException();
                final ITeamRepository seedRepository = seedConnection.teamRepository();
                teamRepositories.put(seedRepository.getId(), seedRepository);
                IComponentHandle component = (IComponentHandle) components.get(index);
                // Turns a workspace or baseline connection into the handle the server expects,
                // checking the component against the seed.
                final IContextHandle seed = narrowSeedConnection(component, seedConnection, loopProgress.newChild(1));
                operations[index] = IComponentOpDescriptor.FACTORY.replaceComponent(component, seed, requiresDetailedReports.get(index));
            }        
        // Seeds from two different repositories are rejected because the server call takes only
        // one remote descriptor.
        if (teamRepositories.size() > 1) throw new IllegalArgumentException("Only 1 team repository can serve as a seed"); //$NON-NLS-1$
        lock.acquire(monitor.newChild(3));
        
        try {
            log("Workspace " + workspace.getItemId().getUuidValue() + " replaceComponents() begins");  //$NON-NLS-1$//$NON-NLS-2$
            validate();
            final IScmService service = workspaceManager.getServerConfigurationService();
            final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            // first time through, obtain the repo descriptor, and don't keep trying when we get an authHandshakeException.
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
			// Retry loop for remote seeds: a rejected token resets the cached descriptor and
			// loops; if the freshly fetched token has the same truth value as the rejected one,
			// the saved exception is rethrown so the loop cannot spin forever.
			while (true) {
				// Returns null when the seeds come from this same repository, in which case no
				// token comparison is possible.
				final RemoteRepoDescriptor newDescriptor = getRepositoryDescriptor(teamRepositories, monitor.newChild(5));
				if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
					throw authEx;
				}
				remoteDescriptor = newDescriptor;

				WorkspaceUpdateReportResult result;
				try {
					result = service.updateComponents(getResolvedWorkspace(), remoteDescriptor, operations, force, deltaParameter,
							getSyncTimes(syncInfo), monitorFor(monitor));
				} catch (InvalidAuthenticationTokenException e) {
					// With no remote descriptor there is nothing to refresh, so the auth failure
					// propagates directly.
					if (remoteDescriptor == null)
						throw e;
					resetRepositoryDescriptor(teamRepositories);
					authEx = e;
					// Resets the budget to 95 after the 5 ticks spent on the descriptor, so each
					// retry starts from the same split.
					monitor.setWorkRemaining(95); // already used 5.
					continue;
				}
				final IUpdateReport report = result.getReport();
				monitor.worked(80);
				acquire();
				try {
					// Unlike the add and drop operations, the refresh here is asked to send its
					// own events in addition to the configuration event.
					refresh(result.getRefreshResult(), deltaParameter, true, monitor.newChild(5));
					sendEvent(report, monitor.newChild(5));
				} finally {
					release();
				}
				log("Workspace " + workspace.getItemId().getUuidValue() + " replaceComponents() ends"); //$NON-NLS-1$ //$NON-NLS-2$
				return report;
			}
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            monitor.done();
        }
	}

	/**
	 * A workspace or stream seed must itself contain the component and yields its workspace
	 * handle; a baseline seed must belong to the same component and yields the baseline handle;
	 * any other connection type is rejected.
	 */
	private IContextHandle narrowSeedConnection(final IComponentHandle component,
			final IConnection seedConnection, IProgressMonitor subMonitor) throws TeamRepositoryException {
		if (seedConnection instanceof IFlowNodeConnection) {
			FlowNodeConnection connection = (FlowNodeConnection)seedConnection;
			// for unknown components, following line specially fetches the handle to validate,
			// but this is already being done elsewhere, so in a worst case scenario there may
			// be double fetches.
			connection.checkKnownComponent(component, SubMonitor.convert(subMonitor).newChild(1));
			return connection.getWorkspaceHandle();
		} else if (seedConnection instanceof IBaselineConnection) {
			IBaselineConnection baselineConnection = (IBaselineConnection) seedConnection;
			// E.g. a baseline of component A offered as the seed for component B fails here.
			if (!baselineConnection.getComponent().sameItemId(component)) {
				throw new IllegalArgumentException("baseline is associated with component "+baselineConnection.getComponent()+" rather than provided component "+component.getItemId());
			}
			return baselineConnection.getBaseline();
		}
		else {
			throw new IllegalArgumentException("Unknown connection type: "+seedConnection.getClass().getName()); //$NON-NLS-1$
		}
	}
	
	@Override
	public IUpdateReport addComponent(IComponentHandle component, boolean requiresDetailedReport, IProgressMonitor progress)
			throws TeamRepositoryException {
		return addComponent(component, requiresDetailedReport, null, progress);
	}


	/**
	 * Adds a component with no seed; progress is 1 tick for the lock, 90 after the call, 5 for
	 * refresh and 4 for events.
	 */
	public IUpdateReport addComponent(IComponentHandle component, final boolean requiresDetailedReport, ISynchronizationInfo syncInfo, IProgressMonitor progress)
		throws TeamRepositoryException {
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

        final ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(monitor.newChild(1));

		try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() begins");  //$NON-NLS-1$//$NON-NLS-2$
	        validate();
	        IScmService service = workspaceManager.getServerConfigurationService();	        
	        WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
	        WorkspaceUpdateReportResult result = service.updateComponents(workspaceHandle, null,
					new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.addComponent(
							component, requiresDetailedReport) }, false, deltaParameter, getSyncTimes(syncInfo),
					monitorFor(monitor));
			final IUpdateReport report = result.getReport();
			monitor.worked(90);
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, monitor.newChild(5));
				sendEvent(report, monitor.newChild(4));
			} finally {
				release();
			}
			log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			return report;

        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
        	lock.release();
        	monitor.done();
		}		
	}	

	@Override
	public IUpdateReport addComponent(final IComponentHandle component, final IFlowNodeConnection source, final boolean requiresDetailedReport, final IProgressMonitor progress) throws TeamRepositoryException {
		return addComponent(component, source, requiresDetailedReport, null, progress);
	}

	/**
	 * Seeds the new component from another workspace or stream; the cast requires the source to be
	 * a FlowNodeConnection.
	 */
	public IUpdateReport addComponent(final IComponentHandle component, final IFlowNodeConnection source, final boolean requiresDetailedReport, ISynchronizationInfo syncInfo, final IProgressMonitor progress)
		throws TeamRepositoryException {
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		if (source == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

        final ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(monitor.newChild(1));

		try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() begins");  //$NON-NLS-1$//$NON-NLS-2$
	        validate();
	        final IScmService service = workspaceManager.getServerConfigurationService();	        
	        final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
			final IComponentOpDescriptor addComp = IComponentOpDescriptor.FACTORY.addComponent(
							component, ((FlowNodeConnection) source).getWorkspaceHandle(), requiresDetailedReport);
			final WorkspaceUpdateReportResult result = service.updateComponents(workspaceHandle,
							null, IComponentOpDescriptor.FACTORY.array(addComp), false, deltaParameter, getSyncTimes(syncInfo),
							monitorFor(monitor));
			final IUpdateReport report = result.getReport();
			monitor.worked(90);
			acquire();
			try {
				refresh(result.getRefreshResult(), deltaParameter, false, monitor.newChild(5));
				sendEvent(report, monitor.newChild(4));
			} finally {
				release();
			}
			log("Workspace " + workspace.getItemId().getUuidValue() + " addComponent() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			return report;

        } catch (final ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
        	lock.release();
        	monitor.done();
		}		
	}

	@Override
	public IUpdateReport dropComponent(IComponentHandle component, boolean requiresDetailedReport, IProgressMonitor progress)
		throws TeamRepositoryException {
		return dropComponent(component, requiresDetailedReport, null, progress);
	}

	/**
	 * Unlike the add operations, the lock covers the workspace/component pair and the server call
	 * passes true as the fourth argument of updateComponents.
	 */
	public IUpdateReport dropComponent(IComponentHandle component, boolean requireDetailedUpdates, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		final SubMonitor monitor = SubMonitor.convert(progress, 100);

        final ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(monitor.newChild(1));

		try {
	    	log("Workspace " + workspace.getItemId().getUuidValue() + " dropComponent() begins");  //$NON-NLS-1$//$NON-NLS-2$
	        validate();
	        final IScmService service = workspaceManager.getServerConfigurationService();	        
	        final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
	        final WorkspaceUpdateReportResult result = service.updateComponents(getWorkspaceHandle(), null,
					new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.dropComponent(
							component, requireDetailedUpdates) }, true, deltaParameter, getSyncTimes(syncInfo),
					monitorFor(monitor));
			final IUpdateReport report = result.getReport();
			monitor.worked(90);
			acquire();
			try {
			refresh(result.getRefreshResult(), deltaParameter, false, monitor.newChild(5));
			sendEvent(report, monitor.newChild(4));
			} finally {
				release();
			}
			log("Workspace " + workspace.getItemId().getUuidValue() + " dropComponent() ends"); //$NON-NLS-1$ //$NON-NLS-2$
			return report;

        } catch (final ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
        	lock.release();
        	monitor.done();
		}		
	}
	
	@Override
	public List<IComponentHandle> getComponents() throws TeamRepositoryException {
        validate();
		synchronized(lock) {
			List<IComponentHandle> result = new ArrayList<IComponentHandle>(cachedComponents.size());
			for (Iterator i = cachedComponents.values().iterator() ; i.hasNext() ; ) {
				ClientCurrentComponentInfo cci = (ClientCurrentComponentInfo) i.next();
				result.add(cci.getComponent());
			}
			return Collections.unmodifiableList(result);
		}
	}

	@Override
	public Collection<IComponentHandle> getUnreadableComponents()
			throws TeamRepositoryException {
		// Validation runs before the map is read; the values collection of the current map is
		// returned as is.
		validate();
		synchronized(lock) {
			return inaccessibleComponents.values();
		}
	}
	
	@Override
	public IConfiguration configuration(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException {
		validate();
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		checkKnownComponent(component, null);
		return new ConnectionBasedClientConfigurationProxy(this, component);
	}

	@Override
	public IChangeHistorySyncReport compareTo(final IFlowNodeConnection remoteFlowNode, final int flags, final List excludedComponents, final IProgressMonitor progress) throws TeamRepositoryException {
		return compareTo(remoteFlowNode, flags, excludedComponents, null, progress);
	}

	/**
	 * Compares this workspace with another one, possibly in another repository, excluding the
	 * given components; both connections are validated before the comparison loop.
	 */
	public IChangeHistorySyncReport compareTo(final IFlowNodeConnection remoteFlowNode, final int flags, final List excludedComponents, ISynchronizationInfo syncInfo, final IProgressMonitor progress) throws TeamRepositoryException {		
		final SubMonitor sm = SubMonitor.convert(progress, 100);
        try {
            if (remoteFlowNode == null) throw new IllegalArgumentException();
            if (excludedComponents == null) throw new IllegalArgumentException();
            if (!WorkspaceComparisonFlags.isValid(flags)) throw new IllegalArgumentException();
            // The array type is ComponentHandle, so every excluded entry must be that concrete
            // class or toArray throws ArrayStoreException.
            ComponentHandle[] componentHandles = (ComponentHandle[]) excludedComponents.toArray(new ComponentHandle[excludedComponents.size()]);
            this.validate();
		    final IScmService service = workspaceManager.getServerConfigurationService();
		    final IWorkspaceHandle handle = workspaceHandle;
            ((FlowNodeConnection) remoteFlowNode).validate();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
			while (true) {
				// Null when both connections share a repository; the retry logic then rethrows the
				// first auth failure.
				final RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(remoteFlowNode, sm.newChild(5));
				if (remoteDescriptor != null && newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
					throw authEx;
				}
				remoteDescriptor = newDescriptor;
				try {
					IChangeHistorySyncReport result = service.compareWorkspaces(handle,
									((FlowNodeConnection) remoteFlowNode).getWorkspaceHandle(), remoteDescriptor, flags, componentHandles,
									getSyncTimes(syncInfo), monitorFor(sm));
					return result;
				} catch (InvalidAuthenticationTokenException e) {
					if (remoteDescriptor == null)
						throw e;
					resetRemoteDescriptor(remoteFlowNode);
					authEx = e;
					// The catch falls through to the loop end, and the budget is reset to 100 for
					// the next attempt.
					sm.setWorkRemaining(100);
				}
			}
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
        	sm.done();
        }
	}
	
    /**
     * Only a connection to a different repository ID needs a descriptor; for the same repository
     * the monitor is still completed and null is returned.
     */
    protected RemoteRepoDescriptor extractRemoteDescriptor(IFlowNodeConnection remoteFlowNode, SubMonitor monitor) throws TeamRepositoryException {
		RemoteRepoDescriptor remoteDescriptor = null;
		monitor.setWorkRemaining(100);
		if (!remoteFlowNode.teamRepository().getId().equals(teamRepository().getId())) {
			remoteDescriptor = RemoteRepoDescriptorUtils.getRemoteDescriptor(remoteFlowNode.teamRepository(), monitor.newChild(100));
		}
		monitor.done();
		return remoteDescriptor;
	}
    
    protected void resetRemoteDescriptor(IFlowNodeConnection remoteFlowNode) {
		if (!remoteFlowNode.teamRepository().getId().equals(teamRepository().getId())) {
			RemoteRepoDescriptorUtils.resetRemoteDescriptor(remoteFlowNode.teamRepository());
		}
    }

    @Override
	public void addBaselineSet(final IBaselineSetHandle baselineSet, final IProgressMonitor progress) throws TeamRepositoryException {		
		addBaselineSet(baselineSet, null, progress);
	}

	/**
	 * Copies a baseline set from another repository into this workspace; cloning from this same
	 * repository is rejected, and authentication failures retry while the token keeps changing.
	 */
	@Override
	public IBaselineSetHandle cloneRemoteBaselineSet(final IBaselineSetHandle toClone, final ITeamRepository fromRepository, final IProgressMonitor progress) throws TeamRepositoryException {
		final SubMonitor sm = SubMonitor.convert(SCMClientUtil.getMonitor(progress, 100));
        try {
            if (toClone == null) throw new IllegalArgumentException();
            if (fromRepository == null) throw new IllegalArgumentException();
            if (fromRepository.getId().equals(teamRepository().getId())) throw new IllegalArgumentException();
            this.validate();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
			while (true) {
				final RemoteRepoDescriptor newDescriptor = RemoteRepoDescriptorUtils.getRemoteDescriptor(fromRepository,
								sm.newChild(5));
				if (remoteDescriptor != null
						&& newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
					throw authEx;
				}
				remoteDescriptor = newDescriptor;
				final IWorkspaceHandle ws = getWorkspaceHandle();
				final IScmService service = workspaceManager.getServerConfigurationService();
				IBaselineSet result;
				try {
					result = service.cloneBaselineSetFromRemoteRepository(toClone, ws, remoteDescriptor, monitorFor(sm));
				} catch (InvalidAuthenticationTokenException e) {
					if (remoteDescriptor == null)
						throw e;
					RemoteRepoDescriptorUtils.resetRemoteDescriptor(fromRepository);
					authEx = e;
					sm.setWorkRemaining(100);
					continue;
				}
				// The clone is registered in the local item manager before the add event is
				// queued, and the event carries the returned baseline set.
				teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result));
				sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baseline sets", null, result); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}
		} finally {
        	sm.done();
        }
	}
	
	/**
	 * Adds an existing baseline set, caches the server's result, and queues an add event whose new
	 * value is the handle passed in rather than the returned item.
	 */
	public void addBaselineSet(final IBaselineSetHandle baselineSet, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
            if (baselineSet == null) throw new IllegalArgumentException();
            this.validate();
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();
		    
		    final IBaselineSet result = service.addBaselineSet(getWorkspaceHandle(), baselineSet, getSyncTimes(syncInfo), monitorFor(progress));
		    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result));
		    sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baseline sets", null, baselineSet); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (ItemNotFoundException e) {
        	throw expandItemNotFoundDetails(e);
        } finally {
        	progress.done();
        }
	}

	/**
	 * Only an error whose data has the same item ID as this workspace gets a message naming the
	 * workspace; the data and stack trace are kept, and any other error is returned unchanged.
	 */
	protected ItemNotFoundException expandItemNotFoundDetails(ItemNotFoundException e) {
		if (e.getData() instanceof IItemHandle && ((IItemHandle) e.getData()).sameItemId(getWorkspaceHandle())) {
			ItemNotFoundException newException = new ItemNotFoundException(
					NLS.bind(Messages.WorkspaceConnection_19,
							getResolvedWorkspace().getName()), (IItemHandle)e.getData());
			if (e.getStackTrace() != null)
				// preserve original stack
				newException.setStackTrace(e.getStackTrace());
			e = newException;
		}
		return e;
	}

	@Override
	public void removeBaselineSet(final IBaselineSetHandle baselineSet, final IProgressMonitor progress)
			throws TeamRepositoryException {
		final Collection<IBaselineSetHandle> snapshots = new ArrayList<IBaselineSetHandle>();
		snapshots.add(baselineSet);
		removeBaselineSets(snapshots, null, progress);
	}

	@Override
	public void removeBaselineSets(final Collection<IBaselineSetHandle> snapshotHandles, final IProgressMonitor progress)
			throws TeamRepositoryException {
		removeBaselineSets(snapshotHandles, null, progress);
	}

	/**
	 * Null collections or elements are rejected and an empty collection returns before validation
	 * or any server call.
	 */
	public void removeBaselineSets(final Collection<IBaselineSetHandle> snapshotHandles, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
		if (snapshotHandles == null) throw new IllegalArgumentException();
		if (snapshotHandles.isEmpty()) return;
		for (IBaselineSetHandle handle : snapshotHandles) {
			if (handle == null) throw new IllegalArgumentException();
		}
        try {
            this.validate();
            final IScmService service = workspaceManager.getServerConfigurationService();		    
            service.removeBaselineSets(getWorkspaceHandle(), snapshotHandles.toArray(new IBaselineSetHandle[snapshotHandles.size()]),
					getSyncTimes(syncInfo), monitorFor(progress));
            List<IBaselineSetHandle> toApply = new ArrayList<IBaselineSetHandle>(snapshotHandles);
            // The deleted handles are removed from the item manager cache after the server accepts
            // the removal.
            teamRepository().itemManager().applyItemDeletes(toApply);
            // One removal sends the handle as the old value; several send the whole list with the
            // PropertyRemoveMany type.
            if(toApply.size() == 1)
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemove", "baseline sets", toApply.get(0), null); //$NON-NLS-1$ //$NON-NLS-2$
            else
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemoveMany", "baseline sets", toApply, null); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
        	progress.done();
        }
	}

	@Override
	public IChangeHistory changeHistory(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException {
		validate();
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		checkKnownComponent(component, null);
		// The proxy is built on this connection and the component handle; the cast requires the
		// ComponentHandle implementation.
		return new ClientChangeHistoryProxy(this, (ComponentHandle) component, true);
	}

	/**
	 * Returns null for a component not in the cache instead of throwing.
	 */
	ChangeHistoryHandle getHistoryHandle(ComponentHandle component) {
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
        synchronized(lock) {
        	final ClientCurrentComponentInfo info = cachedComponents.get(component.getItemId());
        	if (info == null) return null;
        	return info.getChangeHistory();
        }
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		if (!(obj instanceof IFlowNodeConnection)) return false;
		final IFlowNodeConnection o = (IFlowNodeConnection) obj;
		if(
				teamRepository() == o.teamRepository() &&
				getWorkspaceHandle().sameItemId(((FlowNodeConnection) o).getWorkspaceHandle()))
			return true;
		return false;
	}

	@Override
	public final int hashCode() {
		// Consistent with equals, since equal connections share the workspace item ID.
		return getWorkspaceHandle().getItemId().hashCode();
	}

	@Override
	public IChangeHistorySyncReport compareToBaseline(IBaselineHandle baseline, IProgressMonitor progress) throws TeamRepositoryException {	
		return compareToBaseline(baseline, (ISynchronizationInfo) null, progress);
	}

	/**
	 * Progress split is 5 ticks before the server comparison and 90 after.
	 */
	public IChangeHistorySyncReport compareToBaseline(IBaselineHandle baseline, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException	{		
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
           if (baseline == null) throw new IllegalArgumentException();
            this.validate();
		    final IScmService service = workspaceManager.getServerConfigurationService();		    
		    final IWorkspaceHandle handle = workspaceHandle;
		    progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
		    final IChangeHistorySyncReport r = service.compareWorkspaceToBaseline(handle, baseline, getSyncTimes(syncInfo), monitorFor(progress));
		    progress.worked(90);
            SCMClientUtil.checkMonitor(progress);
            return r;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}

    /**
     * Every event passes through here for a trace line before queueEvent; the argument must be an
     * Event or the cast fails.
     */
    protected void queue(Object o) {
        Event e = (Event)o;
        if (e instanceof IPropertyChangeEvent) {
            log("Workspace " + workspace.getItemId().getUuidValue() + " Queuing event " + e.getEventType() + " property that changed =" + ((IPropertyChangeEvent)e).getProperty()); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            log("Workspace " + workspace.getItemId().getUuidValue() + " Queuing event " + e.getEventType()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        queueEvent(o);
    }

    /**
     * The check avoids the trace call, though callers have already built the message string.
     */
    protected static void log(String msg) {
        if (log.isTraceEnabled())
            log.trace(msg);
    }

	protected void sendEvent(String type, List changeSetHandles) {
		// Change-set-only events carry an empty baseline list and no component.
		queue(new ChangeHistoryEvent(this, type, Collections.EMPTY_LIST, changeSetHandles, null, null));
    }

	protected void sendEvent(String type, List baselines, List changeSetHandles) {
		queue(new ChangeHistoryEvent(this, type, baselines, changeSetHandles, null, null));
	}

	protected void sendEvent(String type, List changeSetHandles, IComponentHandle comp) {
		queue(new ChangeHistoryEvent(this, type, Collections.EMPTY_LIST, changeSetHandles, comp, null));
	}

    /**
     * The component hierarchy cache is refreshed before the event is queued, and a failure there
     * means no event is queued.
     */
    protected void sendEvent(IUpdateReport report, IProgressMonitor progress) throws TeamRepositoryException {
        refreshComponentHierarchyCache(report, progress);
        queue(new ConfigurationUpdateEvent(this, report));
    }

	protected void sendPropertyChangeEvent(String eventType, String property, Object oldValue, Object newValue) {
		// This connection is both the event source and the object whose property changed.
		queue(new PropertyChangeEvent(this, eventType, this, property, oldValue, newValue));
	}
	
    protected void sendPortingUpdateEvent(Set<UUID> componentsWithCurrentPortChanges, Set<UUID> componentsWithPendingPortsChanges) {
        queue(new PatchUpdateEvent(this, componentsWithCurrentPortChanges, componentsWithPendingPortsChanges));
    }

    /**
     * Sorted by item ID; components without a basis are left out, and an empty cache returns the
     * shared immutable empty map.
     */
    protected Map getBases() {
        synchronized(lock) {
            if (cachedComponents.isEmpty()) return Collections.EMPTY_MAP;
            Map result = new TreeMap(ItemUtil.itemIdComparator);
            for (Iterator i = cachedComponents.values().iterator() ; i.hasNext() ; ) {
            	ClientCurrentComponentInfo info = (ClientCurrentComponentInfo) i.next();
                if (info.basis() != null) result.put(info.getComponent(), info.basis());
            }
            return result;
        }
    }
        
	@Override
	public IHistoricBaselineIterator getBaselinesInHistory(IComponentHandle component,
			int max, IProgressMonitor progress) throws TeamRepositoryException {
		return getBaselinesInHistory(component, max, null, progress);
	}

	/**
	 * max must be at least 1; checkKnownComponent receives the progress monitor, so an unknown
	 * component's error can name it after a server fetch.
	 */
	public IHistoricBaselineIterator getBaselinesInHistory(IComponentHandle component,
			final int max, ISynchronizationInfo synchInfo, IProgressMonitor progress) throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
            if (component == null) throw new IllegalArgumentException();
            if (max < 1) throw new IllegalArgumentException();
            checkKnownComponent(component, progress);
            this.validate();
        	final IScmService service = workspaceManager.getServerConfigurationService();
        	final IWorkspaceHandle handle = workspaceHandle;
    		progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
            final BaselinesInHistoryResult result = service.getBaselinesInHistory(ServiceHistoryProvider.FACTORY.create(handle, component), max, getSyncTimes(synchInfo), monitorFor(progress));
            progress.worked(90);
            SCMClientUtil.checkMonitor(progress);
            // The iterator is built from the first server result and the manager.
            return new BaselinesInHistoryIterator(result, workspaceManager);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}

	@Override
	public IHistoricBaselineIterator getMergedBaselineHistory(IComponentHandle component,
			int max, IProgressMonitor progress) throws TeamRepositoryException {
		return getMergedBaselineHistory(component, max, null, progress);
	}

	/**
	 * Same checks and progress split as getBaselinesInHistory; the service receives null as its
	 * third argument and the handle and component are passed on to the iterator.
	 */
	public IHistoricBaselineIterator getMergedBaselineHistory(IComponentHandle component,
			int max, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
            if (component == null) throw new IllegalArgumentException();
            if (max < 1) throw new IllegalArgumentException();
            checkKnownComponent(component, progress);
            this.validate();
            final IScmService service = workspaceManager.getServerConfigurationService();
            final IWorkspaceHandle handle = workspaceHandle;
    		progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
            final MergedBaselineResult result = service.getMergedBaselineHistory(handle, component, null, max, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(90);
            SCMClientUtil.checkMonitor(progress);
            return new MergedBaselineHistoryIterator(handle, component, result, workspaceManager);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}
	
	/**
	 * A component is known if it is cached or listed as unreadable; otherwise the message uses the
	 * item ID, upgraded to the component name when a monitor is given and the partial fetch
	 * succeeds.
	 */
	protected void checkKnownComponent(IComponentHandle componentHandle, IProgressMonitor progress) throws ComponentNotInWorkspaceException {
        synchronized(lock) {
            if (cachedComponents.containsKey(componentHandle.getItemId())) return;
            if (inaccessibleComponents.containsKey(componentHandle.getItemId())) return;
        }
        String message = NLS.bind(Messages.FlowNodeConnection_3,
        		componentHandle.getItemId());
        if (progress != null) {
        	try {
				IComponent component = (IComponent)(teamRepository().itemManager().fetchPartialItem(componentHandle, 2, Collections.singletonList(IComponent.NAME_PROPERTY), progress));
				message = NLS.bind(Messages.FlowNodeConnection_4,
						component.getName());
			} catch (Exception e) {
				// ignore
			}
        }
        throw new ComponentNotInWorkspaceException(message);
	}
	
	/**
	 * Answers only from the cache with no server call; unreadable components are not accepted
	 * here, unlike checkKnownComponent.
	 */
	@Override
	public ICurrentComponentInfo getComponentInfo(IComponentHandle component)
			throws ComponentNotInWorkspaceException {
		if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		synchronized (lock) {
			ClientCurrentComponentInfo info = cachedComponents.get(component.getItemId());
			if (info != null) {
				return info;
			}
		}
		throw new ComponentNotInWorkspaceException(
				NLS.bind(Messages.FlowNodeConnection_5, component.getItemId()));
	}

	@Override
	public Collection<? extends ICurrentComponentInfo> getComponentsInfo() {
		synchronized (lock) {
			// Returns the values collection of whichever map is current when called.
			return cachedComponents.values();
		}
	}

	@Override
	public List getPastComponentInfos(IProgressMonitor progress) throws TeamRepositoryException {
		return getPastComponentInfos(null, progress);
	}

	public List getPastComponentInfos(ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
		try {
			this.validate();
			final IScmService service = workspaceManager.getServerConfigurationService();
			final IWorkspaceHandle handle = workspaceHandle;
			// Each PastComponent becomes a ClientPastComponentInfo holding its component and its
			// count of bases in history.
			PastComponent[] result = service.getPastComponents(handle, getSyncTimes(syncInfo), monitorFor(progress));
			List<IPastComponentInfo> infos = new ArrayList<IPastComponentInfo>(result.length);
			for (int i = 0; i < result.length; i++) {
				infos.add(new ClientPastComponentInfo(result[i].getComponent(), result[i].getNumBasesInHistory()));
			}
			return infos;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
			progress.done();
		}
}

	@Override
	public List getComponentAuditTrail(IComponentHandle component, long start,
			long max, IProgressMonitor progress) throws TeamRepositoryException {		
		return getComponentAuditTrail(component, start, max, null, progress);
	}

	/**
	 * Pages through a component's history; when the page reaches the end of the cached history,
	 * the last entry comes from the cache as current info instead of from the server.
	 */
	public List getComponentAuditTrail(IComponentHandle component, long start, long max, ISynchronizationInfo syncInfo, IProgressMonitor progress)
			throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
        try {
		    if (component == null) throw new IllegalArgumentException("component cannot be null"); //$NON-NLS-1$
		    if (start < 0) throw new IllegalArgumentException("start must be >= 0"); //$NON-NLS-1$
		    if (max < 1) throw new IllegalArgumentException("max must be >= 1"); //$NON-NLS-1$
            this.validate();
		    final IScmService service = workspaceManager.getServerConfigurationService();
		    final IWorkspaceHandle handle = workspaceHandle;
		    
		    ClientCurrentComponentInfo currentEntry = null;
			synchronized (lock) {
				ClientCurrentComponentInfo info = cachedComponents.get(component.getItemId());
				// With n bases in history, e.g. n=5, start=0, max=10: start+max is 10, which is at
				// least 5, so max becomes 5-0-1=4 and the cached info becomes the final entry.
				if (info != null && (start + max) >= info.numBasisInHistory()) {
					// E.g. n=5, start=4, max=3 gives max 0: no server call, and the cached info
					// alone is returned; start=6, max=1 gives max -2 and no current entry, so the
					// list is empty.
					max = info.numBasisInHistory() - start - 1;
					if (start < info.numBasisInHistory()) {
						currentEntry = info;
					}
				}
			}
		    
			List<IComponentInfo> infos;
		    // Skips the server entirely when the cache already covers the whole requested range.
		    if (max > 0) {
				HistoricBasis[] result = service.getComponentHistory(handle, component, start, max, getSyncTimes(syncInfo), monitorFor(progress));
				infos = new ArrayList<IComponentInfo>(result.length + (currentEntry == null ? 0 : 1));
				for (int i = 0; i < result.length; i++) {
					infos.add(new ClientComponentInfo(result[i].getDeliveredBy(), result[i].getDeliveryDate(), result[i].getBasis(), false, false));
				}
		    }
		    else {
		    	infos = new ArrayList<IComponentInfo>(currentEntry == null ? 0 : 1);
		    }
		    // With max 4 and four historic entries, 4 <= 4 so the current entry is appended,
		    // making five results.
		    if (currentEntry != null && infos.size() <= max) {
		    	infos.add(currentEntry);
		    }
		    return infos;
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}

	@Override
	public IFlowTable getFlowTable() {
		synchronized(lock) {
			return flowTable;
		}
	}

	@Override
	public void setFlowTable(IFlowTable flowTable, IProgressMonitor progress)
			throws TeamRepositoryException {
			setFlowTable(flowTable, null, progress);

	}

	/**
	 * Sends accept sources, deliver targets, the workspace's current flows and the per-component
	 * current flows to the server; the table must be the FlowTable implementation because of the
	 * casts.
	 */
	public void setFlowTable(IFlowTable flowTable, ISynchronizationInfo syncInfo, IProgressMonitor progress) throws TeamRepositoryException {
		if (flowTable == null) throw new IllegalArgumentException();

		final SubMonitor monitor = SubMonitor.convert(progress, 100);
	    final ContextLock lock = new ContextLock();
	    lock.addExclusive(workspaceHandle);
	    lock.acquire(monitor.newChild(1));
	    
	    try {		    
		    validate();
		    final IScmService service =
		    	workspaceManager.getServerConfigurationService();	
		    List<FlowEntry> acceptFlowList = ((FlowTable)flowTable).acceptSources(true);
		    List<FlowEntry> deliverFlowList = ((FlowTable)flowTable).deliverTargets(true);		    
		    
            FlowEntry[] acceptFlows = acceptFlowList.toArray(new FlowEntry[acceptFlowList.size()]);
		    FlowEntry[] deliverFlows = deliverFlowList.toArray(new FlowEntry[deliverFlowList.size()]);
		    CurrentFlows currentFlows = ((FlowTable)flowTable).getCurrentFlows();
		    
		    List<IComponentHandle> componentList = new ArrayList<IComponentHandle>();
		    List<CurrentFlows> componentCurrentFlowsList = new ArrayList<CurrentFlows>();
		    
		    // Calls getComponents(), which validates again and reads the component cache.
		    Set<UUID> componentIds = ConfigUtil.getItemIds(getComponents());
		    Iterator it = ((FlowTable)flowTable).getCurrentComponentFlows().entrySet().iterator();
		    while (it.hasNext()) {
		    	Map.Entry<UUID, CurrentFlows> mapEntry = (Map.Entry<UUID, CurrentFlows>) it.next();
		    	if (componentIds.contains(mapEntry.getKey())) {
		    		// Handles are created with a null state ID since only the component identity
		    		// is needed.
		    		componentList.add((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(mapEntry.getKey(), null));
		    		componentCurrentFlowsList.add(mapEntry.getValue());
		    	}
		    	else {
		    		// Entries for components not in this workspace are removed through the
		    		// iterator from the map returned by getCurrentComponentFlows, and are not
		    		// sent.
		    		it.remove();
		    	}
		    }
		    
		    IComponentHandle[] components = componentList.toArray(new IComponentHandle[componentList.size()]);
		    CurrentFlows[] componentCurrentFlows = componentCurrentFlowsList.toArray(new CurrentFlows[componentCurrentFlowsList.size()]);
		    
		    final IWorkspaceHandle handle = getWorkspaceHandle();		    
		    final Workspace result = (Workspace)service.setWorkspaceFlows(handle, acceptFlows, deliverFlows, currentFlows, components, componentCurrentFlows, getSyncTimes(syncInfo), monitorFor(monitor));

		    acquire();
		    try {
		    	// `this.lock` is needed because the local ContextLock shadows the field; the
		    	// refresh runs both inside acquire()/release() and under the cache monitor.
		    	synchronized (this.lock) {
		    		refreshWorkspace(result);
		    	}
		    } finally {
		    	release();
		    }
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
		    lock.release();
		    monitor.done();
		}
	}

	/**
	 * Builds operation objects for applyComponentOperations, rejecting null components and, where
	 * a seed or history is required, null seeds and histories.
	 */
	static class ComponentOpFactory implements IComponentOpFactory {
		public IComponentAdditionOp addComponent(IComponentHandle comp, IConnection seed, boolean requiresDetailedReports) {
			return addComponent(comp, seed, null, requiresDetailedReports);
		}
		
		public IComponentAdditionOp addComponent(IComponentHandle comp, IConnection seed, IWorkspaceHandle optOperationSource, boolean requiresDetailedReports) {
			if (comp == null) throw new IllegalArgumentException();
            if (seed == null) throw new IllegalArgumentException();
			return new ComponentAdditionOp(comp, seed, optOperationSource, requiresDetailedReports);
		}

		@Override
		public IComponentAdditionOp addComponent(IComponentHandle comp, boolean requiresDetailedReports) {
			if (comp == null) throw new IllegalArgumentException();
			// A seedless addition leaves both seed and history null; processComponentOps then
			// sends a plain add and counts this repository as the seed repository.
			return new ComponentAdditionOp(comp, (IConnection)null, requiresDetailedReports);
		}

	    public IComponentAdditionOp addComponent(IComponentHandle comp, IHistoryReference history, boolean requiresDetailedReports) {
	        if (comp == null || history == null) throw new IllegalArgumentException();
	        return new ComponentAdditionOp(comp, history, requiresDetailedReports);
	    }
	    
		public IComponentDeletionOp removeComponent(IComponentHandle comp, boolean requiresDetailedReports) {
			if (comp == null) throw new IllegalArgumentException();
			return new ComponentDeletionOp(comp, requiresDetailedReports);
		}
		
		public IComponentReplacementOp replaceComponent(IComponentHandle comp, IConnection seed, boolean requiresDetailedReports) {
			return replaceComponent(comp, seed, null, requiresDetailedReports);
		}
		
		public IComponentReplacementOp replaceComponent(IComponentHandle comp, IConnection seed, IWorkspaceHandle optOperationSource, boolean requiresDetailedReports) {
			if (comp == null) throw new IllegalArgumentException();
            if (seed == null) throw new IllegalArgumentException();
			return new ComponentReplacementOp(comp, seed, optOperationSource, requiresDetailedReports);
		}
		
		public IComponentReplacementOp replaceComponent(IComponentHandle comp, IHistoryReference history, boolean requiresDetailedReports) {
            if (comp == null || history == null) throw new IllegalArgumentException();
            return new ComponentReplacementOp(comp, history, requiresDetailedReports);
		}
	}

	
	/**
	 * Holds the component and whether a detailed report is wanted, shared by the three operation
	 * kinds.
	 */
	private static abstract class ComponentOp implements IComponentOp {
		final IComponentHandle component;
		final boolean details;
		
		public ComponentOp(IComponentHandle handle, boolean details) {
			this.component = handle;
			this.details = details;
		}

		@Override
		public IComponentHandle getComponent() {
			return this.component;
		}

		@Override
		public boolean requiresDetails() {
			return this.details;
		}
	}
	
	/**
	 * Either a seed connection (with an optional operation source) or a history reference is set
	 * by the constructors; processComponentOps checks the history reference first.
	 */
	private static class ComponentAdditionOp extends ComponentOp implements IComponentAdditionOp {
		final IConnection seed;
		private IWorkspaceHandle operationSource = null;
		private IHistoryReference historyReference = null;
		
		ComponentAdditionOp(IComponentHandle handle, IConnection seed, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
			this.seed = seed;
		}
		
        ComponentAdditionOp(IComponentHandle handle, IHistoryReference history, boolean requiresDetailedReports) {
            super(handle, requiresDetailedReports);
            this.seed = null;
            this.historyReference = history;
        }
		
		ComponentAdditionOp(IComponentHandle handle, IConnection seed, IWorkspaceHandle optOperationSource, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
			this.seed = seed;
			this.operationSource = optOperationSource;
		}
		
		@Override
		public IConnection getSeedConnection() {
			return this.seed;
		}
		
		@Override
		public IWorkspaceHandle getOperationSource() {
			return this.operationSource;
		}
		
		@Override
		public IHistoryReference getHistoryReference() {
		    return historyReference;
		}
	}

	/**
	 * Carries only the component and detail flag; it becomes a drop descriptor.
	 */
	private static class ComponentDeletionOp extends ComponentOp implements IComponentDeletionOp {
		ComponentDeletionOp(IComponentHandle handle, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
		}
	}
	
	/**
	 * Same shape as the addition operation; processComponentOps also records its component for
	 * sync info and locks the workspace/component pair.
	 */
	private static class ComponentReplacementOp extends ComponentOp implements IComponentReplacementOp {
		final IConnection seed;
		private IWorkspaceHandle operationSource = null;
		private IHistoryReference historyReference = null;
		
		ComponentReplacementOp(IComponentHandle handle, IConnection seed, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
			this.seed = seed;
		}
		
		ComponentReplacementOp(IComponentHandle handle, IHistoryReference history, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
			this.seed = null;
			this.historyReference = history;
		}
		
		ComponentReplacementOp(IComponentHandle handle, IConnection seed, IWorkspaceHandle optOperationSource, boolean requiresDetailedReports) {
			super(handle, requiresDetailedReports);
			this.seed = seed;
			this.operationSource = optOperationSource;
		}
		
		@Override
		public IConnection getSeedConnection() {
			return this.seed;
		}
		
		@Override
		public IWorkspaceHandle getOperationSource() {
			return this.operationSource;
		}
		
		@Override
		public IHistoryReference getHistoryReference() {
			return historyReference;
		}

	}

	@Override
	public IComponentOpFactory componentOpFactory() {
		return this.componentOpFactory;
	}

	@Override
	public IUpdateReport applyComponentOperations(List componentOps, IProgressMonitor progress)
			throws TeamRepositoryException {
		return applyComponentOperations(componentOps, false, null, progress);
	}
	
	@Override
	public IUpdateReport applyComponentOperations(List ops, boolean forceReplace, IProgressMonitor progress)
	    throws TeamRepositoryException {
	    return applyComponentOperations(ops, forceReplace, null, progress);
	}
	
	@Override
	public IUpdateReport applyComponentOperationsWithoutBackupBaselines(List ops, IProgressMonitor progress)
	    throws TeamRepositoryException {
	    // The only route that passes false for backup baselines; the other public overloads pass
	    // true.
	    return applyComponentOperations(ops, false, false, null, progress);
	}

	
	@Override
	public IUpdateReport applyComponentOperations(List componentOps, boolean forceReplace, ISynchronizationInfo syncInfo,
			IProgressMonitor progress) throws TeamRepositoryException {		
		return applyComponentOperations(componentOps, true, forceReplace, syncInfo, progress);
	}	
	
	/**
	 * Checks that each component appears in at most one operation, converts every operation into a
	 * descriptor while registering locks and seed repositories, requires one seed repository at
	 * most, then sends everything in one server call.
	 */
	private IUpdateReport applyComponentOperations(List componentOps, boolean addBackupBaselines, boolean forceReplace, ISynchronizationInfo syncInfo, IProgressMonitor progress)
		throws TeamRepositoryException {		
		if (componentOps == null) throw new IllegalArgumentException();
		if (!validComponentOps(componentOps)) throw new IllegalArgumentException("Only 1 operation per component allowed");
		
		final List<IComponentOpDescriptor> descriptors = new ArrayList<IComponentOpDescriptor>(componentOps.size());
		final ContextLock lock = new ContextLock();
		final Map<UUID,ITeamRepository> teamRepositories = new HashMap<UUID,ITeamRepository>();
		final List<IComponentHandle> replaceComponents = new ArrayList();
		for (Iterator i=componentOps.iterator() ; i.hasNext() ; ) {                
			IComponentOp op = (IComponentOp) i.next();
            processComponentOps(op, descriptors, teamRepositories, replaceComponents, lock);
		}

		// Mixing a seedless add (which registers this repository) with a seed from another
		// repository yields two entries and fails here.
		if (teamRepositories.size() > 1) throw new IllegalArgumentException("Only 1 team repository can serve as a seed"); //$NON-NLS-1$

		final SubMonitor monitor = SubMonitor.convert(progress, 100);
		// 100 ticks: 1 for the lock, 5 per descriptor fetch, 90 after the call, and 2 each for
		// refresh and events.
		lock.acquire(monitor.newChild(1));
	    try {
	        log("Workspace " + workspace.getItemId().getUuidValue() + " applyComponentOperations() begins");  //$NON-NLS-1$//$NON-NLS-2$
	        validate();
	        final IScmService service = workspaceManager.getServerConfigurationService();
			final IWorkspaceHandle handle = workspaceHandle;
	        final WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
	        // first time through, obtain the repo descriptor, and don't keep trying when we get an authHandshakeException.
	        RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
	        // When the caller gives no sync info and some operations are replacements, the
	        // stream's current times for those components are used.
	        if (syncInfo == null && replaceComponents.size() > 0) {
	        	syncInfo = getReplaceSynchronizationInfo(replaceComponents);
	        }
			while (true) {
				final RemoteRepoDescriptor newDescriptor = getRepositoryDescriptor(teamRepositories, monitor.newChild(5));
				if (remoteDescriptor != null
						&& newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
					throw authEx;
				}
				remoteDescriptor = newDescriptor;

				WorkspaceUpdateReportResult result;
				try {
					result = service.updateComponents2(handle, remoteDescriptor,
									descriptors.toArray(new IComponentOpDescriptor[descriptors.size()]), addBackupBaselines, forceReplace, deltaParameter,
									getSyncTimes(syncInfo), monitorFor(monitor));
				} catch (InvalidAuthenticationTokenException e) {
					if (remoteDescriptor == null)
						throw e;
					resetRepositoryDescriptor(teamRepositories);
					authEx = e;
					// Resets the budget to 99 so a retry starts from the same split after the
					// lock's tick.
					monitor.setWorkRemaining(99); // already used 1.
					continue;
				}
				final IUpdateReport report = result.getReport();
				monitor.worked(90);
				acquire();
				try {
					refresh(result.getRefreshResult(), deltaParameter, true, monitor.newChild(2));
					sendEvent(report, monitor.newChild(2));
				} finally {
					release();
				}
				log("Workspace " + workspace.getItemId().getUuidValue() + " applyComponentOperations() ends"); //$NON-NLS-1$ //$NON-NLS-2$
				return report;
			}
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            monitor.done();
        }
	}

	/**
	 * Uses only the first entry, which is the only one after the earlier size check; null for an
	 * empty map or when that repository is this one.
	 */
	private RemoteRepoDescriptor getRepositoryDescriptor(Map<UUID, ITeamRepository> teamRepositories, IProgressMonitor monitor) throws TeamRepositoryException {
		final Iterator<Map.Entry<UUID,ITeamRepository>> iterator = teamRepositories.entrySet().iterator();
		if (!iterator.hasNext()) {
			return null;
		}
		RemoteRepoDescriptor remoteDescriptor = null;
		final ITeamRepository tr = iterator.next().getValue();
		if (!tr.getId().equals(teamRepository().getId())) {
			remoteDescriptor = RemoteRepoDescriptorUtils.getRemoteDescriptor(
							tr, monitor);
		}
		return remoteDescriptor;
	}

	/**
	 * Mirrors getRepositoryDescriptor, resetting the cached descriptor only for a different
	 * repository.
	 */
	private void resetRepositoryDescriptor(Map<UUID, ITeamRepository> teamRepositories) {
		final Iterator<Map.Entry<UUID,ITeamRepository>> iterator = teamRepositories.entrySet().iterator();
		if (!iterator.hasNext()) {
			return;
		}
		final ITeamRepository tr = iterator.next().getValue();
		if (!tr.getId().equals(teamRepository().getId())) {
			RemoteRepoDescriptorUtils.resetRemoteDescriptor(tr);
		}
	}	
	
	/**
	 * Compares every pair of operations; two distinct operation objects naming the same component
	 * item ID make the list invalid.
	 */
	private boolean validComponentOps(List componentOps) {
		for (Iterator i=componentOps.iterator() ; i.hasNext() ; ) {
			final IComponentOp op = (IComponentOp) i.next();
			final IComponentHandle handle = op.getComponent();
			for (Iterator j=componentOps.iterator() ; j.hasNext() ; ) {
				IComponentOp next = (IComponentOp) j.next();
				if (op != next && handle.sameItemId(next.getComponent())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Appends one descriptor for the operation and registers its locks and seed repository;
	 * additions and deletions lock the whole workspace, while replacements lock the
	 * workspace/component pair.
	 */
	private void processComponentOps(IComponentOp op, List<IComponentOpDescriptor> descriptors,
			final Map<UUID, ITeamRepository> teamRepositories,
			final List<IComponentHandle> replaces,
			final ContextLock lock) {
		if (op == null) throw new IllegalArgumentException();
		if (op instanceof IComponentAdditionOp) {
		    lock.addExclusive(workspaceHandle);
		    final IComponentAdditionOp addOp = (IComponentAdditionOp) op;
		    
		    // fetch the seed connection.
		    if (addOp.getHistoryReference() == null) {            
		        final IConnection seedConnection = addOp.getSeedConnection();
		        
		        if (seedConnection != null) {
		            final ITeamRepository seedRepository = seedConnection.teamRepository();
		            teamRepositories.put(seedRepository.getId(), seedRepository);
		        } else {
		            // A seedless addition counts this repository as its seed repository.
		            ITeamRepository repo = teamRepository();
		            teamRepositories.put(repo.getId(), repo);
		        }
		        
		        final IContextHandle seed = processComponentSeed(seedConnection);
		        
		        // A seed connection that is neither a baseline nor a flow node also yields null
		        // here, producing a plain add.
		        if (seed == null) {
		            descriptors.add(IComponentOpDescriptor.FACTORY.addComponent(addOp.getComponent(), addOp.requiresDetails()));
		        }
		        else {
		            descriptors.add(IComponentOpDescriptor.FACTORY.addComponent(
							addOp.getComponent(), seed, addOp.getOperationSource(), addOp.requiresDetails()));
		        }
		    } else {
                IHistoryReference reference = addOp.getHistoryReference();
                // A history reference without a repository origin registers no seed repository.
                ITeamRepository seedRepository = getTeamRepository(reference);
                
                if (seedRepository != null) {
                    teamRepositories.put(seedRepository.getId(), seedRepository);
                }
                
                descriptors.add(IComponentOpDescriptor.FACTORY.addComponent(reference, addOp.getComponent(), addOp.requiresDetails()));
		    }
		} else if (op instanceof IComponentDeletionOp) {
			lock.addExclusive(workspaceHandle);
			final IComponentDeletionOp removeOp = (IComponentDeletionOp) op;
			descriptors.add(IComponentOpDescriptor.FACTORY.dropComponent(
					removeOp.getComponent(), removeOp.requiresDetails()));
		} else if (op instanceof IComponentReplacementOp) {
			final IComponentReplacementOp replaceOp = (IComponentReplacementOp) op;
			// Recorded so applyComponentOperations can compute the stream's current times for
			// replaced components.
			replaces.add(replaceOp.getComponent());
			if (replaceOp.getHistoryReference() == null) {
			    final IConnection seedConnection = replaceOp.getSeedConnection();            
			    final ITeamRepository seedRepository = seedConnection.teamRepository();
			    teamRepositories.put(seedRepository.getId(), seedRepository);
			    
			    final IContextHandle seed = processComponentSeed(seedConnection);
			    descriptors.add(IComponentOpDescriptor.FACTORY.replaceComponent(
						replaceOp.getComponent(), seed, replaceOp.getOperationSource(), replaceOp.requiresDetails()));
			}
			else {
                IHistoryReference reference = replaceOp.getHistoryReference();
                ITeamRepository seedRepository = getTeamRepository(reference);
                
                if (seedRepository != null) {
                    teamRepositories.put(seedRepository.getId(), seedRepository);
                }
                
                descriptors.add(IComponentOpDescriptor.FACTORY.replaceComponent(reference, replaceOp.getComponent(), replaceOp.requiresDetails()));
			}
			lock.addExclusive(workspaceHandle, replaceOp.getComponent());
		}
	}
	
	/**
	 * An item-handle reference yields its origin when that is a repository; a
	 * WorkspaceComponentState is resolved through its workspace; anything else gives null.
	 */
	private ITeamRepository getTeamRepository(IHistoryReference reference) {
		if (reference instanceof IItemHandle) {
			Object origin = ((IItemHandle) reference).getOrigin();

			if (origin instanceof ITeamRepository) {
				return (ITeamRepository) origin;
			}
		} else if (reference instanceof WorkspaceComponentState) {
			return getTeamRepository(((WorkspaceComponentState) reference)
					.getWorkspace());
		}
		return null;
	}

	/**
	 * A baseline connection yields its baseline handle and a flow node connection its workspace
	 * handle; null or other connection types give null.
	 */
	private IContextHandle processComponentSeed(final IConnection seed) {
		if(seed == null) return null;
	    
		IContextHandle handle = null;
	    if (seed instanceof IBaselineConnection) {
		    handle = (IContextHandle) ((IBaselineConnection)seed).getBaseline();
		}
		else if(seed instanceof IFlowNodeConnection) {
		    handle = ((FlowNodeConnection) seed).getWorkspaceHandle();
		}
		return handle;
	}

	/**
	 * Wraps the progress monitor in the form the service methods accept.
	 */
	private IRepositoryProgressMonitor monitorFor(final IProgressMonitor monitor){
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
	}

	@Override
	public List getComponentsContainingVersionable(IVersionableHandle versionableHandle, IProgressMonitor progress)
		throws TeamRepositoryException {
		return getComponentsContainingVersionable(versionableHandle, null, progress);
	}

	public List getComponentsContainingVersionable(IVersionableHandle versionableHandle, ISynchronizationInfo syncInfo, IProgressMonitor progress)
		throws TeamRepositoryException {
		// Progress split is 5 ticks before the server lookup and 80 after.
		progress = SCMClientUtil.getMonitor(progress, 100);
		try {
            if (versionableHandle == null)
                throw new IllegalArgumentException();
		    this.validate();
		    final IScmService service = workspaceManager.getServerConfigurationService();
		    final IWorkspaceHandle handle = workspaceHandle;
		    progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
		    final IComponentHandle[] result = service.getComponentsContainingVersionable(handle, versionableHandle, getSyncTimes(syncInfo), monitorFor(progress));
		    progress.worked(80);
            SCMClientUtil.checkMonitor(progress);
		    return Arrays.asList(result);
		} catch (ItemNotFoundException e) {
			throw expandItemNotFoundDetails(e);
		} finally {
		    progress.done();
		}
	}

	@Override
	public IUpdateReport compareConfigurations(IFlowNodeConnection otherConnection, List<? extends IComponentHandle> componentsToConsider, IProgressMonitor progress)
		throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
		try {
			if (otherConnection == null) throw new IllegalArgumentException();
			final IComponentHandle[] components;
			// A null list is passed to the server as null, while a given list must hold no null
			// entries.
			if (componentsToConsider == null) {
				components = null;
			} 
			else {
				components = new IComponentHandle[componentsToConsider.size()];
				int j=0;
				for (IComponentHandle comp : componentsToConsider) {
					if (comp == null) throw new IllegalArgumentException();
					components[j++] = comp;
				}
			}
			this.validate();
            final IScmService service = workspaceManager.getServerConfigurationService();
			final IWorkspaceHandle handle = workspaceHandle;
			// The other side is identified by its resolved workspace's item handle.
			final IWorkspaceHandle other = (IWorkspaceHandle) otherConnection.getResolvedWorkspace().getItemHandle();
            progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
			final IUpdateReport ur = service.compareWorkspaceConfigurations(handle, other, components, monitorFor(progress));
			progress.worked(80);
            SCMClientUtil.checkMonitor(progress);
			return ur;
		} catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}
	
	@Override
	public Collection<IChangeSetFlowReport> findChangeSetsInFlows(Collection<IChangeSetHandle> changeSets, int flowFlags, IProgressMonitor progress) throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
		try {
			// The collection must be non-empty, hold no nulls, and the flags must pass
			// FlowFlags.isValid before validation and the query.
			if (changeSets == null || changeSets.isEmpty()) {
				throw new IllegalArgumentException();
			}
			for (IChangeSetHandle cs : changeSets) {
				if (cs == null) {
					throw new IllegalArgumentException();
				}
			}
			if(!FlowFlags.isValid(flowFlags)) throw new IllegalArgumentException();

			this.validate();
			progress.worked(5);
            SCMClientUtil.checkMonitor(progress);
			final IScmQueryService service = workspaceManager.getScmQueryService();
            final IChangeSetFlowReport[] reports = service.findWhereChangeSetsHaveFlowed(this.workspaceHandle, flowFlags, changeSets.toArray(new IChangeSetHandle[changeSets.size()]), null, monitorFor(progress));
			SCMClientUtil.checkMonitor(progress);
			progress.worked(99);
			return Arrays.asList(reports);
		} catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}

	@Override
	public ILockSearchResult getLocksInFlows(IProgressMonitor progress) throws TeamRepositoryException {
		progress = SCMClientUtil.getMonitor(progress, 100);
		try {
			progress = SCMClientUtil.getMonitor(progress, 100);
			final IScmQueryService service = workspaceManager.getScmQueryService();
			// The query runs against this workspace's handle with no component or sync-time
			// arguments.
			final ILockSearchResult reports = service.findLocksInFlowTargets(this.workspaceHandle, monitorFor(progress));
			SCMClientUtil.checkMonitor(progress);
			progress.worked(99);
			return reports;
		} catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            progress.done();
        }
	}
	
	@Override
	public boolean containsComponent(IComponentHandle component)
			throws ItemNotFoundException {
		// note this throws a ItemNotFoundException per interface contract, unlike getComponentInfo
		validate();
		synchronized(lock) {
			return cachedComponents.containsKey(component.getItemId());
		}
	}
}
