package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An iterator over a collection of queries.
 *
 */
public class ItemHandleQueryIterator<T extends ItemHandleDTO> extends AbstractItemHandleQueryIterator<T> {
    /**
     * Used to fetch the modified states of auditable items and each of their historied states.
     */
    protected IProjectMoveHelperService projectMoveHelperService;
    /**
     * Buffer that next() drains from index 0. All states of one auditable item are added together,
     * oldest ancestor first, so they come out in that order.
     */
    private List<ItemHandleDTO> itemStatesToBeProcessed = new ArrayList<ItemHandleDTO>();
    protected IItemQueryResult queryResult;
    protected IItemType currentItemType;
    /**
     * Index of the next entry of itemTypes to query. It only grows, and equals itemTypes.size()
     * once every type has been queried.
     */
    private int  numberOfItemTypesProcessed;
    /**
     * Item id, state id and predecessor are the only properties read from each fetched state, by
     * arrangeAuditableStates and fetchAuditableStates.
     */
    private static final String[] PROPERTIES_TO_FETCH = new String[]{
        RepositoryPackage.eINSTANCE.getItemHandle_ItemId().getName(),
        RepositoryPackage.eINSTANCE.getItemHandle_StateId().getName(),
        RepositoryPackage.eINSTANCE.getAuditable_Predecessor().getName()};
    
    /**
     * Constructor
     * @param queryService
     * @param projectMoveHelperService
     * @param itemTypes
     * @param projectAreasToMove
     */
    public ItemHandleQueryIterator(IServerQueryService queryService, IProjectMoveHelperService projectMoveHelperService, List<IItemType> itemTypes, List<IItemHandle> projectAreasToMove) {
        super(queryService, itemTypes, projectAreasToMove);
        this.projectMoveHelperService = projectMoveHelperService;
    }
    
    protected IProjectMoveHelperService getProjectMoveHelperService(){
        return projectMoveHelperService;
    }
    
    /**
     * Refills the buffer only when it is empty, so repeated calls never drop buffered items. A
     * refill may advance the query.
     */
    public boolean hasNext() throws TeamRepositoryException {
        if (itemStatesToBeProcessed.size() != 0) {
            return true;
        } else {            
            refreshItemsToMove();
        }
        if (itemStatesToBeProcessed.size() != 0) {
            return true;
        } else {            
            return false;
        }
    }
    
    @SuppressWarnings("unchecked")
    public T next() throws TeamRepositoryException {
        if (itemStatesToBeProcessed.size() == 0) {
            refreshItemsToMove();
        }
        if (itemStatesToBeProcessed.size() == 0) {
            throw new TeamRepositoryException("No more items to move to target");
        }
        ItemHandleDTO itemHandleDTO = itemStatesToBeProcessed.get(0);
        itemStatesToBeProcessed.remove(0);
        return (T) itemHandleDTO;
    }
    
    /**
     * Pulls at most one handle from the query per call. An auditable handle may add several
     * states, and a handle that is neither simple nor auditable adds none.
     */
    protected void refreshItemsToMove() throws TeamRepositoryException {
        // Try to get more from the current query
        if (hasMoreItemsInCurrentType()) {
            processNextItemHandle();
        } else {
            // Process the next type
            boolean hasElements = processNextItemType();
            if (hasElements) {                
                processNextItemHandle();
            }
        }
    }
    
    /**
     * Process the next item type.  Set up the query
     * @return true if the processing of the type yielded items
     *  in <code>queryResult</code>.
     * @throws TeamRepositoryException
     */
    protected boolean processNextItemType() throws TeamRepositoryException {
        // Recurses past every type whose query yields nothing, one stack frame per consecutive
        // empty type.
        if (numberOfItemTypesProcessed == itemTypes.size()) {
            // Nothing more to process
            return false;
        }
        currentItemType = itemTypes.get(numberOfItemTypesProcessed);
        numberOfItemTypesProcessed++;
        // For application-managed and internal types, queryResult is left as the previous, already
        // exhausted result, so the check below skips those types.
        fetchItemsForType(currentItemType);
        if (!hasMoreItemsInCurrentType()) {
            //Type yielded no items. Continue to process the next type.
            return processNextItemType();
        }
        return true;
    }
    
    /**
     * queryResult is null until the first type has been fetched.
     */
    protected boolean hasMoreItemsInCurrentType() throws TeamRepositoryException {
        if (queryResult != null && queryResult.hasNext()) {
            return true;
        }
        return false;    
    }
    
    /**
     * Create a query for the current item type, and set <code>queryResult</code> with the result of that query
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    @Override
    protected void fetchItemsForType(IItemType itemType) throws TeamRepositoryException {
        // The checks run in this order. A type matching none of them leaves queryResult untouched
        // and is skipped.
        if (itemType.isPublic()) {
            fetchItemsForPublicType(itemType);
        } else 
        if (itemType.isProtected()){
            fetchItemsForProtectedType(itemType);
        }else
        if (itemType.isApplicationManaged()){
            fetchItemsForApplicationManagedType(itemType);
        }else
        if (itemType.isInternal()){
            fetchItemsForInternalType(itemType);
        }
    }
    
    /**
     * Create a query for a public item type's items, and set <code>queryResult</code> with the result of that query
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    @Override
    protected void fetchItemsForPublicType(IItemType itemType) throws TeamRepositoryException {
        IItemQuery itemQuery = createAllItemsOfTypeQuery(itemType);
        queryResult = queryService.queryItemsInContext(itemQuery, IServerQueryService.EMPTY_PARAMETERS,new UUID[0]);        
    }
    
    /**
     * Create a query for a protected item type's items, and set <code>queryResult</code> with the result of that query
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    protected void fetchItemsForProtectedType(IItemType itemType) throws TeamRepositoryException {
        // Restrict the query to items whose context is one of the project areas being moved
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        // Items are kept only if their contextId is the item id of one of the project areas being
        // moved.
        IUUIDField contentIdField = (IUUIDField)queryModel.getField("contextId");
       
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        
        List<UUID> contextIds = new ArrayList<UUID>(projectAreasToMove.size());
        for (IItemHandle projectArea : projectAreasToMove) {
            contextIds.add(projectArea.getItemId());
        }
        
        IPredicate predicate = contentIdField._in(contextIds.toArray(new UUID[contextIds.size()]));        
        query.filter(predicate);
        
        queryResult = queryService.queryItems(query,IServerQueryService.EMPTY_PARAMETERS);  
    }
    
    /**
     * Create a query for all of the items of a particular type.
     *
     * @param itemType the item type for which to create a query.
     * 
     * @return the query.
     */
    protected IItemQuery createAllItemsOfTypeQuery(IItemType itemType) {
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        
        return query;
    }
    
    /**
     * Application managed item types are not fetched; <code>queryResult</code> is left unchanged.
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    protected void fetchItemsForApplicationManagedType(IItemType itemType) throws TeamRepositoryException {
    }
    
    /**
     * Internal item types are not fetched; <code>queryResult</code> is left unchanged.
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    protected void fetchItemsForInternalType(IItemType itemType) throws TeamRepositoryException {
    }
    
    /**
     * Pull an item handle from the query result.  
     * If it is an simple item, we can just add it to the list. 
     * If it is an auditable item, we need to do a fetch to obtain all of the states that have been modified.  We need to process all 
     * of those state handles.
     */
    protected void processNextItemHandle() throws TeamRepositoryException {
        // Callers must make sure queryResult has a next handle. The handle is consumed even when
        // nothing is added.
        IItemHandle itemHandle = queryResult.nextHandle();
        if (itemHandle.isSimple()) {
            // Can just copy and persist
            ItemHandleDTO itemHandleDTO = new ItemHandleDTO(itemHandle,true);
            itemStatesToBeProcessed.add(itemHandleDTO);
        } else if (itemHandle.isAuditable()){
            // Need to fetch the detailed info about modified states, and handle each state handle individually
            List<ItemHandleDTO> itemHandleDTOs = fetchAuditableStates(itemHandle);
            itemStatesToBeProcessed.addAll(itemHandleDTOs);
        }
    }
    
    /**
     * Fetch the state histories for a given item through the project move helper service
     * 
     * @param itemHandle the auditable item for which we're retrieving states
     * 
     * @return the state handles of the item in sorted order
     * @throws TeamRepositoryException
     */
    protected List<ItemHandleDTO> fetchAuditableStates(IItemHandle itemHandle) throws TeamRepositoryException {
        
        // At least one state handle is expected, because index 0 is read below.
        IItemHandle[] allStateHandles = projectMoveHelperService.fetchModifiedStates(itemHandle.getItemType(),itemHandle.getItemId());
        
        // The first auditable in the array is always the most recent version of the item, so remember its state id
        // Only the most recent is an instance of the live version of the auditable in the source
        String currentStateId = allStateHandles[0].getStateId().getUuidValue();

        List<IItem> allStates = new ArrayList<IItem>(allStateHandles.length);
        for (IItemHandle stateHandle : allStateHandles) {
            // One fetch per state, limited to PROPERTIES_TO_FETCH.
            allStates.add(projectMoveHelperService.fetchHistoriedItemState(stateHandle, PROPERTIES_TO_FETCH));
        }
        
        // Used to convert matching stateIds in the graph to a concrete IItem
        Map<String,IItem> stateIdAuditableMap = new HashMap<String,IItem>(allStates.size()*2+1);
        // Fills stateIdAuditableMap as a side effect. Only states reachable from a root appear in
        // the returned list.
        List<String> statesInSortedOrder = arrangeAuditableStates(allStates,stateIdAuditableMap);
        
        // At this point, statesInSortedOrder has all of the stateIds
        // Turn that list into a list of state handles
        List<ItemHandleDTO> sortedItemStateHandles = new ArrayList<ItemHandleDTO>(statesInSortedOrder.size());
        for (String stateId : statesInSortedOrder) {
            // Only the state matching the first handle is marked current.
            boolean isCurrent = currentStateId.equals(stateId);
            IItem itemState = stateIdAuditableMap.get(stateId);
            ItemHandleDTO itemHandleDTO = new ItemHandleDTO(itemState.getStateHandle(),isCurrent);
            sortedItemStateHandles.add(itemHandleDTO);
        }

        return sortedItemStateHandles;
    }
    
    /**
     * Rearrange the given states so that they are in topologically sorted order.
     * @param allStatesOfAuditable all the states of the item.
     * @param stateIdAuditableMap a map of item state handle-stateId string to auditable.
     *
     * @return the list of stateIds that represent the sorted order.
     */
    protected List arrangeAuditableStates(List allStatesOfAuditable, Map<String,IItem> stateIdAuditableMap) {
        // maps each predecessor state id to the state ids that descend from it
        Map descGraph =new HashMap((int)(allStatesOfAuditable.size()/0.75));
        for (Iterator i = allStatesOfAuditable.iterator(); i.hasNext();) {
            Auditable auditable = (Auditable)i.next();
            UUID predecessor = auditable.getPredecessor();
            List descendents = (List) descGraph.get(predecessor);
            if (descendents == null) {
                descendents = new LinkedList();
                descGraph.put(predecessor, descendents);
            }
            // Inserting at the head reverses the input order among siblings.
            descendents.add(0, auditable.getStateId());
            stateIdAuditableMap.put(auditable.getStateId().getUuidValue(),auditable);
        }
        
        List arrangedAuditableStateIds = new ArrayList(allStatesOfAuditable.size());
        // Roots are states with a null predecessor. HashMap accepts null as a key.
        List current = (List) descGraph.get(null);
        if (current == null) {
            current = Collections.EMPTY_LIST;
        }
        LinkedList todo = new LinkedList(current);
        while (todo.size() != 0) {
            UUID id = (UUID) todo.removeFirst();
            arrangedAuditableStateIds.add(id.getUuidValue());
            List desc = (List) descGraph.get(id);
            if (desc != null) {
                // Children go ahead of the pending siblings, which makes the walk depth-first.
                todo.addAll(0, desc);
            }
        }
        
        return arrangedAuditableStateIds;
    }
}
