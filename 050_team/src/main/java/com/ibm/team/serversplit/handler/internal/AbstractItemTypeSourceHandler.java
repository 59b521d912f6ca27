/*
 * Source handler for a single item type that finds the item handles to copy to the target and to
 * purge from the source. Subclasses supply the copy and purge queries as DynamicQuery objects.
 * getItemHandles runs such a query, with its parameters, through the server query service. When
 * isQueryable is false it instead lists every handle of itemType through the primitive transaction
 * service. Both services are fetched on first use unless a subclass has already set the fields.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.serversplit.handler.IItemTypeSourceHandler;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.util.List;

/**
 * Abstract implementation for Item Type source handler. 
 */
public abstract class AbstractItemTypeSourceHandler extends AbstractComponentSourceHandler implements
IItemTypeSourceHandler {
    
    /**
     * The one item type this handler covers. It drives the non-queryable fallback and decides
     * whether queries span all streams and baselines.
     */
    protected IItemType itemType;
    
    protected IServerQueryService queryService;
    
    protected IInternalPrimitiveTransactionService txnService;
    
    @Override
    public boolean shouldBeCopied() {
        return true;
    }

    @Override
    public boolean shouldBePurged() {
        return true;
    }
    
    @Override
    public boolean isQueryable() {
        return true;
    }
    
    /**
     * May return null, which getItemHandles turns into a null handle array.
     */
    public abstract DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException;
    
    
    public abstract DynamicQuery<IItemQuery> getPurgedItemsQuery(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException;
    
    @Override
    public IItemHandle[] getCopiedItemHandles(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
        if (isQueryable()) {
            DynamicQuery<IItemQuery> dynamicQuery= getCopiedItemsQuery(projectAreasToBeMoved);
            return getItemHandles(dynamicQuery);
        } else {
            return ServerSplitUtils.findAllItemHandles(itemType, getInternalPrimitiveTransactionService());
        }
    }
    
    
    IItemHandle[] getItemHandles(DynamicQuery<IItemQuery> dynamicQuery) throws TeamRepositoryException {
        if (isQueryable()) {
            // A missing DynamicQuery or query object yields null rather than an empty array.
            if (dynamicQuery == null || dynamicQuery.getQuery() == null) {
                return null;
            }
            // For configuration-aware item types the query is widened to all streams and
            // baselines, so matches are not limited to one configuration. This changes the query
            // object the caller passed in.
            if (itemType != null && itemType.isConfigurationAware()) {
                dynamicQuery.getQuery().setQueryAgainstAllStreamsAndBaselines(true); 
            }
            return getServerQueryService().queryItems(dynamicQuery.getQuery(), dynamicQuery.getParameterArray()).toHandleArray();
        } else {
            return ServerSplitUtils.findAllItemHandles(itemType, getInternalPrimitiveTransactionService());
        }
    }
       
    @Override
    public IItemHandle[] getPurgedItemHandles(List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
        // When shouldBePurged is false no lookup happens and null is returned.
        if (shouldBePurged()) {
            if (isQueryable()) {
                DynamicQuery<IItemQuery> dynamicQuery= getPurgedItemsQuery(projectAreasToBeMoved);
                return getItemHandles(dynamicQuery);
            } else {
                return ServerSplitUtils.findAllItemHandles(itemType, getInternalPrimitiveTransactionService());
            }
        }
        return null;
    }
    
    public final IServerQueryService getServerQueryService() {
        // Resolved through getService on first use and cached in the field; a value already set,
        // for example by a constructor, is kept.
        if (queryService == null) {
            queryService= getService(IServerQueryService.class);
        }
        return queryService;
    }
    
    public final IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
        if (txnService == null) {
            txnService= getService(IInternalPrimitiveTransactionService.class);
        }
        return txnService;
    }
}
