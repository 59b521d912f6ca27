/*
 * Serves as the base context for serializing planning data to the web UI, holding the serializer,
 * a performance meter and two configuration values set by the caller. Item reads go through the
 * item store that a subclass supplies, and lookups of the foundation, work item and auditable
 * services go through the subclass's getService. Large handle lists are split into bounded batches
 * before they reach the store, while resolvers, the repository URL and services are left for
 * subclasses to provide.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.serialize.ISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.apt.internal.service.tools.ProcessItemResolver;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

public abstract class WebUISerializationContext implements ISerializationContext<WebUISerializer>, IServiceProvider {
	

    private final WebUISerializer fSerializer;
    private final PerfMeter fPerf;
    /**
     * Both remain at their defaults, false and null, until a caller sets them; nothing in this
     * class derives them.
     */
    private boolean fHasConfigLinkBindings = false;
    private String fConfigurationUri = null;

    public WebUISerializationContext(WebUISerializer serializer, PerfMeter perf) {
        fSerializer = serializer;
        // A null meter is swapped for the no-op meter, so getPerfMeter never returns null and
        // callers can time work without checking.
        fPerf = perf != null ? perf : PerfMeter.NULL_PERF_METER;
    }

    public WebUISerializationContext(WebUISerializer serializer) {
        this(serializer, null);
    }
    
    public abstract IPlanningItemStore getItemStore();

    public WebUISerializer getSerializer() {
        return fSerializer;
    }

    public PerfMeter getPerfMeter() {
        return fPerf;
    }
    
    /**
     * Delegates to the three-argument overload with null as the last argument.
     */
    public Object getOption(Class<?> dtoClass, Object optionKey) {
    	return getOption(dtoClass, optionKey, null);
    }
    
    /**
     * Loads every property of the item; the overload below loads only the named properties.
     */
    public IItem fetchItem(IItemHandle itemHandle) throws TeamRepositoryException {
    	return getItemStore().fetchCompleteItem(itemHandle, null);
    }
    
    public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
    	return getItemStore().fetchItem(itemHandle, properties, null);
    }
    
    /**
     * For example, 5000 handles are fetched as sublists 0 to 2048, 2048 to 4096 and 4096 to 5000,
     * and the results are concatenated in handle order; 2047 or fewer go to the store in one call.
     */
    public <T extends IItem> List<T> fetchItems(List<? extends IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
    	// large requests are fetched in chunks of 2048 handles
    	if (itemHandles.size() >= 2048) {
        	List<IItem> result = new ArrayList<IItem>();
        	int from = 0;
        	int to = 0;
        	do {
        		// Clamping to the list size makes the last batch shorter instead of running past
        		// the end, and exactly 2048 handles give a single pass.
        		to = Math.min(to + 2048, itemHandles.size());
        		result.addAll(fetchItems1(itemHandles.subList(from, to), properties));
        		from = to;
        		
        	} while (to < itemHandles.size());
        	// The unchecked cast relies on the store returning items of the type the caller asks
        	// for.
        	return (List<T>) result;
    	} else {
    		return fetchItems1(itemHandles, properties);
    	}
    }
    private <T extends IItem> List<T> fetchItems1(List<? extends IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
    	// A null or empty property array means the complete item is wanted.
    	String[] arrayProperties = properties == null || properties.length == 0 ? IRepositoryItemService.COMPLETE : properties;
    	return (List<T>)getItemStore().fetchItems(itemHandles, arrayProperties, null);
    }

    public IServerLabelProvider getServerLabelProvider() {
    	return getFoundationService().getServerLabelProvider();
    }
    
	public IFoundationServerService getFoundationService() {
    	return getService(IFoundationServerService.class);
	}
	

    public IWorkItemServer getWorkItemService() {
        return getService(IWorkItemServer.class);
    }


    public IAuditableServer getAuditableService() {
        return getService(IAuditableServer.class);
    }
	
	public abstract AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planRecordHandle) throws TeamRepositoryException;
	public abstract AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planRecordHandle, int flags) throws TeamRepositoryException;
    public abstract WorkItemResolver getWorkItemResolver();
	public abstract ProcessItemResolver getProcessItemResolver();
	public abstract  String getRepositoryUrl();
	public abstract  <T> T getService(Class<T> serviceClass);
	
	public boolean getHasConfigLinkBindings() {
		return fHasConfigLinkBindings;
	}
	public void setHasConfigLinkBindings(Boolean hasBindings) {
		fHasConfigLinkBindings = hasBindings;
	}

	/**
	 * Returns the value passed to setConfigurationUri, or null if it was never called.
	 */
	public String getConfigurationManagementUri() {
		return fConfigurationUri;
	}

	public void setConfigurationUri(String configurationUri) {
		fConfigurationUri = configurationUri;
	}
}
