/*
 * Wraps one resolved baseline as a client connection. Getters read the cached IBaseline, while
 * renames, comment edits, attribute changes, comparisons and history queries go through the SCM
 * service obtained from the workspace manager. Most remote calls follow the same pattern:
 * normalise the monitor to 100 work units, validate the arguments, call the service with sync
 * times derived from the optional syncInfo and a repository monitor wrapper, report work, and
 * close the monitor in a finally block. Baselines returned by the server after an update are
 * applied to the repository item manager. The change history and configuration proxies are built
 * once, at construction, and are bound to this connection.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IHistoricBaselineIterator;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.QueryOperations;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.dto.BaselinesInHistoryResult;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineConnection extends Connection implements
        IBaselineConnection {
    
    /**
     * Handle rebuilt from the resolved baseline's item id and state id, so it names that exact
     * state. Equality, hashing and the service calls all use it.
     */
    protected final IBaselineHandle baselineHandle;
    
    private final IBaseline baseline;
    private final ClientChangeHistoryProxy changeHistory;
    private final ConnectionBasedClientConfigurationProxy configuration;
    
    BaselineConnection(WorkspaceManager workspaceManager, IBaseline baseline) {
        super(workspaceManager);
        baselineHandle = (IBaselineHandle)baseline.getItemType().createItemHandle(workspaceManager.teamRepository(), baseline.getItemId(), baseline.getStateId());
        this.baseline = baseline;
        // Both proxies are bound to this connection and to the baseline's component. The change
        // history proxy casts the component to ComponentHandle, so any other handle implementation
        // throws ClassCastException here.
        this.changeHistory = new ClientChangeHistoryProxy(this, (ComponentHandle)baseline.getComponent(), false);
        this.configuration = new ConnectionBasedClientConfigurationProxy(this, baseline.getComponent());
    }

    public IBaselineHandle getBaseline() {
        return baselineHandle;
    }

    public int getId() {
        return baseline.getId();
    }

    public IChangeHistory changeHistory() {
        return changeHistory;
    }
    
    public IConfiguration configuration() {
        return configuration;
    }

    public String getName() {        
        return baseline.getName();
    }

    public void setName(String name, IProgressMonitor monitor)
            throws TeamRepositoryException {
        setName(name, null, monitor);
    }
    
    public void setName(String name, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
    	throws TeamRepositoryException {
    	
    	// getMonitor yields a 100-unit monitor to report against. The null check sits inside try,
    	// so done() still runs when the name is rejected.
    	monitor = SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		if (name == null)
    			throw new IllegalArgumentException();
    		IScmService service = workspaceManager.getServerConfigurationService();
    		monitor.worked(5);
    		IBaseline newBaseline = service.setBaselineName(baselineHandle, name, getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(75);
    		// Pushes the renamed baseline returned by the server into the repository's item
    		// manager.
    		teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaseline));
    	}
    	finally {
    		monitor.done();
    	}
    }

    public String getComment() {
        return baseline.getComment();
    }
    
    public void setComment(String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        setComment(comment, null, monitor);
    }

    /**
     * Same flow as setName: reject null, call the service, then apply the returned baseline. An
     * empty comment is accepted, since only null is checked.
     */
    public void setComment(String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) 
    	throws TeamRepositoryException {
    	
    	monitor = SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		if (comment == null)
    			throw new IllegalArgumentException();

    		IScmService service = workspaceManager.getServerConfigurationService();
    		monitor.worked(5);
    		IBaseline newBaseline = service.setBaselineComment(baselineHandle, comment, getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(75);
    		teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaseline));
    	}
    	finally {
    		monitor.done();
    	}
    }

    public IComponentHandle getComponent() {
        return baseline.getComponent();
    }
    
    public IChangeHistorySyncReport compareTo(IBaselineHandle otherBaseline,
            IProgressMonitor monitor) throws TeamRepositoryException {
    	return compareTo(otherBaseline, null, monitor);
    }
    
    /**
     * Compares this baseline, passed first, against otherBaseline. The monitor is checked on both
     * sides of the remote call, before the report is returned.
     */
    public IChangeHistorySyncReport compareTo(IBaselineHandle otherBaseline, ISynchronizationInfo syncInfo, 
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	
    	monitor = SCMClientUtil.getMonitor(monitor, 100);
    	try {		
    		if (otherBaseline == null)
    			throw new IllegalArgumentException();
    		IScmService service = workspaceManager.getServerConfigurationService();
    		IBaselineHandle handle = baselineHandle;
    		monitor.worked(5);
    		SCMClientUtil.checkMonitor(monitor);
    		IChangeHistorySyncReport result = service.compareBaselines(handle, otherBaseline, getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(50);
    		SCMClientUtil.checkMonitor(monitor);
    		return result;
    	}
    	finally {
    		monitor.done();
    	}
    }
    
    /**
     * Relies on the resolved baseline being the internal Baseline implementation; any other
     * IBaseline makes this cast throw ClassCastException.
     */
    ChangeHistoryHandle getHistoryHandle() {
        return ((Baseline)baseline).getHistory();
    }
    
    /**
     * Two connections are equal when they share the same repository instance, compared by
     * identity, and their handles have the same item id. State id is ignored, so two connections
     * built from different states of one baseline in one repository compare equal.
     */
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof IBaselineConnection)) return false;
        IBaselineConnection o = (IBaselineConnection)obj;
        if (teamRepository() == o.teamRepository() &&
            getBaseline().sameItemId(o.getBaseline())) return true;
        return false;
    }
    
    /**
     * Hashes only the item id, which keeps hashCode consistent with equals, since equal
     * connections always share an item id.
     */
    public final int hashCode() {
        return getBaseline().getItemId().hashCode();
    }

    public IBaseline getResolvedBaseline() {
        return baseline;
    }

    /**
     * Asks the server which of the given change sets are contained in this baseline.
     */
    public List changeSetsInHistory(List changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor = SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		IScmService service = workspaceManager.getServerConfigurationService();
    		IBaselineHandle handle = baselineHandle;
    		monitor.worked(5);
    		SCMClientUtil.checkMonitor(monitor);
    		// The raw list must hold only IChangeSetHandle values, or toArray throws
    		// ArrayStoreException. A null list fails here with NullPointerException.
    		IChangeSetHandle[] csHandles = (IChangeSetHandle[])changeSets.toArray(new IChangeSetHandle[changeSets.size()]);
    		IChangeSetHandle[] result = service.changeSetsInBaseline(handle, csHandles, monitorFor(monitor));
    		monitor.worked(80);
    		SCMClientUtil.checkMonitor(monitor);
    		// The result is a fixed-size list backed by the server's array, so add and remove are
    		// unsupported.
    		return Arrays.asList(result);
    	}
    	finally {
    		monitor.done();
    	}
    }

    public IHistoricBaselineIterator getBaselinesInHistory(int max,
            IProgressMonitor monitor) throws TeamRepositoryException {
    	return getBaselinesInHistory(max, null, monitor);
    }
    
    public IHistoricBaselineIterator getBaselinesInHistory(int max, ISynchronizationInfo syncInfo,
    		IProgressMonitor monitor) throws TeamRepositoryException {
    	
    	monitor = SCMClientUtil.getMonitor(monitor, 100);
    	try {
    		// max must be at least 1; for example, max 0 throws IllegalArgumentException before
    		// the service is contacted.
    		if (max < 1)
    			throw new IllegalArgumentException();    		
    		IScmService service = workspaceManager.getServerConfigurationService();
    		monitor.worked(5);
    		SCMClientUtil.checkMonitor(monitor);
    		// The history query starts from this baseline's handle. The returned page is wrapped
    		// in an iterator that can request further pages through getPrevious.
    		BaselinesInHistoryResult result = service.getBaselinesInHistory(ServiceHistoryProvider.FACTORY.create(getBaseline()),
    				max, getSyncTimes(syncInfo), monitorFor(monitor));
    		monitor.worked(90);
    		SCMClientUtil.checkMonitor(monitor);
    		return new BaselinesInHistoryIterator(result, workspaceManager);
    	}
    	finally {
    		monitor.done();
    	}
    }

	@Override
	public IContextHandle getContextHandle() {
		// The baseline handle serves as the permission and context handle for this connection.
		return getBaseline();
	}
	
	private IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }

    @Override
    public void setVersionablePermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle,
			IPermissionContextProvider contextProvider, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Stores the permissions through the configuration proxy. It then queues an
    	// ItemPermissionChangeEvent that carries the versionables and the provider's read context,
    	// so contextProvider must not be null.
    	configuration.setVersionablePermissions(versionables, contextProvider, monitor);
		queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", //$NON-NLS-1$
				versionables, contextProvider.getReadContext()));

	}

	public void setCustomAttributes(Map<String, Object> attributesToAdd, String[] attributesToRemove,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		progressMonitor = SCMClientUtil.getMonitor(progressMonitor, 100);
		try {
			IScmService scm = workspaceManager.getServerConfigurationService();
			// Converts the additions into generic attributes. Additions and removals are then sent
			// in one service call, with null sync times, and the updated baseline is applied to
			// the item manager.
			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
			IBaseline newBaseline = scm.setBaselineCustomAttributes(baselineHandle, attrs, attributesToRemove, null,
					monitorFor(progressMonitor));
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaseline));
		} finally {
			progressMonitor.done();
		}
	}

	/**
	 * Reads from the baseline cached at construction; no server call is made.
	 */
	public Map<String, Object> getCustomAttributes() {
		return this.baseline.getCustomAttributes();
	}

	public IBaselineHierarchyResult getBaselineHierarchy(IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Passes the resolved baseline itself rather than its handle. The monitor is normalised
		// without a work total.
		IBaselineHierarchyResult result = workspaceManager.getServerConfigurationService().
				getBaselineHierarchy(this.baseline,	monitorFor(SCMClientUtil.getMonitor(monitor)));
		return result;
	}
	
	/**
	 * Stores tags as one custom attribute under QueryOperations.TAGS_NAME and removes nothing. For
	 * example, setTags("x", m) sends the map {TAGS_NAME: "x"} together with an empty removal
	 * array.
	 */
	public void setTags(String tags, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<String, Object> tagsAttrMap = new HashMap<String, Object>();
        String[] emptyArr = new String [0];
        tagsAttrMap.put(QueryOperations.TAGS_NAME, tags);
        setCustomAttributes(tagsAttrMap, emptyArr, monitor);
    }  
	
	/**
	 * Returns an empty string when the tags key is absent. A stored value that is not a String
	 * makes the cast throw ClassCastException.
	 */
	public String getTags(){
		Map<String,Object> allCustomAttrs =  getCustomAttributes();         
        if(allCustomAttrs.containsKey(QueryOperations.TAGS_NAME)) {
        	return (String) allCustomAttrs.get(QueryOperations.TAGS_NAME);
        }
		return "";
	}
	
	/**
	 * Retrieves the raw OSLC link data associated with the given versionable.
	 * @param versionable The versionable for which we want the links.
	 * @param monitor A progress monitor (may be null).
	 * @return The links associated with the given versionable.
	 * @throws TeamRepositoryException If anything goes wrong.
	 */
	public ExternalLinkEntry[] getLinkInfo(IVersionableHandle versionable, IProgressMonitor monitor) throws TeamRepositoryException 
	{	
		// Delegates to the workspace manager's outgoing link lookup; this baseline's own state is
		// not consulted.
		return workspaceManager.getOutgoingOSLCLinks(versionable, monitor);
	}
	
}
