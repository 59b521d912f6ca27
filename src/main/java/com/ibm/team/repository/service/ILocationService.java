package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Resolves the location of an item (by handle, by name or by path) to the item it stands for.
 */
public interface ILocationService {

    /**
     * The handle of the item at the location; never null (an unknown item is an
     * ItemNotFoundException).
     */
    IItemHandle resolveItemHandle(Location loc) throws TeamRepositoryException;

    /**
     * The current state of the item at the location, with the given properties fetched.
     */
    IItem resolveItem(Location loc, String[] properties) throws TeamRepositoryException;

    /**
     * Like resolveItem, but a location naming a particular state of an auditable item yields that
     * state.
     */
    IItem resolveState(Location loc, String[] properties) throws TeamRepositoryException;
}
