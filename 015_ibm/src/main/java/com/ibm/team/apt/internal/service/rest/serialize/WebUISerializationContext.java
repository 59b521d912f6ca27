/*
 * Serialization context for the web UI serializers: it holds the serializer and a performance
 * meter, and routes item fetches to an abstract item store and service lookups to an abstract
 * getService. Subclasses supply the store, resolvers, repository URL and services. The fetch and
 * service helpers here are built on those. Multi-item fetches of 2048 or more handles are split
 * into chunks before they reach the store.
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

    private final PerfMeter       fPerf;

    public WebUISerializationContext(final WebUISerializer serializer, PerfMeter perf) {
        super();
        this.fSerializer = serializer;
        // A null meter is swapped for the shared non-measuring meter, so getPerfMeter never
        // returns null and callers need no null check.
        fPerf= perf!=null?perf:PerfMeter.NULL_PERF_METER;
    }

    public WebUISerializationContext(final WebUISerializer serializer) {
        // Passing null here makes the context fall back to PerfMeter.NULL_PERF_METER.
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
     * Passes null as the third argument of the three-argument getOption that subclasses supply.
     */
    public Object getOption(Class<?> dtoClass, Object optionKey) {
        return getOption(dtoClass, optionKey, null);
    }

    public IItem fetchItem(IItemHandle itemHandle) throws TeamRepositoryException {
        // Fetches the complete item, with null as the store's last argument, as every fetch in
        // this class does.
        return getItemStore().fetchCompleteItem(itemHandle, null);
    }

    public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {

        return getItemStore().fetchItem(itemHandle, properties, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends IItem> List<T> fetchItems(List<IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
        // large requests are fetched in chunks of at most 2048 handles
        if (itemHandles.size() >= 2048) {
            List<IItem> result = new ArrayList<IItem>();
            final int MAX_NUMBER_OF_PARAMETERS = 2048;
            int from = 0;
            int to = 0;
            do {
                // to grows by 2048 but is capped at the list size, so the last chunk may be
                // shorter. For example, 5000 handles are fetched as sublists 0–2048, 2048–4096 and
                // 4096–5000, and results are appended in handle order.
                to = Math.min(to + MAX_NUMBER_OF_PARAMETERS, itemHandles.size());
                result.addAll(fetchItems1(itemHandles.subList(from, to), properties));
                from = to;
            } while (to < itemHandles.size());
            // The double cast through List<?> turns the List<IItem> into List<T> without checking
            // elements; the caller's T must match what the store returns.
            return (List<T>) (List<?>) result;
        } else {
            return fetchItems1(itemHandles, properties);
        }
    }
    
    private <T extends IItem> List<T> fetchItems1(List<IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
        // A null or empty property array means a complete fetch, using
        // IRepositoryItemService.COMPLETE.
        String[] arrayProperties = properties != null && properties.length != 0 ? properties : IRepositoryItemService.COMPLETE;
        return getItemStore().fetchItems(itemHandles, arrayProperties, null);
    }

    public IServerLabelProvider getServerLabelProvider() {
        // Looked up through getService on every call, as are the other service getters below;
        // nothing is cached here.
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

    public abstract WorkItemResolver getWorkItemResolver();

    public abstract ProcessItemResolver getProcessItemResolver();

    public abstract String getRepositoryUrl();

    public abstract <T> T getService(Class<T> serviceInterface);
}
