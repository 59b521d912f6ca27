package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;

import java.sql.Connection;
import java.util.List;

/**
 * Fetches items of several item types in one go, on the given connection.
 * A mediator service hands one out (getGenericMediatorService()) so that
 * handles of the types it serves can be fetched together.
 */
public interface IGenericMediatorService {

    /**
     * @return the item types whose items this service fetches
     */
    public List<ItemType> supportedItemTypes();

    /**
     * Fetches the current state of the items the handles name.
     */
    public List<Item> fetchItems(Connection conn, List<? extends IItemHandle> handles) throws InternalRepositoryException;

    /**
     * Fetches the states the handles name (each handle carries its state id).
     */
    public List<Item> fetchStates(Connection conn, List<? extends IItemHandle> stateHandles) throws InternalRepositoryException;
}
