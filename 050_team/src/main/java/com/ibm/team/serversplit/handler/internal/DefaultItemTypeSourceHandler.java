/*
 * Builds copy and purge queries for one item type from that type's own query model. When a
 * project-area query model was supplied, it limits the results to the project areas being moved.
 * AbstractItemTypeSourceHandler runs these queries to get handles. The copy and purge queries are
 * built the same way, so both select the same items. Most other source hooks are overridden to
 * neutral values: null lists, queries and statuses, pass-through items, and true for item id
 * mapping.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.serversplit.service.internal.ServerSplitTargetRestService;

import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Default item type source handler. This will query using the query model
 * if one is defined for the item-type being handled.
 *
 */
public class DefaultItemTypeSourceHandler extends
        AbstractItemTypeSourceHandler {
    
    

    /**
     * Query model compared against the moved project areas. When it is null no filter is added,
     * and the query returns every item of the type.
     */
    private ISingleItemQueryModel projectAreaQueryModel;

    private JazzLog log= JazzLog.getLog(DefaultItemTypeSourceHandler.class);
    
    /**
     * Services passed here are kept by the lazy getters in AbstractItemTypeSourceHandler; passing
     * null makes those getters fall back to getService.
     */
    public DefaultItemTypeSourceHandler(IItemType itemType, IServerQueryService queryService, IInternalPrimitiveTransactionService txnService, ISingleItemQueryModel projectAreaQueryModel) {
        this.itemType= itemType;
        this.queryService= queryService;
        this.txnService= txnService;
        this.projectAreaQueryModel= projectAreaQueryModel;
    }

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
    
    @Override
    public DynamicQuery<IItemQuery> getCopiedItemsQuery(List<IItemHandle> projectAreasToBeMoved) {
        
        IDynamicItemQueryModel queryModel= itemType.getQueryModel();
        // Without a query model the type cannot be queried, so null is returned and getItemHandles
        // yields no handles for it.
        if (queryModel == null) {
            log.warn("ServerSplit: The QueryModel does not exist for " + itemType.getNamespaceURI() + "#" + itemType.getName() + ". Items of this type will not be moved");
            return null;
        }
        IItemQuery itemQuery= (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        DynamicQuery<IItemQuery> dynamicQuery= new DynamicQuery<IItemQuery>(itemQuery);
        if (projectAreaQueryModel != null) {
            // The predicate's argument placeholders and the DynamicQuery's parameter list are
            // filled together, so their positions line up when the query runs.
            IPredicate predicate= resolveProjectAreasFilter(projectAreasToBeMoved, itemQuery, dynamicQuery.getParameters());
            itemQuery.filter(predicate);
        }
        return dynamicQuery;
    }

    
    /**
     * Creates one item-handle argument per project area and appends the matching handle to
     * parameters in the same order. Example: areas [P1, P2] give arguments a0 and a1, parameters
     * gain P1 then P2, and the result is projectAreaQueryModel in (a0, a1). projectAreasToBeMoved
     * must not be null. Both callers pass dynamicQuery.getParameters() as parameters.
     */
    protected IPredicate resolveProjectAreasFilter(List<IItemHandle> projectAreasToBeMoved, IItemQuery itemQuery, List<Object> parameters) {
        IPredicate projectAreasPredicate= null; 
        IItemHandleInputArg[] inputArgs= new IItemHandleInputArg[projectAreasToBeMoved.size()];
        for (int i=0; i < inputArgs.length; i++) {
            inputArgs[i]= itemQuery.newItemHandleArg();
            parameters.add(projectAreasToBeMoved.get(i));
        }

        projectAreasPredicate= projectAreaQueryModel._in(inputArgs);
        return projectAreasPredicate;
    }

    
    @Override
    public DynamicQuery getPurgedItemsQuery(List<IItemHandle> projectAreasToBeMoved) {
        
        // Built the same way as the copy query, so it selects the same items. The warning text
        // mentions moving in both cases.
        IDynamicItemQueryModel queryModel= itemType.getQueryModel();
        if (queryModel == null) {
            log.warn("ServerSplit: The QueryModel does not exist for " + itemType.getNamespaceURI() + "#" + itemType.getName() + ". Items of this type will not be moved");
            return null;
        }
        IItemQuery itemQuery= (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        DynamicQuery<IItemQuery> dynamicQuery= new DynamicQuery<IItemQuery>(itemQuery);
        if (projectAreaQueryModel != null) {
            IPredicate predicate= resolveProjectAreasFilter(projectAreasToBeMoved, itemQuery, dynamicQuery.getParameters());
            itemQuery.filter(predicate);
        }
        return dynamicQuery;
    }
    
    @Override
    public void sendAdditionalContentToTarget(IItem item, List<IItemHandle> projectAreasMoved, String targetRepositoryURL, OutputStream outputStream) {
    }
    
    @Override
    public boolean shouldAddItemIdMapping(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus) {
        // Unlike the component default of false, an item id mapping is requested for each item.
        return true;
    }
    
    @Override
    public IItem preItemCopyOnSource(IItem item, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
        // Items go to the copy unchanged, where the component default returns null.
        return item;
    }

    @Override
    public void postItemCopyOnSource(IItem itemSaved, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus, String targetRepositoryURL) {
    }
    
    @Override
    public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) {
        return false;
    }
    
    @Override
    public List<IItemType>getItemTypesToCopy() {
        // An item-type handler lists no item types, so the component-level computation from
        // namespaceURI is not used here.
        return null;
    }
    
    @Override
    public List<IItemType>getItemTypesToPurge() {
        return null;
    }
    
    @Override
    public IItemQuery getCopiedItemQuery(IItemType copyItemType, List<IItemHandle> projectAreasMoved) {
        return null;
    }
    
    @Override
    public IItemQuery getPurgedItemQuery(IItemType purgeItemType, List<IItemHandle> projectAreasMoved) {
        return null;
    }

    
    
    @Override
    public IStatus preServerSplitOnSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL) {
        // Null status, where the component base returns an OK status.
        return null;
    }
    
    @Override
    public IStatus postServerSplitOnSource(List<IItemHandle> projectAreasMoved, String targetRepositoryURL) {
        return null;
    }
    
    @Override
    public void preItemPurgeOnSource(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }

    @Override
    public void postItemPurgeOnSource(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }
    
}
