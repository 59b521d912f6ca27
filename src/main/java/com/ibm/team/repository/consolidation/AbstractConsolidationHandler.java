package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

/**
 * Abstract class implementing the IConsolidationHandler interface.  
 * This class can only be subclassed by implementation service classes.
 * <p>
 * {@link #resolve(IItem, IItem)} rejects <code>null</code> arguments and items with different UUIDs,
 * throws a {@link TeamRepositoryException} with the message "two items with the same UUID have different type"
 * if the item types differ, and discards the incoming item if both states are the same. Otherwise
 * {@link #resolveDifferentStates(IItem, IItem)} is called.
 * </p><p>
 * To handle conflicting item states within the same item type, override
 * {@link #resolveDifferentConflictingStates(IItem, IItem)} and return a single merged item that includes
 * the changes contained in both of the conflicting item states.
 * </p><p>
 * To handle item types that store content on the file system or in some other storage location, override
 * {@link #preSave(IItem, boolean)}.
 * </p>
 * By default {@link #getReplacementForDuplicateItem(IItem)} returns <code>null</code>; override it to
 * determine what existing item should replace the imported item.
 */
public abstract class AbstractConsolidationHandler extends AbstractService
        implements IConsolidationHandler {

    /**
     * name and componentId are set on each lookup by the handler registry from the declared
     * attributes.
     */
    private String name;

    private String componentId;

    /**
     * By default the item is saved unchanged and no outside storage is handled.
     */
    @Override
    public IItem preSave(IItem item, boolean isCurrentState) throws TeamRepositoryException {
        return item;
    }

    /**
     * null means no existing item replaces the imported one.
     */
    @Override
    public IItemHandle getReplacementForDuplicateItem(IItem itemInRepository)
            throws TeamRepositoryException {
        return null;
    }

    @Override
    public IItem resolve(IItem itemToBeImported, IItem itemInRepository)
            throws TeamRepositoryException {

        // Checks run in this order: nulls, then UUID, then type; only the type mismatch is a
        // TeamRepositoryException.
        if (itemToBeImported == null || itemInRepository == null)
            throw new IllegalArgumentException("arguments to resolve() may not be null");
        if (! itemToBeImported.sameItemId(itemInRepository))
            throw new IllegalArgumentException("passed items with different UUIDs to resolve()");
        if (itemsAreOfDifferentType(itemToBeImported, itemInRepository))
            throw new TeamRepositoryException("two items with the same UUID have different type");
        
        // Same state id means identical content, so null keeps the repository state as it is.
        if (itemToBeImported.sameStateId(itemInRepository)) {
            // non conflicting change, but on the same object. ignore incoming. no state change
            return null; 
        }
        //if the IDs and type are identical and the states are different, we're dealing with a conflict
        return resolveDifferentStates(itemToBeImported, itemInRepository);
    }

    /**
     * Called by the standard implementation of {@link #resolve(IItem, IItem)} whenever both the UUID
     * and the type of names are equal but the states are different, after checking if either one of them
     * can be discarded. (Discarding happens if one state is a sub-state of the other, i.e. the state
     * with the discarded changes is a direct ancestor of the saved state.)
     * <p>Resolve conflicting changes by returning an item of the same id
     * and type and an equal or later state; or return <code>null</code> to 
     * discard the incoming item and state.
     * <p>Is only ever called if both arguments are neither <code>null</code> nor equal.
     * @param itemToBeImported the item and state that wants to be saved
     * @param itemInRepository the item and state saved in the repository
     * @return a resolved item, i.e. an item of the same UUID and same type as the given
     * parameters, with an equal or later state. Return <code>null</code> to discard the incoming item
     * @throws TeamRepositoryException
     * @see {@link #resolve(IItem, IItem)}
     * @see {@link #resolveDifferentConflictingStates(IItem, IItem)}
     */
    protected IItem resolveDifferentStates(
            IItem itemToBeImported,
            IItem itemInRepository) throws TeamRepositoryException {
        // The ancestry shortcuts apply only when both items are auditable; other items go straight
        // to resolveDifferentConflictingStates.
        if (itemInRepository.isAuditable() && itemToBeImported.isAuditable()) {
            IAuditable itemInRepositoryAuditable = (IAuditable) itemInRepository;
            IAuditable itemToBeImportedAuditable = (IAuditable) itemToBeImported;
    
            //one state contains all changes of the other
    
            if (itemContainsAllStatesOfItem(itemInRepositoryAuditable, itemToBeImportedAuditable))
                return null; //pass over incoming state, everything's already in
    
            // The incoming state descends from the repository state and contains all of its
            // changes.
            if (itemContainsAllStatesOfItem(itemToBeImportedAuditable, itemInRepositoryAuditable))
                return itemToBeImported; //replace with incoming item state since it contains everything
        }
        
        return resolveDifferentConflictingStates(itemToBeImported, itemInRepository);
    }

    /**
     * Default returns null, which discards the incoming state; override to merge.
     */
    protected IItem resolveDifferentConflictingStates(
            IItem itemToBeImported,
            IItem itemInRepository)
    {
        //return a resolved state with regard to application rules
        //by default, there is no possibility to merge differing changes
        return null;
    }

    /**
     * Walks back through the predecessor chain of superset and returns true once a predecessor has
     * the state id of subset. Returns false at the start of the chain or at a predecessor whose
     * full state is not loaded, so false can also mean the ancestry could not be followed. Only
     * linear histories are handled: a superset with a merge predecessor throws a RuntimeException.
     */
    protected boolean itemContainsAllStatesOfItem(
            IAuditable superset,
            IAuditable subset) {

        if (superset.getMergePredecessorState() != null)
            throw new RuntimeException("eh?");

        IAuditableHandle pred = superset.getPredecessorState();
        if (pred == null)
            return false;
        // The superset's own state is never compared, only its predecessors.
        if (pred.sameStateId(subset))
            return true;
        if (! pred.hasFullState())
            return false;
        // Recursion depth equals the number of loaded predecessors walked.
        return itemContainsAllStatesOfItem((IAuditable) pred.getFullState(), subset); //tail recursion
    }

    private boolean itemsAreOfDifferentType(
            IItem item1,
            IItem item2) {

        IItemType type1 = item1.getItemType();
        IItemType type2 = item2.getItemType();

        // Types are equal only when both namespace URI and name match.
        if (! type1.getNamespaceURI().equals(type2.getNamespaceURI()))
            return true;
        if (! type1.getName().equals(type2.getName()))
            return true;
        
        return false;
    }

    @Override
    public void postConsolidation() throws TeamRepositoryException {
        // do nothing by default
    }

    /**
     * Sets the component that is used to identify the consolidation data during an import to which this consolidation handler is applicable. 
     * @param aComponentId component id
     */
    @Override
    public void setComponent(String aComponentId) {
        componentId = aComponentId;
    }

    /**
     * Sets the display name of this consolidator.
     * @param aName name for the consolidation handler. It will be used to identify the handler to the user.
     */
    @Override
    public void setName(String aName) {
        name = aName;
    }

    /**
     * Returns the component that is used to identify the consolidation data  during an import to which this consolidation handler is applicable. 
     * @return String representing the componentId 
     */
    @Override
    public String getComponent() {
        return componentId;
    }

    /**
     * Returns the name of the consolidation handler.
     * @return String representing the name of the consolidation handler.
     */
    @Override
    public String getName() {
        return name;
    }

}
